/*
 * Logs TwitterClient in by passing the dialog's redirect to onPageStarted, then tweets. The test
 * checks that the saved account names "localuser" and that the tweet appears on the timeline read
 * back from StandInServer. The tweet is sent only after login.get() has returned, so it uses the
 * saved account.
 */
package com.solvoria.android.sdk.common.sns.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterClientTest {

    @Test
    public void loginThroughTheCallbackThenTweetReachesTheTimeline() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterClient client = new TwitterClient(activity);
        Result<Void> login = new Result<Void>();

        client.showOAuthDialog(activity, login);
        WebView webView = DialogDriver.webView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, DialogDriver.redirect(webView), null);
        login.get();
        // Sent only after login has finished, so the client already holds the saved token.
        client.tweet("cleared stage 3");

        TwitterAccount account = client.getSavedAccount();
        assertEquals("localuser", account.userName);
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + "sns/twitter/1/statuses/user_timeline.json").openConnection();
        // The header sends only oauth_token with the saved token, so the timeline read belongs to
        // the account that just tweeted.
        c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + account.token + "\"");
        List<Map<String, Object>> timeline = JSON.decode(c.getInputStream());
        // The test expects the tweet to be the first timeline entry.
        assertEquals("cleared stage 3", timeline.get(0).get("text"));
    }
}
