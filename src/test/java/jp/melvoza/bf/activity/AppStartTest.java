/*
 * Exercises app start under Robolectric. launchSplash builds the splash from the launcher intent
 * and runs its delay, startGame builds MainActivity from the intent the previous screen started,
 * and loadedUrl reads the game WebView's last URL. Tests cover a first launch, a later launch that
 * plays the opening movie first, an app-scheme link reported in AdManager.SENT, and the LTV events
 * sent as pages start.
 */
package jp.melvoza.bf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.VideoView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import jp.melvoza.bf.R;
import jp.melvoza.game.common.foundation.activity.OpeningMovieActivity;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.peldeVan.android.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Launches the app by its launcher intent and returns the splash once its delay has run. */
    private static SplashActivity launchSplash() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the splash is reached the way the
        // launcher would reach it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper by 600 ms so the splash's delayed step runs before the splash
        // is returned.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    private static MainActivity startGame(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails unless the screen started MainActivity next.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static String loadedUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchGoesFromTheSplashToTheHomePage() {
        SplashActivity splash = launchSplash();
        assertTrue(splash.isFinishing());
        assertEquals(GameSetting.URL_HOME, loadedUrl(startGame(splash)));
    }

    @Test
    public void laterLaunchPlaysTheOpeningMovieThenTheGame() {
        // A first launch and game start earlier in this test make the second launch a later one.
        startGame(launchSplash());

        SplashActivity splash = launchSplash();
        // A later launch starts the movie for a result, so the splash continues once the movie
        // returns.
        Intent movieIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        OpeningMovieActivity movie = Robolectric.buildActivity(OpeningMovieActivity.class, movieIntent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) movie.findViewById(R.id.video_view));
        assertEquals("android.resource://jp.melvoza.bf/" + R.raw.movie_opening, video.getVideoURIString());
        // Preparing the video starts playback, and its completion finishes the movie activity.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion((MediaPlayer) null);
        assertTrue(movie.isFinishing());

        // The movie's result code is handed back to the splash, which then starts the game.
        shadowOf(splash).receiveResult(movieIntent, shadowOf(movie).getResultCode(), null);
        assertEquals(GameSetting.URL_HOME, loadedUrl(startGame(splash)));
    }

    @Test
    public void anAppSchemeLinkOpensTheSplashWhichSendsTheReengagementWithTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bfgame://start?campaign=7")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable link must resolve to the splash with MATCH_DEFAULT_ONLY, as a browser's
        // request would.
        ResolveInfo opens = context.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), opens.activityInfo.name);

        // SENT is cleared first, so only events from this launch are checked.
        AdManager.SENT.clear();
        // Setting the class name builds the exact activity the link resolved to, with the link as
        // its data.
        Robolectric.buildActivity(SplashActivity.class, link.setClassName(context, opens.activityInfo.name)).setup();
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.contains("reengagement bfgame://start?campaign=7"));
    }

    @Test
    public void bootstrapAndTutorialPagesSendTheirLtvConversions() {
        // MainActivity is built without an intent, and page starts are fed straight to its
        // WebViewClient.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webView1);
        AdManager.SENT.clear();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GameSetting.BOOT_STRAP_URL, null);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GameSetting.URL_HOME, null);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GameSetting.TUTORIAL_FINISH_URL, null);
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.contains("ltv 3840 {}"));
        assertTrue(AdManager.SENT.toString(), AdManager.SENT.contains("ltv 3839 {}"));
        // Of the three page starts, only two produce LTV entries, so URL_HOME sends none.
        assertEquals(2, AdManager.SENT.stream().filter(s -> s.startsWith("ltv")).count());
    }
}
