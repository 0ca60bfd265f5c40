/*
 * Signs in from the game's login page and checks what StandInServer's GpNoti routes received, as
 * recorded in PushRoutes.RECEIVED: the user or client registration, the Launch event and the user
 * tags. newProcess resets the three singletons' instance fields before each test, because they
 * otherwise carry state between tests in one JVM. received filters the recorded lines by request
 * and by the userId in their JSON body. signInForTags polls those results until the tags and an
 * event have arrived. One test goes through the splash screen first; the other builds the game
 * screen directly.
 */
package jp.melvoza.game.common.gpnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.melvoza.bf.activity.MainActivity;
import jp.melvoza.bf.activity.SplashActivity;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.setting.GameSetting;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PushRoutes;
import standin.StandInServer;

/** The GpNoti user, the Launch event and the user tags after a sign-in from the game's login page. */
@RunWith(RobolectricTestRunner.class)
public class GpNotiTest {

    /** GpNotiApi, GpNoti and its Preference live as long as the app's process: each test starts them as a new process would. */
    @Before
    public void newProcess() throws Exception {
        // Copies each non-static field from a newly constructed instance into the existing
        // singleton, so callers holding the singleton see fresh state; static fields, including
        // the singleton reference, stay as they are.
        for (Object single : new Object[] {GpNotiApi.getInstance(), GpNoti.getInstance(), Preference.getInstance()}) {
            Constructor<?> create = single.getClass().getDeclaredConstructor();
            create.setAccessible(true);
            Object fresh = create.newInstance();
            for (Field field : single.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(single, field.get(fresh));
                }
            }
        }
        StandInServer.start();
        // RECEIVED is static; emptying it makes the counts cover only this test's requests.
        PushRoutes.RECEIVED.clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus a 50 ms sleep, about 10 seconds at most; on
        // timeout it returns without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** What the GpNoti stand-in got for this request ("PUT /gpnoti/user") with this user's id. */
    private static List<JSONObject> received(String request, String user) {
        List<JSONObject> bodies = new ArrayList<JSONObject>();
        for (String line : PushRoutes.RECEIVED) {
            // Each recorded line is the request, a space, then the JSON body, so for "POST
            // /gpnoti/tag {…}" the body starts request.length() + 1 characters in, at the brace.
            if (line.startsWith(request + " {")) {
                try {
                    JSONObject body = new JSONObject(line.substring(request.length() + 1));
                    // optString gives an empty string when userId is absent, so bodies without a
                    // user never match a named user.
                    if (user.equals(body.optString("userId"))) {
                        bodies.add(body);
                    }
                } catch (JSONException e) {
                    // An unparsable body fails the test and shows the offending line.
                    throw new AssertionError(line, e);
                }
            }
        }
        return bodies;
    }

    private static List<String> eventNames(String user) {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : received("POST /gpnoti/event", user)) {
            names.add(event.optString("eventName"));
        }
        return names;
    }

    /** The stand-in's user has no birthday or gender: those are sent as "null". */
    private static List<String> userTags(String user) {
        // Written as name=value, the same form signInForTags builds from each tag body.
        return List.of("ASUSERID=" + user, "BIRTHDAY=null", "GENDER=null", "LOCALE=ja_JP");
    }

    /** Signs in as this user from the game's login page (as CoinPurchaseTest does), then waits for the event and the user tags. */
    private static List<String> signInForTags(MainActivity main, String user) throws Exception {
        WebView web = main.findViewById(jp.melvoza.bf.R.id.webView1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StandInServer.BASE_URL + "login/"));
        shadowOf(Looper.getMainLooper()).idle();
        WebView login = ((AbstractWebDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_tag")).getWebView();
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(login).getLastLoadedUrl() + "&user=" + user).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // Hands the authorize redirect's Location to the login dialog's client, as if the WebView
        // had followed it.
        shadowOf(login).getWebViewClient().onPageStarted(login, authorize.getHeaderField("Location"), null);
        List<String> tags = new ArrayList<String>();
        // The list is rebuilt on every poll so tags from earlier polls are not counted twice; the
        // wait ends once all expected tags and at least one event for this user are in.
        await(() -> {
            tags.clear();
            for (JSONObject tag : received("POST /gpnoti/tag", user)) {
                tags.add(tag.optString("tagName") + "=" + tag.optString("tagValue"));
            }
            return tags.containsAll(userTags(user)) && !eventNames(user).isEmpty();
        });
        return tags;
    }

    @Test
    public void fromTheLauncherASignInHandsTheUserToGpNotiThenSendsTheLaunchEventAndTheUserTags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Lets the splash's delayed start of the game screen run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // the splash registers the device, still without a user
        await(() -> PushRoutes.RECEIVED.stream().anyMatch(line -> line.startsWith("POST /gpnoti/tag/device ")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        List<String> tags = signInForTags(main, "pushfan");
        assertTrue(tags.toString(), tags.containsAll(userTags("pushfan")));
        // Exactly one user registration for this user.
        assertEquals(PushRoutes.RECEIVED.toString(), 1, received("PUT /gpnoti/user", "pushfan").size());
        assertEquals(List.of("Launch Android"), eventNames("pushfan"));
    }

    @Test
    public void aGameScreenRestoredWithoutTheSplashSetsUpGpNotiAndRegistersTheDeviceWithTheUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> tags = signInForTags(main, "restored");
        assertTrue(tags.toString(), tags.containsAll(userTags("restored")));
        // Without the splash, the game screen registers the client itself, once, with the user id
        // in the body.
        assertEquals(PushRoutes.RECEIVED.toString(), 1, received("POST /gpnoti/client", "restored").size());
        assertEquals(List.of("Launch Android"), eventNames("restored"));
    }
}
