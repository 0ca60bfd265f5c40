/*
 * Drives the launch flow by hand under Robolectric: each activity is built from the intent its
 * predecessor started, and the main looper is idled for fixed spans so posted work runs. The test
 * itself makes the device's side of each callback: video prepared and completed, the movie's
 * result, and the page load. Every screenshot goes through screen, numbered from the shot counter.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import jp.melvoza.bf.R;
import jp.melvoza.bf.activity.MainActivity;
import jp.melvoza.bf.activity.SplashActivity;
import jp.melvoza.game.common.foundation.activity.OpeningMovieActivity;
import standin.BillingStandIn;
import standin.StandInServer;

/**
 * The start example (README "Start"): starts the local stand-in server, the billing stand-in and the
 * Robolectric host,
 * launches the app twice by its launcher intent (the first launch goes from the splash to the game,
 * a later one plays the opening movie first), and prints each screen's activity and the URL the game
 * loaded, saving a screenshot of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    /**
     * Screenshot counter shared by all screen calls; it is pre-incremented, so the first file is
     * numbered 1.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // the host's billing service: the stand-in, answering unpaid
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bindService whose intent matches bindIntent() by connecting this
        // binder under the given component name, so the app's billing client reaches
        // BillingStandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.bindIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingStandIn(app));
        // Declared outside the loop so the sidebar step after it works on the second launch's game
        // activity.
        MainActivity main = null;
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("== launch " + launch);
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            screen(splash);
            // Lets the splash's posted work run for 600 ms; if it has not started its next
            // activity by then, next is null and the class-name check below fails.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(OpeningMovieActivity.class.getName())) {
                Intent movieIntent = next;
                OpeningMovieActivity movie = Robolectric.buildActivity(OpeningMovieActivity.class, movieIntent).setup().get();
                ShadowVideoView video = shadowOf((VideoView) movie.findViewById(R.id.video_view));
                System.out.println("   movie " + video.getVideoURIString());
                // The shadow VideoView never prepares or finishes by itself, so the test calls its
                // listeners, passing no MediaPlayer.
                video.getOnPreparedListener().onPrepared(null);
                movie.onWindowFocusChanged(true);
                // a tap on the movie shows the skip button
                movie.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                screen(movie);
                video.getOnCompletionListener().onCompletion(null);
                // Hands the movie's result code to the splash as onActivityResult for movieIntent;
                // the activity the splash starts next is then used as the game's intent.
                shadowOf(splash).receiveResult(movieIntent, shadowOf(movie).getResultCode(), null);
                next = shadowOf(splash).getNextStartedActivity();
            }
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // One second of main-looper time for the game's startup posts, before its WebView's
            // last loaded URL is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            WebView webView = main.findViewById(R.id.webView1);
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("   game URL " + url);
            // the host's page load: the game's WebViewClient hears the page start and finish
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            screen(main);
        }
        System.out.println("== sidebar, opened from the header button");
        main.findViewById(R.id.sidebarButton).performClick();
        screen(main);
    }

    private void screen(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and a zero width or height would make
        // createBitmap throw; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot, of MainActivity, goes to target/screens/3-MainActivity.png,
        // relative to the working directory.
        File file = new File("target/screens/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen " + activity.getClass().getName() + " -> " + file);
    }
}
