/*
 * Robolectric tests that drive the game screen activity through its WebView client, its buttons,
 * its back key and its launch-time dialogs, checking the intents, alarms, sounds, cookies and
 * dialogs each path produces. Results that arrive asynchronously are awaited by helpers that
 * alternate a real 50 ms sleep with 50 ms of main-looper time, for up to 100 rounds. State shared
 * between calls includes the static last sound pool, AGPWebViewActivity._url, the installed
 * version name and any launch count the activity keeps between starts within a test.
 */
package jp.melvoza.game.common.foundation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import jp.co.cyberagent.agp.AGPWebViewActivity;
import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.localNotification.LocalNotificationReceiver;
import jp.melvoza.game.common.foundation.receiver.FrmIdReceiver;
import jp.melvoza.game.common.guestplay.GuestPlay;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Runs the full setup lifecycle on the app's MainActivity subclass and returns it typed as the
     * base MainActivity, whose webView field the tests read.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(jp.melvoza.bf.activity.MainActivity.class).setup().get();
    }

    /**
     * Gets the WebViewClient the activity installed on its WebView; the tests call
     * shouldOverrideUrlLoading on it directly instead of loading pages.
     */
    private static WebViewClient client(MainActivity main) {
        return shadowOf(main.webView).getWebViewClient();
    }

    @Test
    public void aBrowserDomainLinkLeavesTheAppWhileAGameLinkStays() {
        MainActivity main = start();
        // False means the WebView loads the game URL itself, so no activity may be started; true
        // below means the app took the URL and sent it out as an ACTION_VIEW intent with the same
        // URL.
        assertFalse(client(main).shouldOverrideUrlLoading(main.webView, "http://localhost:18080/game/quest"));
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "http://localhost:18080/browser/help"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:18080/browser/help", intent.getDataString());
    }

    /** Keeps the sound pool the game screen last loaded a sound effect into, and whether it was released. */
    @Implements(SoundPool.class)
    public static class KeptSoundPool extends ShadowSoundPool {
        /**
         * Written on every load, so it points to whichever pool loaded most recently; the test
         * compares identities to see whether the screen reuses its pool.
         */
        static KeptSoundPool last;
        boolean released;

        /**
         * Only records the call and skips the shadow's own release, so the flag can be checked
         * after the activity is destroyed.
         */
        @Implementation
        protected void release() {
            released = true;
        }

        @Override
        @Implementation
        protected int load(Context context, int resId, int priority) {
            last = this;
            return super.load(context, resId, priority);
        }
    }

    @Test
    @Config(shadows = KeptSoundPool.class)
    public void appSchemeCommandsScheduleTheLocalNotificationAndPlayTheNamedSound() {
        ActivityController<jp.melvoza.bf.activity.MainActivity> screen =
                Robolectric.buildActivity(jp.melvoza.bf.activity.MainActivity.class).setup();
        MainActivity main = screen.get();
        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "bfgame://playSe?name=se_03_b"));
        KeptSoundPool pool = KeptSoundPool.last;
        // The shadow does not finish loading on its own; completing the load by hand lets the
        // screen's play-on-load path run, which the next assertion depends on.
        pool.notifyResourceLoaded(R.raw.se_03_b, true);
        assertTrue(pool.wasResourcePlayed(R.raw.se_03_b));
        // the next sound effect plays from the same pool, which is released with the screen
        assertTrue(client(main).shouldOverrideUrlLoading(main.webView, "bfgame://playSe?name=se_03_b"));
        // A second playSe leaves last unchanged, so no new pool was created for it.
        assertSame(pool, KeptSoundPool.last);

        assertTrue(client(main).shouldOverrideUrlLoading(main.webView,
                "bfgame://setLocalNotification?messageId=3&message=%E3%82%B9%E3%82%BF%E3%83%9F%E3%83%8A&time=4102444800000"));

        // Trigger time and wake-up type must pass through unchanged, and the percent-encoded
        // message must arrive decoded in the pending intent's extra.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(4102444800000L, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("スタミナ", fired.getStringExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE));
        // Going all the way to destroy is what makes the screen release its pool.
        screen.pause().stop().destroy();
        assertTrue(pool.released);
    }

    /** The game screen started with this version installed, and the update dialog it shows. */
    private static AlertDialog updateDialogFor(String version, AlertDialog previous) throws InterruptedException {
        // The version name is changed on the package info before start so the version check the
        // activity runs at launch sees it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        start();
        AlertDialog dialog = previous;
        // Comparing by identity against the earlier dialog waits for a new one to appear; after
        // about 100 rounds it gives up and returns previous, or null.
        for (int i = 0; i < 100 && dialog == previous; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return dialog;
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndOneBelowTheMinimumMustUpdateInTheMarketWithTheStoredFrmId() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The install-referrer broadcast stores "ad42", which later appears as the referrer
        // parameter of the store URL.
        new FrmIdReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ad42"));
        AlertDialog offered = updateDialogFor("0.9.5", null);
        assertEquals(app.getString(R.string.alertDialogOptionUpdateMessage), shadowOf(offered).getMessage());
        // The optional update dialog can be dismissed; the forced one below cannot.
        assertTrue(shadowOf(offered).isCancelable());

        AlertDialog dialog = updateDialogFor("0.8", offered);
        assertEquals(app.getString(R.string.alertDialogFourceUpdateMessage), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The forced dialog stays open after its positive button, so the user cannot get back to
        // the game without updating.
        assertTrue(dialog.isShowing());
        assertEquals("market://details?id=jp.melvoza.bf&referrer=ad42", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Runs the looper until the app starts an activity (the AGP window opens after its auth call), and returns it. */
    private static Intent nextStartedActivity() throws InterruptedException {
        Intent intent = null;
        // getNextStartedActivity removes the intent it returns, so each call waits for a fresh
        // start.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void aTapAfterTheSessionChangedOpensTheAgpWindowForTheNewSessionsUser() throws Exception {
        StandInServer.start();
        MainActivity main = start();
        // the last id is base64 with padding: its "=" is part of the cookie value
        for (String sessionId : new String[] {"s1", "s2", "czM="}) {
            CookieManager.getInstance().setCookie(GameSetting.URL_HOME, GameSetting.COOKIE_NAME_SESSION + "=" + sessionId);
            main.findViewById(R.id.imageButtonAGP).performClick();

            Intent intent = nextStartedActivity();
            assertEquals(AGPWebViewActivity.class.getName(), intent.getComponent().getClassName());
            // the session route's user for this session id, let through by the AGP auth route
            long asUserId = Math.abs((long) (GameSetting.GAME_CODE + ":" + sessionId).hashCode());
            assertEquals("http://localhost:18080/tour/" + GameSetting.GAME_CODE + "?asUserId=" + asUserId, AGPWebViewActivity._url);
        }
    }

    @Test
    public void withoutASessionTheFirstTapOpensThePlainAgpWindow() throws Exception {
        StandInServer.start();
        start().findViewById(R.id.imageButtonAGP).performClick();

        Intent intent = nextStartedActivity();
        assertEquals(AGPWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // With no session cookie the tap opens the AGP window at its fixed URL without an
        // asUserId.
        assertEquals(GameSetting.AGP_WINDOW_URL, AGPWebViewActivity._url);
    }

    @Test
    public void aGuestIsRegisteredAndTheGuestPageLoaded() throws Exception {
        StandInServer.start();
        MainActivity main = start();
        main.startGuestPlay();
        // Polls until the guest page is the last URL the WebView loaded, which happens only after
        // registration completes.
        for (int i = 0; i < 100 && !GuestPlay.getGuestPlayUrl().equals(shadowOf(main.webView).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(GuestPlay.getGuestPlayUrl(), shadowOf(main.webView).getLastLoadedUrl());
        String guestId = GuestPlay.getGuestId(main);
        // The registered guest id must also be set as a cookie for the guest menu URL.
        assertTrue(CookieManager.getInstance().getCookie(GuestPlay.getGuestPlayMenuUrl()).contains("guestId=" + guestId));
    }

    @Test
    public void theBackKeyAsksBeforeClosing() {
        MainActivity main = start();
        // The key is consumed and only a confirmation dialog shows; the activity finishes after
        // its positive button.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alertDialogCloseConfirmMessage), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued before checking that the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReviewPromptShowsFromTheEleventhLaunchWithItsThreeLabelsWhole() {
        // Ten starts in one test show no dialog, so a launch count has to survive between activity
        // instances.
        for (int launch = 1; launch <= 10; launch++) {
            start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.reviewDialogMessage), shadowOf(dialog).getMessage());
        // Lets the dialog lay out its buttons before their line counts are read; each of the three
        // labels must fit on one line.
        ShadowLooper.idleMainLooper();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            assertEquals(1, dialog.getButton(button).getLineCount());
        }
    }
}
