/*
 * Logs FacebookClient in through its OAuth dialog against StandInServer, then checks that a wall
 * post reaches the feed by reading the feed back with the saved token. A second test checks that
 * posting with a token the graph does not know throws UnauthorizedException. The first test's
 * order matters: it shows the dialog, feeds the redirect to the WebViewClient, and waits on the
 * login listener before wallPost uses the saved account.
 */
package com.solvoria.android.sdk.common.sns.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.sns.DialogDriver;
import com.solvoria.android.sdk.melvoza.Result;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookClientTest {

    @Test
    public void loginThroughTheDialogThenWallPostReachesTheFeed() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookClient client = new FacebookClient(activity);
        Result<Void> login = new Result<Void>();

        client.showOAuthDialog(activity, login);
        WebView webView = DialogDriver.webView();
        // For this client the redirect goes through shouldOverrideUrlLoading, whereas the other
        // client tests feed it to onPageStarted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, DialogDriver.redirect(webView));
        // Runs the main looper until the login listener answers, and rethrows any login failure as
        // an AssertionError.
        login.get();
        client.wallPost("cleared stage 3", "http://localhost:18080/game/");

        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + "sns/facebook/graph/me/feed").openConnection();
        // Uses the same access token the login saved, so the feed read is the signed-in user's
        // feed.
        c.setRequestProperty("Authorization", "OAuth " + client.getSavedAccount().getAccessToken());
        List<Map<String, String>> feed = JSON.<Map<String, List<Map<String, String>>>>decode(c.getInputStream()).get("data");
        // The test expects its post to be the first feed entry.
        assertEquals("cleared stage 3", feed.get(0).get("message"));
        assertEquals("http://localhost:18080/game/", feed.get(0).get("link"));
    }

    @Test(expected = UnauthorizedException.class)
    public void wallPostWithATokenTheGraphDoesNotKnowIsUnauthorized() throws Exception {
        StandInServer.start();
        // The account is built by hand, bypassing any login; the expected exception is declared on
        // the annotation.
        new FacebookClient(RuntimeEnvironment.getApplication()).wallPost("hi", new FacebookAccount("revoked", -1));
    }
}
