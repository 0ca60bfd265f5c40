/*
 * Logs MelvozaClient in through its OAuth dialog against StandInServer by passing the redirect
 * Location to the WebViewClient's onPageStarted. Once the login listener has answered, the client
 * must hold a usable token. A separately built MelvozaOAuthManager must eventually report the
 * Melvoza id "localuser".
 */
package com.solvoria.android.sdk.common.sns.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.sns.DialogDriver;
import com.solvoria.android.sdk.melvoza.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MelvozaClientTest {

    @Test
    public void codeFromTheRedirectBuysATokenAndTheMelvozaId() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MelvozaClient client = new MelvozaClient(activity);
        Result<Void> login = new Result<Void>();

        client.showOAuthDialog(activity, login);
        WebView webView = DialogDriver.webView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, DialogDriver.redirect(webView), null);
        login.get();

        assertTrue(client.isAvailableOAuthToken());
        // A new manager on the same activity, not the client, is the one polled for the id.
        MelvozaOAuthManager manager = new MelvozaOAuthManager(activity);
        // The id is not ready when login returns, so the loop polls: up to 500 rounds of idling
        // the main looper and sleeping 10 ms, about 5 seconds, stopping once the id is non-null.
        for (int i = 0; i < 500 && manager.getMelvozaId() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("localuser", manager.getMelvozaId());
    }
}
