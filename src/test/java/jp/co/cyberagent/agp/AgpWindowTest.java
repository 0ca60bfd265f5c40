/*
 * Tests the AGP web window. openAuthWindow repeats the game's steps of session, user agent, init
 * and auth window, and collects AGPManager's errors in errors. Two tests fetch a session from the
 * server that StandInServer starts: one checks the opened window's URL, user agent and logo size,
 * the other uses a refused token and checks the error and that no window opens. The third test
 * sets the window's static whitelist and URL directly and checks how its WebViewClient routes
 * links. AGPManager is destroyed after each test.
 */
package jp.co.cyberagent.agp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.api.gamecommonapi.GameCommonApi;
import jp.melvoza.game.common.foundation.api.gamecommonapi.bean.GetSessionApiResult;
import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AgpWindowTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Messages passed to the auth window's error callback; an empty list means no error.
     */
    private final List<String> errors = new ArrayList<String>();

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper after each sleep.
     * It returns without failing on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As the game screen's openAgpWindow does: session, user agent, init, auth window. */
    private void openAuthWindow(GetSessionApiResult session, String accessToken) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so the wait below sees the whitelist that init sets, not one left in the static
        // field by another test.
        AGPWebViewActivity._whiteList = null;
        AGPManager.setUserAgent(GamePlatformSetting.USERAGENT_CONSTANT);
        AGPManager agp = AGPManager.getInstance();
        agp.init(session.getAsId(), String.valueOf(session.getAsUserId()), accessToken,
                String.valueOf(session.getExpireDate()), GameSetting.GAME_CODE, GameSetting.BUNDLE_ID, AGPManager.Develop, game);
        // The auth window is opened only after init has filled the whitelist.
        waitFor(() -> AGPWebViewActivity._whiteList != null);
        agp.openAgpAuthWindow(errors::add);
    }

    @After
    public void destroy() {
        AGPManager.getInstance().destroy();
        // Runs whatever destroy posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionCredentialsOpenTheAgpPageInTheWindow() throws Exception {
        StandInServer.start();
        GetSessionApiResult session = GameCommonApi.getSessionData("sid-1");
        openAuthWindow(session, session.getAccessToken());
        Intent[] started = new Intent[1];
        // The lambda keeps the intent it takes, since getNextStartedActivity removes it from the
        // queue.
        waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
        assertEquals(AGPWebViewActivity.class.getName(), started[0].getComponent().getClassName());

        AGPWebViewActivity window = Robolectric.buildActivity(AGPWebViewActivity.class, started[0]).setup().get();
        WebView web = window.findViewById(R.id.agp_webView);
        assertEquals("http://localhost:18080/tour/bf?asUserId=" + session.getAsUserId(), shadowOf(web).getLastLoadedUrl());
        // The expected user agent is a default WebView's user agent with " bfApp/1.0" appended.
        assertEquals(new WebView(window).getSettings().getUserAgentString() + " bfApp/1.0", web.getSettings().getUserAgentString());
        // the logo keeps its aspect ratio: both sides scaled by the smaller screen factor
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        // Example: a 640x960 screen gives scale 1 and a 163-pixel logo; 320x480 gives 0.5 and
        // Math.round(81.5) = 82.
        float scale = Math.min(dm.widthPixels / 640f, dm.heightPixels / 960f);
        ImageView logo = window.findViewById(R.id.agp_melvoza_logo);
        assertEquals(Math.round(163 * scale), ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void refusedAuthReportsTheErrorAndOpensNoWindow() throws Exception {
        StandInServer.start();
        GetSessionApiResult session = GameCommonApi.getSessionData("sid-2");
        openAuthWindow(session, "token-bf-forged");
        waitFor(() -> !errors.isEmpty());
        assertTrue(errors.toString(), errors.get(0).contains("500") && errors.get(0).contains("agpWebLaunch"));
        // After the refusal, no activity was started.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void windowLoadsWhitelistedPagesSendsOthersToTheBrowserAndClosesOnCommand() {
        // The static whitelist and URL are set before the activity is built, in place of what init
        // would set.
        AGPWebViewActivity._whiteList = new ArrayList<String>(List.of(StandInServer.BASE_URL));
        AGPWebViewActivity._url = StandInServer.BASE_URL + "tour/bf";
        AGPWebViewActivity window = Robolectric.buildActivity(AGPWebViewActivity.class).setup().get();
        WebView web = window.findViewById(R.id.agp_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // false: a whitelisted address stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, StandInServer.BASE_URL + "tour/next"));
        // true: an address outside the whitelist is sent out as a started activity that carries it
        // as data.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://outside.example/page"));
        assertEquals("http://outside.example/page", shadowOf(window).getNextStartedActivity().getDataString());
        // The agpwcmd=close query closes the window, even on a whitelisted address.
        assertTrue(client.shouldOverrideUrlLoading(web, StandInServer.BASE_URL + "tour/bf?agpwcmd=close"));
        assertTrue(window.isFinishing());
    }
}
