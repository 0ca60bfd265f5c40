/*
 * Drives MixiClient's OAuth dialog against StandInServer by passing the redirect Location to the
 * WebViewClient's onPageStarted. Once the login listener has answered, the client must report a
 * usable token, and its saved account must hold both an access token and a refresh token.
 */
package com.solvoria.android.sdk.common.sns.mixi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.sns.DialogDriver;
import com.solvoria.android.sdk.melvoza.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MixiClientTest {

    @Test
    public void codeFromTheRedirectIsExchangedForASavedAccount() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MixiClient client = new MixiClient(activity);
        Result<Void> login = new Result<Void>();

        client.showOAuthDialog(activity, login);
        WebView webView = DialogDriver.webView();
        // The null is the favicon argument of onPageStarted.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, DialogDriver.redirect(webView), null);
        // Blocks by running the main looper until login answers, so the assertions below see the
        // saved account.
        login.get();

        assertTrue(client.isAvailableOAuthToken());
        assertNotNull(client.getSavedAccount().getAccessToken());
        assertNotNull(client.getSavedAccount().getRefreshToken());
    }
}
