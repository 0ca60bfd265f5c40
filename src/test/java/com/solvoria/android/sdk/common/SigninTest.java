package com.solvoria.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SigninRoutes;
import standin.StandInServer;

/**
 * Sign-in through Solvoria as the app calls it, against the local stand-in server. The
 * dialogs' WebViews load nothing here, so each test hands the page the server answers to the
 * WebView's client.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    private FragmentActivity activity;

    /** Records the one result a Solvoria.Callback gets. */
    static class Result implements Solvoria.Callback<Void> {
        boolean success;
        SolvoriaException failure;

        @Override
        public void onSuccess(Void result) {
            success = true;
        }

        @Override
        public void onFailure(SolvoriaException exception) {
            failure = exception;
        }

        boolean done() {
            return success || failure != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Each test has an application of its own; the SDK singleton is made on it again.
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void await(Result result) throws InterruptedException {
        for (int i = 0; i < 200 && !result.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private WebView dialogWebView() {
        shadowOf(Looper.getMainLooper()).idle();
        AbstractOAuthDialogFragment dialog =
                (AbstractOAuthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
        return dialog.getWebView();
    }

    /**
     * Asks the stand-in for the page the WebView loaded, keeps its cookie as the WebView would,
     * and returns where it redirects.
     */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        if (c.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        }
        return c.getHeaderField("Location");
    }

    private Result login(String extraQuery) throws Exception {
        Result result = new Result();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), result);
        WebView web = dialogWebView();
        String authorizeUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorizeUrl, authorizeUrl.startsWith(StandInServer.BASE_URL + "dauth/authorize?"));
        shadowOf(web).getWebViewClient().onPageStarted(web, redirectOf(authorizeUrl + extraQuery), null);
        await(result);
        return result;
    }

    @Test
    public void loginStoresTokenAndUser() throws Exception {
        Result result = login("&user=alice");

        assertTrue(result.success);
        assertTrue(Solvoria.oAuth().hasOAuthToken());
        assertEquals("alice", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void storedTokenIsReadBackAfterRestart() throws Exception {
        assertTrue(login("&user=erin").success);
        String token = Solvoria.oAuth().getOAuthToken().getAccessToken();
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        assertEquals(token, Solvoria.oAuth().getOAuthToken().getAccessToken());
        assertEquals("erin", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void loginIsTrackedAsKpi() throws Exception {
        assertTrue(login("").success);

        Map<String, String> track = null;
        for (int i = 0; i < 200 && track == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Map<String, String> t : SigninRoutes.TRACKS) {
                if ("app-normal-login_completed_success".equals(t.get("option"))) {
                    track = t;
                }
            }
        }
        assertEquals("kpi-action", track.get("action"));
        assertEquals(40, track.get("session").length());
    }

    @Test
    public void errorRedirectFailsWithAuthorizationException() throws Exception {
        Result result = login("&deny=true");

        assertTrue(result.failure instanceof AuthorizationException);
        assertFalse(result.success);
    }

    @Test
    public void logoutClearsToken() throws Exception {
        assertTrue(login("").success);
        Result result = new Result();
        Solvoria.oAuth().logout(activity.getSupportFragmentManager(), result);
        WebView web = dialogWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.FRONTEND_SERVER_URL + "api/native/logout_success", null);
        await(result);

        assertTrue(result.success);
        assertNull(Solvoria.oAuth().getOAuthToken());
        assertNull(Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void refreshGetsNewToken() throws Exception {
        assertTrue(login("&user=bob").success);
        String before = Solvoria.oAuth().getOAuthToken().getAccessToken();
        Result result = new Result();
        Solvoria.oAuth().refresh(result);
        await(result);

        assertTrue(String.valueOf(result.failure), result.success);
        assertNotEquals(before, Solvoria.oAuth().getOAuthToken().getAccessToken());
        assertEquals("bob", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void apiSendsStoredToken() throws Exception {
        assertTrue(login("&user=carol").success);

        GraphObject me = Solvoria.api(StandInServer.BASE_URL + "api/graph/me").addAuthorizeHeader()
                .responseWith(GraphObject.class).get().executeSync();

        assertEquals("carol", me.id);
    }
}
