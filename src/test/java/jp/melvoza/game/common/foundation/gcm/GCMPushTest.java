/*
 * Follows a push from its broadcast to the game screen. The RECEIVE broadcast starts
 * GCMIntentService, whose onHandleIntent posts the notification. The notification's content intent
 * opens OpenNotificationActivity, which starts SplashActivity, and SplashActivity then starts
 * MainActivity on the pushed URL. Robolectric only records each start, so every component is built
 * here from the intent the step before it recorded.
 */
package jp.melvoza.game.common.foundation.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import jp.melvoza.bf.R;
import jp.melvoza.bf.activity.MainActivity;
import jp.melvoza.bf.activity.SplashActivity;

import jp.melvoza.game.common.foundation.gpnoti.OpenNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GCMPushTest {

    @Test
    public void pushPostsTheNotificationAndOpeningItStartsTheGameOnItsUrl() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = StandInServer.BASE_URL + "game/event?id=3";
        // The message extra becomes the notification text, and the url extra becomes the page the
        // game opens.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "The event has started").putExtra("url", url));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run the handler for a built service, so onHandleIntent is called
        // here with the recorded intent.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by tag "GpNoti" plus the package name and by id 1.
        Notification notification = shadowOf(nm).getNotification("GpNoti" + app.getPackageName(), 1);
        assertEquals("The event has started", shadowOf(notification).getContentText());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        OpenNotificationActivity opener = Robolectric.buildActivity(OpenNotificationActivity.class, open).create().get();
        Intent launch = shadowOf(opener).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 600 ms of looper time lets the splash's delayed start of the game screen run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent game = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        // webView1 is the main WebView, and it must have loaded the URL the push carried.
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
