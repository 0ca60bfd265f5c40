/*
 * Exercises SolvoriaManagerImpl directly against StandInServer: login, refresh and logout dialogs,
 * authenticated and multipart API calls, refresh-and-retry on an unauthorized call, connections,
 * tracking, game-token RPC, user switching and the SSO ticket round trip. The manager exposes its
 * current dialog in the static SolvoriaManagerImpl.dialog. completeAuthorize drives that dialog's
 * WebView by fetching each redirect with SigninTest.request until a URL under REDIRECT_URL comes
 * back, then hands it to shouldOverrideUrlLoading. Result pumps the main looper until its listener
 * is called and rethrows a failure as the cause of an AssertionError, which the tests that expect
 * a failure catch and inspect.
 */
package com.solvoria.android.sdk.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.SigninTest;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.MaintenanceException;
import com.solvoria.android.sdk.common.exception.PermanentUnauthorizedException;
import com.solvoria.android.sdk.common.game.SolvoriaGameAuthorityClient;
import com.solvoria.android.sdk.common.internal.SolvoriaConnect;
import com.solvoria.android.sdk.common.internal.SolvoriaInternalClient;
import com.solvoria.android.sdk.common.noti.NotiSetting;
import com.solvoria.android.sdk.common.noti.SolvoriaNotiClient;
import com.solvoria.android.sdk.melvoza.user.MelvozaApiUserClient;
import com.solvoria.android.sdk.melvoza.user.ProfileDto;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SigninRoutes;
import standin.OldgenRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SolvoriaManagerImplTest {

    /**
     * Passes the response body through unchanged, so the tests parse the JSON themselves with id.
     */
    private static final SolvoriaReponseConverter<String> AS_TEXT = body -> body;

    private SolvoriaManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a new manager on a freshly built activity, with the server started before
        // it.
        manager = new SolvoriaManagerImpl(activity);
    }

    @Test
    public void loginThroughTheDialogThenLogout() throws Exception {
        String token = login();

        assertEquals(token, manager.getOAuthToken().getAccessToken());
        String userId = graphMeId(token);
        assertEquals(userId, manager.getLoginUserId());
        Result<List<String>> users = new Result<List<String>>();
        manager.getSwitchUserList(users);
        // The signed-in user must be the first entry of the switch-user list.
        assertEquals(userId, users.await().get(0));
        Result<ProfileDto> profile = new Result<ProfileDto>();
        new MelvozaApiUserClient(manager).getLoginUserProfile(SolvoriaApiSetting.getDefault(), profile);
        assertEquals(userId, profile.await().getMelvozaId());
        // a refresh signs the session's user in again in a hidden dialog
        Result<Void> refreshed = new Result<Void>();
        manager.refresh(refreshed);
        // The refresh opens a dialog; completeAuthorize follows it to a new token, which graph/me
        // must still resolve to the same user.
        String refreshedToken = completeAuthorize();
        refreshed.await();
        assertEquals(userId, graphMeId(refreshedToken));

        Result<Void> logout = new Result<Void>();
        manager.logout(logout, true);
        idle();
        // all-logout: the frontend's logout page ends the session and sends the dialog on to its callback
        String callback = SigninTest.request(shadowOf(dialogWebView()).getLastLoadedUrl(), null).getHeaderField("Location");
        shadowOf(dialogWebView()).getWebViewClient().onPageFinished(dialogWebView(), shadowOf(dialogWebView()).getLastLoadedUrl());
        // the page's script reports an empty maintenance element: no maintenance, the logout goes on
        ((SolvoriaLogoutDialog) SolvoriaManagerImpl.dialog).maintenanceCheck("");
        idle();
        shadowOf(dialogWebView()).getWebViewClient().onPageStarted(dialogWebView(), callback, null);
        logout.await();
        assertNull(manager.getOAuthToken());
        assertNull(manager.getLoginUserId());
    }

    @Test
    public void aMaintenanceNoticeOnTheHiddenRefreshPageFailsTheRefresh() throws Exception {
        login();
        Result<Void> refreshed = new Result<Void>();
        manager.refresh(refreshed);
        idle();
        ((SolvoriaOAuthDialog) SolvoriaManagerImpl.dialog).maintenanceCheck("<p>メンテナンス中です</p>");
        try {
            refreshed.await();
            fail("refreshed during maintenance");
        } catch (AssertionError e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof MaintenanceException);
        }
    }

    @Test
    public void refusedLoginEndsWithTheServersErrorAndNoToken() throws Exception {
        // deny=true makes the authorize page redirect with an access_denied error instead of a
        // token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("deny", "true");
        Result<Void> login = new Result<Void>();
        manager.login(login, params);
        completeAuthorize();

        try {
            login.await();
            fail("login succeeded");
        } catch (AssertionError e) {
            PermanentUnauthorizedException error = (PermanentUnauthorizedException) e.getCause();
            assertEquals("access_denied", error.getError());
        }
        assertNull(manager.getOAuthToken());
    }

    @Test
    public void authenticatedGetAndMultipartPost() throws Exception {
        String token = login();

        Result<String> me = new Result<String>();
        manager.sendGetRequest(new SolvoriaApiTask(), SolvoriaApiSetting.getDefault(),
                SolvoriaConst.API_SERVER_URL + "graph/me", null, me, AS_TEXT);
        String userId = id(me.await());
        assertEquals(graphMeId(token), userId);

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "photo");
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        // Three bytes are sent as the file part; the response must carry an id.
        files.put("file", new byte[] {1, 2, 3});
        Result<String> posted = new Result<String>();
        manager.sendMultipartRequestByByteArray(new SolvoriaApiTask(), SolvoriaApiSetting.getDefault(),
                SolvoriaConst.API_SERVER_URL + "graph/" + userId + "/photos", params, files, posted, AS_TEXT);
        // The response body is the assertion message, so a failed check shows what the server
        // returned.
        assertTrue(posted.await(), id(posted.await()) != null);
    }

    @Test
    public void unauthorizedRequestRefreshesOnceAndRetries() throws Exception {
        String signedIn = graphMeId(login());
        // A revoked access token paired with a refresh token: the first call is refused, and the
        // manager refreshes through a dialog and retries.
        manager.setOAuthToken(new SolvoriaOAuthToken("revoked", "refreshA", 0));

        Result<NotiSetting> setting = new Result<NotiSetting>();
        new SolvoriaNotiClient(manager).getSetting(SolvoriaApiSetting.getDefault(), setting);
        // The refresh dialog must exist before completeAuthorize reads its WebView; awaitDialog
        // also returns if the call has already finished.
        setting.awaitDialog();
        String token = completeAuthorize();

        assertTrue(setting.await().allow);
        assertEquals(token, manager.getOAuthToken().getAccessToken());
        assertEquals(signedIn, graphMeId(token));
    }

    @Test
    public void connectShowsInTheUsersConnections() throws Exception {
        login();
        Result<Void> connected = new Result<Void>();
        manager.showAddConnectDialog(Provider.TWITTER, connected);
        completeAuthorize();
        connected.await();

        Result<List<SolvoriaConnect>> connections = new Result<List<SolvoriaConnect>>();
        new SolvoriaInternalClient(manager).getConnectList(SolvoriaApiSetting.getDefault(), connections);
        List<String> providers = new ArrayList<String>();
        for (SolvoriaConnect connection : connections.await()) {
            providers.add(connection.provider);
        }
        // The login's own provider comes first, followed by the newly connected one.
        assertEquals(List.of("melvoza", "twitter"), providers);
    }

    @Test
    public void notiClientRegistersTheDeviceToken() throws Exception {
        login();

        Result<String> registered = new Result<String>();
        new SolvoriaNotiClient(manager).registDeviceToken("device-1", "1.0", SolvoriaApiSetting.getDefault(), registered);
        assertEquals("device-1", registered.await());
    }

    @Test
    public void loginAssociatesOnceAndTheDailyCallLands() throws Exception {
        login();
        Result<Boolean> unassociated = new Result<Boolean>();
        new SolvoriaBootstrapClient(manager).getStatus(SolvoriaApiSetting.getDefault(), unassociated);
        assertFalse(unassociated.await());

        // Only tracks recorded after this count are checked, so earlier events cannot satisfy the
        // test.
        int sent = SigninRoutes.TRACKS.size();
        new SolvoriaTrackingClient(manager).sendCall();
        // Polls for up to 10 s without idling the looper, sleeping 5 ms between checks.
        for (long end = System.currentTimeMillis() + 10000; !called(sent) && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        assertTrue(called(sent));
    }

    private static boolean called(int from) {
        List<Map<String, String>> tracks = SigninRoutes.TRACKS;
        // True if any track recorded from index from onward has the action "call".
        return tracks.subList(from, tracks.size()).stream().anyMatch(track -> "call".equals(track.get("action")));
    }

    /** A game's RPC interface: rpc/scoreService.json. */
    public interface ScoreService {
        void addScore(String gameToken, String stage, int points);
    }

    /** A game's client: each call carries the game token it makes over the call's other params. */
    static final class ScoreClient extends SolvoriaGameAuthorityClient {
        ScoreClient(SolvoriaManager manager) {
            super(manager);
        }

        void addScore(String gameToken, String stage, int points, SolvoriaRequestListener<Map<String, Object>> listener) {
            // createRPCProxy returns a ScoreService whose calls are sent to the server and
            // answered through listener.
            createRPCProxy(ScoreService.class, new SolvoriaApiTask(), SolvoriaApiSetting.getDefault(), listener)
                    .addScore(gameToken, stage, points);
        }

        String gameToken(Object... params) {
            return createGameToken(params);
        }
    }

    @Test
    public void rpcCallWithItsGameTokenGetsItsResultAndATamperedOneAnError() throws Exception {
        String userId = graphMeId(login());
        ScoreClient client = new ScoreClient(manager);

        Result<Map<String, Object>> scored = new Result<Map<String, Object>>() {
        };
        // The token is made over the same stage and points the call sends, so the server accepts
        // the call; the decoded JSON returns the number as a BigDecimal.
        client.addScore(client.gameToken("1-1", 300), "1-1", 300, scored);
        assertEquals("addScore", scored.await().get("method"));
        assertEquals(List.of("1-1", new BigDecimal(300)), scored.await().get("params"));
        assertEquals(userId, scored.await().get("melvozaId"));

        Result<Map<String, Object>> tampered = new Result<Map<String, Object>>() {
        };
        // The token covers 300 but the call sends 9999, so the server must answer 400.
        client.addScore(client.gameToken("1-1", 300), "1-1", 9999, tampered);
        try {
            tampered.await();
            fail("tampered call answered");
        } catch (AssertionError e) {
            assertEquals(400, ((BadResponseCodeException) e.getCause()).getResponseCode());
        }
    }

    @Test
    public void switchesBetweenTwoSavedUsers() throws Exception {
        // Only userA is saved with saveLoginUserInfo; userB is left as the current user.
        manager.setId("userA");
        manager.setOAuthToken(new SolvoriaOAuthToken("tokenA", "refreshA", 0));
        manager.saveLoginUserInfo();
        manager.setId("userB");
        manager.setOAuthToken(new SolvoriaOAuthToken("tokenB", "refreshB", 0));

        Result<Void> switched = new Result<Void>();
        manager.switchUser("userA", switched);
        switched.await();
        assertEquals("userA", manager.getLoginUserId());
        assertEquals("tokenA", manager.getOAuthToken().getAccessToken());

        // Switching back must restore userB's tokens as well, including its refresh token.
        manager.switchUser("userB", switched = new Result<Void>());
        switched.await();
        assertEquals("userB", manager.getLoginUserId());
        assertEquals("refreshB", manager.getOAuthToken().getRefreshToken());
    }

    @Test
    public void ssoTicketRoundTripsThroughTheOfficialAppsTicketService() throws Exception {
        // The official app (the SSO host) is installed; the caller is this app, signed and running in this process.
        SigninTest.installOfficialApp(new Signature("3081"));
        Application app = RuntimeEnvironment.getApplication();
        // the platform knows this app (package and certificate) for the client id
        OldgenRoutes.registerApp(SolvoriaConst.CLIENT_ID, app.getPackageName(), new Signature("3081").toByteArray());

        Result<Void> saved = new Result<Void>();
        manager.setRemoteSsoTicket("ticket-1", saved);
        saved.await();
        Result<String> ticket = new Result<String>();
        manager.getRemoteSsoTicket(ticket);
        assertEquals("ticket-1", ticket.await());
    }

    /**
     * Follows the shown dialog's page on the stand-in to the redirect URL, as the WebView does:
     * it finishes loading the page, and is sent on with its cookies.
     */
    private String completeAuthorize() throws Exception {
        // Idling lets the dialog be shown before its WebView is read.
        idle();
        WebView webView = dialogWebView();
        String location = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, location);
        while (!location.startsWith(SolvoriaConst.REDIRECT_URL)) {
            // Each step sends the cookies set so far and stores new ones, as the WebView would.
            location = SigninTest.request(location, null).getHeaderField("Location");
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        // For example, a URL ending in "access_token=abc&state=x" gives "abc"; a URL without
        // access_token is returned unchanged.
        return location.replaceAll(".*access_token=([^&]*).*", "$1");
    }

    /** Signs olga in through the login dialog (the authorize page's user parameter names her). */
    private String login() throws Exception {
        Result<Void> login = new Result<Void>();
        // The user parameter is added to the authorize request and names the account the server
        // signs in.
        manager.login(login, new HashMap<String, String>(Map.of("user", "olga")));
        String token = completeAuthorize();
        login.await();
        return token;
    }

    private static WebView dialogWebView() {
        return SolvoriaManagerImpl.dialog.webView;
    }

    private static String graphMeId(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SolvoriaConst.API_SERVER_URL + "graph/me").openConnection();
        // The header value is "OAuth " followed by the token, an underscore and the client id.
        connection.setRequestProperty("Authorization", "OAuth " + token + "_" + SolvoriaConst.CLIENT_ID);
        return id(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static String id(String json) {
        return (String) ((Map<?, ?>) JSON.decode(json)).get("id");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener the test waits on while the main looper runs. */
    private static class Result<T> implements SolvoriaRequestListener<T> {
        /**
         * The fields are volatile because the listener may be called from a thread other than the
         * one polling them.
         */
        private volatile boolean done;
        private volatile T value;
        private volatile Throwable failure;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Throwable exception) {
            failure = exception;
            done = true;
        }

        /** Runs the looper until a dialog of the manager is showing. */
        void awaitDialog() throws Exception {
            // Stops when a dialog exists, when the call has already finished, or after 10 s.
            for (long end = System.currentTimeMillis() + 10000; !done && SolvoriaManagerImpl.dialog == null
                    && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(5);
            }
        }

        T await() throws Exception {
            // Idles the looper every 5 ms for up to 10 s. A failure is rethrown with the exception
            // as its cause, and a timeout fails with "no result".
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(5);
            }
            if (failure != null) {
                throw new AssertionError(failure);
            }
            assertTrue("no result", done);
            return value;
        }
    }
}
