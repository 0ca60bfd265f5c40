/*
 * Drives Solvoria sign-in flows end to end under Robolectric against StandInServer. Each test
 * starts the server, recreates the SDK singleton on the test application and opens a login or
 * logout dialog. It then hands the dialog's WebView client the URL the server redirects to,
 * because the shadow WebView fetches nothing itself. Helpers pump the main looper while polling
 * for a callback result, a shown dialog or a loaded URL, and request carries cookies between
 * CookieManager and the HTTP connection so the server sees the same session the WebView would. SSO
 * tests switch Config.SSO_ENABLE on through Unsafe and install a shadowed official app with a
 * bound ticket service, and tearDown switches SSO off again.
 */
package com.solvoria.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.core.IRemoteAuthService;
import com.solvoria.android.sdk.common.core.MelvozaOfficialApp;
import com.solvoria.android.sdk.common.core.RemoteAuthService;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.util.FileUtil;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.OldgenRoutes;
import standin.SigninRoutes;
import standin.StandInServer;
import sun.misc.Unsafe;

/**
 * Sign-in through Solvoria as the app calls it, against the local stand-in server. The
 * dialogs' WebViews load nothing here, so each test hands the page the server answers to the
 * WebView's client.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /**
     * Built fresh in setUp; its support fragment manager hosts the login and logout dialogs under
     * the tag "dialog_tag".
     */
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

        /**
         * True once either callback has run; await and the invalid-app SSO test poll it.
         */
        boolean done() {
            return success || failure != null;
        }
    }

    /**
     * Switches SSO (the SSO_ENABLE setting, which Config read when the app started) on or off, as
     * an app built with it on; the SSO tests run so.
     */
    @SuppressWarnings("removal")
    private static void sso(boolean enabled) throws Exception {
        // Unsafe's instance is held in its private static field theUnsafe, so it is read through
        // reflection to get the object the write below uses.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field field = Config.class.getField("SSO_ENABLE");
        // Writes the boolean directly at the field's static base and offset instead of going
        // through Field.set, so code that reads Config.SSO_ENABLE afterwards sees the new value.
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), enabled);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test because the static field outlives the test and would otherwise put
        // later tests on the SSO path.
        sso(false);
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test; login checks that the authorize URL the SDK builds begins with
        // StandInServer.BASE_URL.
        StandInServer.start();
        // Each test has an application of its own; the SDK singleton is made on it again.
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        // setup() takes the activity through to resumed, so dialog fragments can be committed to
        // its fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Idles the main looper up to 200 times with a 20 ms sleep in between, so callbacks posted
     * from other threads reach the Result. On timeout it returns without failing and leaves the
     * caller's assertions to catch it.
     */
    private static void await(Result result) throws InterruptedException {
        for (int i = 0; i < 200 && !result.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Uses the same polling as await for any condition, but asserts the condition at the end, so a
     * timeout fails the test here.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Runs the looper until the WebView is told to load a URL starting with prefix, and returns it. */
    private static String loaded(WebView web, String prefix) throws Exception {
        // String.valueOf turns a null last URL into "null", so the check stays false instead of
        // throwing before anything has loaded.
        until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        return shadowOf(web).getLastLoadedUrl();
    }

    private WebView dialogWebView() throws Exception {
        return dialogWebView(activity);
    }

    /** Runs the looper until the login dialog is shown (with SSO on, after the ticket thread answers). */
    private static WebView dialogWebView(FragmentActivity activity) throws Exception {
        // The first idle lets the posted fragment transaction run before polling for the dialog
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_tag") != null);
        AbstractOAuthDialogFragment dialog =
                (AbstractOAuthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
        return dialog.getWebView();
    }

    /**
     * Asks the stand-in for the page the WebView loaded (posting the form, when given) with the
     * WebView's cookies, and keeps the cookie it sets as the WebView would.
     */
    public static HttpURLConnection request(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller can read the 302 Location itself and pass it
        // to the WebView client.
        c.setInstanceFollowRedirects(false);
        if (CookieManager.getInstance().getCookie(url) != null) {
            c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getHeaderField sends the request and reads the response, so any form body must already
        // be written at this point. A cookie the response sets is stored for later requests to
        // that URL.
        if (c.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        }
        return c;
    }

    /** Where the stand-in redirects the page (see request). */
    private static String redirectOf(String url, String form) throws Exception {
        HttpURLConnection c = request(url, form);
        // Every page passed here must answer 302; any other status fails the test.
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String redirectOf(String url) throws Exception {
        return redirectOf(url, null);
    }

    /**
     * Opens the login dialog, checks that it loaded the server's authorize page, and feeds the
     * WebView client the redirect of that page with extraQuery appended. For example,
     * login("&user=alice") requests the authorize URL plus &user=alice, and the returned Location
     * goes to onPageStarted.
     */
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
        // Destroying and recreating the singleton makes the SDK read the token and user id back
        // from storage instead of from memory.
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        assertEquals(token, Solvoria.oAuth().getOAuthToken().getAccessToken());
        assertEquals("erin", Solvoria.oAuth().getLoginUserId());

        // the same user stored again is written as another cipher text
        String stored = FileUtil.readPrivateFile(activity, "Id_" + Solvoria.getInstance().getClientId());
        Solvoria.getInstance().setLoginUserId("erin");
        assertNotEquals(stored, FileUtil.readPrivateFile(activity, "Id_" + Solvoria.getInstance().getClientId()));
        assertEquals("erin", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void loginIsTrackedAsKpi() throws Exception {
        assertTrue(login("&user=kim").success);

        Map<String, String> track = null;
        // Tracking is sent asynchronously after login, so the loop keeps idling until
        // SigninRoutes.TRACKS holds the completed-login event. When more than one entry matches,
        // the last one wins.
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
    public void refreshGetsNewTokenUntilLogoutEndsTheSession() throws Exception {
        assertTrue(login("&user=bob").success);
        String before = Solvoria.oAuth().getOAuthToken().getAccessToken();
        Result result = refresh();

        assertTrue(String.valueOf(result.failure), result.success);
        assertNotEquals(before, Solvoria.oAuth().getOAuthToken().getAccessToken());
        assertEquals("bob", Solvoria.oAuth().getLoginUserId());

        Result logout = new Result();
        Solvoria.oAuth().logout(activity.getSupportFragmentManager(), logout);
        WebView web = dialogWebView();
        // The logout dialog finishes when its WebView is sent to the frontend's logout_success
        // URL; no server page is requested for it.
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.FRONTEND_SERVER_URL + "api/native/logout_success", null);
        await(logout);

        assertTrue(logout.success);
        assertNull(Solvoria.oAuth().getOAuthToken());
        assertNull(Solvoria.oAuth().getLoginUserId());
        // After logout there is no stored token to refresh with, so refresh must fail and must not
        // restore a user id.
        assertTrue(refresh().failure != null);
        assertNull(Solvoria.oAuth().getLoginUserId());
    }

    /**
     * Starts a refresh and pumps the looper until its callback arrives.
     */
    private static Result refresh() throws Exception {
        Result result = new Result();
        Solvoria.oAuth().refresh(result);
        await(result);
        return result;
    }

    @Test
    public void withoutASessionTheSignInPageSignsInTheTypedName() throws Exception {
        Result result = new Result();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), result);
        WebView web = dialogWebView();
        String page = shadowOf(web).getLastLoadedUrl();

        // With no session cookie, the authorize page answers 200 with its sign-in form instead of
        // redirecting.
        assertEquals(200, request(page, null).getResponseCode());
        // a mail link on the page, with no mail app on the device, leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        // the page's form posts the name back to it; a blank name gets the page again
        assertEquals(200, request(page, "name=+").getResponseCode());
        shadowOf(web).getWebViewClient().onPageStarted(web, redirectOf(page, "name=frank"), null);
        await(result);

        assertTrue(String.valueOf(result.failure), result.success);
        assertEquals("frank", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void apiSendsStoredToken() throws Exception {
        assertTrue(login("&user=carol").success);

        GraphObject me = Solvoria.api(StandInServer.BASE_URL + "api/graph/me").addAuthorizeHeader()
                .responseWith(GraphObject.class).get().executeSync();

        assertEquals("carol", me.id);
    }

    /**
     * The official app (the SSO host) installed with its ticket service, which asks the platform
     * whether this app, signed with the given certificate, may use it.
     */
    public static IRemoteAuthService installOfficialApp(Signature signature) {
        Application app = RuntimeEnvironment.getApplication();
        // Describes the official app at the version the SDK supports, signed with its own
        // certificate and not with the caller's.
        PackageInfo official = new PackageInfo();
        official.packageName = MelvozaOfficialApp.getPackage();
        official.versionCode = MelvozaOfficialApp.getSupportedVersion();
        official.signatures = new Signature[] {new Signature("3082")};
        shadowOf(app.getPackageManager()).installPackage(official);
        Intent bind = new Intent(IRemoteAuthService.class.getName()).setPackage(official.packageName);
        // Binds a real RemoteAuthService and registers it as the answer to bindService for this
        // intent, so the SDK's bind inside this process reaches it.
        IBinder service = Robolectric.setupService(RemoteAuthService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(official.packageName, RemoteAuthService.class.getName()), service);
        // Gives this app's package the certificate passed in, which the ticket service compares
        // with what the server has registered for the client id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        // Lists this process under the app's package name, so a lookup of running processes by
        // this pid resolves to the app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()})));
        return IRemoteAuthService.Stub.asInterface(service);
    }

    @Test
    public void ssoWithTheOfficialAppSignsInTheTicketsUser() throws Exception {
        sso(true);
        Signature signature = new Signature("30820100");
        IRemoteAuthService service = installOfficialApp(signature);
        // Registers this app's package and certificate for the client id on the server, so the
        // ticket service accepts the caller.
        OldgenRoutes.registerApp(Solvoria.oAuth().getClientId(), activity.getPackageName(), signature.toByteArray());
        // dave signs in on the SSO host, which gets his ticket from the sign-in server and leaves it with the official app
        HttpURLConnection dave = (HttpURLConnection) new URL(UrlBuilder.buildDefaultAuthorizeUrl() + "&user=dave").openConnection();
        dave.setInstanceFollowRedirects(false);
        Solvoria.oAuth().setOAuthToken(new OAuthToken(dave.getHeaderField("Location").replaceAll(".*access_token=([^&]*).*", "$1"), "", 0));
        new ResultCallbacks(activity, Solvoria.getInstance()).requestTicket();
        // Polls the service until it holds a ticket for the client id. Deleting the token
        // afterwards leaves that ticket as the only sign-in state the login can use.
        until(() -> service.getSsoTicket(Solvoria.oAuth().getClientId()).get("ticket") != null);
        Solvoria.oAuth().deleteOAuthToken();

        Result result = new Result();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), result);
        WebView web = dialogWebView();
        // the ticket goes to the user check as a cookie, then to the login page
        String userCheck = loaded(web, Constants.DAUTH_SERVER_URL + "user/check");
        shadowOf(web).getWebViewClient().onPageStarted(web, redirectOf(userCheck), null);
        shadowOf(web).getWebViewClient().onPageStarted(web, redirectOf(loaded(web, UrlBuilder.getAuthorizeBaseUrl())), null);
        await(result);

        assertTrue(String.valueOf(result.failure), result.success);
        assertEquals("dave", Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void ssoWithTheOfficialAppShowsTheInvalidAppDialogToAnUnregisteredApp() throws Exception {
        sso(true);
        // signed with a certificate not registered for the client id
        installOfficialApp(new Signature("30820101"));
        Result result = new Result();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), result);

        until(() -> activity.getSupportFragmentManager().findFragmentByTag(InvalidSignatureDialog.TAG) != null);
        // The invalid-signature dialog appears and the callback gets neither a success nor a
        // failure.
        assertFalse(result.done());
    }

    @Test
    public void ssoThroughTheBrowserSignsInThePagesUser() throws Exception {
        sso(true);
        Result result = new Result();
        // With an activity given, login starts SolvoriaOAuthActivity instead of showing a dialog;
        // the test builds that activity from the intent that was started.
        Solvoria.oAuth().withActivity(activity).login(result);
        ActivityController<SolvoriaOAuthActivity> screen =
                Robolectric.buildActivity(SolvoriaOAuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        WebView web = dialogWebView(screen.get());
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web, Constants.DSSO_SERVER_URL + "sso/top"));

        // "sign in with the browser": the browser opens on the sign-in server's page
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.DSSO_SERVER_URL + "sso/login", null);
        // Opening sso/login makes the screen start another activity whose data string is the
        // sign-in page URL.
        until(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        String browserPage = shadowOf(screen.get()).getNextStartedActivity().getDataString();
        // the page signs erin in and returns to the app's deep link
        String deepLink = redirectOf(browserPage, "name=erin");
        // The deep link arrives as a new intent and the WebView moves on to the bridge page, whose
        // redirect completes the login.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        shadowOf(web).getWebViewClient().onPageStarted(web, redirectOf(loaded(web, Constants.DAUTH_SERVER_URL + "bridge")), null);
        await(result);

        assertTrue(String.valueOf(result.failure), result.success);
        assertEquals("erin", Solvoria.oAuth().getLoginUserId());
    }
}
