/*
 * Runs the SDK's sign-in flows. It opens the login, connect and logout web dialogs by posting
 * tasks through the inherited runOnUiThread, and checks for conflicts under the shared
 * sDialogLock. It keeps the OAuth token and the login user id as encrypted private files named by
 * client id, and clears them together with cookies and the ticket on sign-out. A token refresh
 * runs on a new thread and passes through several steps in order. First relogin logs in with the
 * current cookies. Then RefreshTokenResponseListener reads the token from the redirect,
 * GraphMeResponseListener stores the user id, and syncCookies copies the HTTP cookies back before
 * the caller's callback succeeds.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.FileUtil;
import com.solvoria.android.sdk.common.util.JsonUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AuthorizationController extends AbstractDialogLogic {

    /**
     * Log tag, also used by the task and listener classes in this package.
     */
    public static final String TAG = AuthorizationController.class.getSimpleName();

    /**
     * Holds the application context instead of the caller's, so a passed Activity is not kept
     * alive. The task classes read this field directly.
     */
    Context appContext;

    AuthorizationController(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The check and the mark made in showLoginDialogOnUi both happen inside sDialogLock, so two
     * concurrent calls cannot both pass. The one that loses is failed through uniqueId with
     * ConflictAuthorizationException. accountPicker fills LoginDialogTask's sso slot and
     * forceWebView fills its allowBack slot.
     */
    public void showLoginDialog(final Solvoria client, final int providerType, final FragmentManager fragmentManager, final long uniqueId, final CustomWebDialog customDialog, final Map<String, String> options, final boolean accountPicker, final boolean forceWebView) {
        synchronized (sDialogLock) {
            if (isDialogShow()) {
                Solvoria.getInstance().notifyCallbackFailure(uniqueId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            } else {
                showLoginDialogOnUi(client, providerType, fragmentManager, uniqueId, customDialog, options, accountPicker, forceWebView);
            }
        }
    }

    /**
     * Passes an intent that reached the host activity on to an open login dialog. It does nothing
     * if the activity or intent is null, or if the fragment tagged "dialog_tag" is not a
     * LoginWebDialogFragment.
     */
    public void dispatchDialogResult(final FragmentActivity activity, final Intent intent) {
        if (activity != null && intent != null) {
            final Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
            if (dialogFragment instanceof LoginWebDialogFragment) {
                ((LoginWebDialogFragment) dialogFragment).onNewIntent(intent);
            }
        }
    }

    private void showLoginDialogOnUi(final Solvoria client, final int providerType, final FragmentManager fragmentManager, final long uniqueId, final CustomWebDialog customDialog, final Map<String, String> options, final boolean accountPicker, final boolean forceWebView) {
        // The dialog is marked as shown on the calling thread, before the task is posted. A second
        // request that arrives before the fragment appears is therefore rejected as well.
        notifyDialogShow();
        runOnUiThread(new LoginDialogTask(this, providerType, options, uniqueId, customDialog, accountPicker, forceWebView, fragmentManager));
    }

    /**
     * Unlike login, this check looks for an existing fragment tagged "dialog_tag" in the given
     * manager, not at the shared flag.
     */
    public void showConnectDialog(final Solvoria client, final int providerType, final FragmentManager fragmentManager, final long uniqueId, final CustomWebDialog customDialog) {
        synchronized (sDialogLock) {
            if (fragmentManager.findFragmentByTag("dialog_tag") != null) {
                Solvoria.getInstance().notifyCallbackFailure(uniqueId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            } else {
                showConnectDialogOnUi(client, providerType, fragmentManager, uniqueId, customDialog);
            }
        }
    }

    private void showConnectDialogOnUi(final Solvoria client, final int providerType, final FragmentManager fragmentManager, final long uniqueId, final CustomWebDialog customDialog) {
        // The client is passed through so ConnectDialogTask can build the connect-add URL for it.
        runOnUiThread(new ConnectDialogTask(this, client, providerType, uniqueId, customDialog, fragmentManager));
    }

    /**
     * Uses the same tag-based conflict check as showConnectDialog. isAllLogout is passed on to the
     * logout dialog.
     */
    public void showRegisterDialog(final Solvoria client, final boolean isAllLogout, final FragmentManager fragmentManager, final long uniqueId) {
        synchronized (sDialogLock) {
            if (fragmentManager.findFragmentByTag("dialog_tag") != null) {
                Solvoria.getInstance().notifyCallbackFailure(uniqueId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            } else {
                showRegisterDialogOnUi(client, isAllLogout, fragmentManager, uniqueId);
            }
        }
    }

    public void storeOAuthToken(String accessToken, String refreshToken, String tokenExpire) {
        // Nothing is stored unless both the access token and the refresh token are present.
        if (accessToken == null || refreshToken == null) {
            return;
        }
        Solvoria client = Solvoria.getInstance();
        OAuthToken token = loadOAuthToken(client);
        // Skips the write when the stored token has not expired and has the same access token.
        if (token != null && !token.isExpired() && accessToken.equals(token.getAccessToken())) {
            return;
        }
        // OAuthToken.computeExpire turns tokenExpire into the stored expiry value.
        long expire = OAuthToken.computeExpire(tokenExpire);
        OAuthToken newToken = new OAuthToken(accessToken, refreshToken, expire);
        client.setOAuthToken(newToken);

        // Only the SSO host app also requests a ticket after storing a new token.
        if (SsoUtil.isSsoHostApp(appContext)) {
            new ResultCallbacks(appContext, Solvoria.getInstance()).requestTicket();
        }
    }

    /**
     * Counts as active only when ResultCallbacks has a stored ticket. The token is not checked.
     */
    public boolean isSessionActive() {
        return new ResultCallbacks(appContext, Solvoria.getInstance()).hasTicket();
    }

    private void showRegisterDialogOnUi(final Solvoria client, final boolean isAllLogout, final FragmentManager fragmentManager, final long uniqueId) {
        runOnUiThread(new RegisterDialogTask(this, isAllLogout, uniqueId, fragmentManager));
    }

    /**
     * Writes the token as JSON, encrypted when the JSON is not blank. The result is FileUtil's
     * write result.
     */
    boolean persistOAuthToken(Solvoria client, OAuthToken token) {
        String data = JsonUtil.toJson(token);
        if (StringUtil.isNotBlank(data)) {
            try {
                data = AesCipher.encrypt(data);
            } catch (CryptException ignored) {
            }
        }
        // This name must match the ones built in loadOAuthToken and clearSession, or the token
        // would be orphaned or never cleared.
        final String fileName = "Solvoria_OAuthToken_" + client.getClientId();
        return FileUtil.writePrivateFile(appContext, fileName, data);
    }

    /**
     * Returns null when the file is missing or blank, or when decryption fails. After clearSession
     * has written "", it returns null.
     */
    OAuthToken loadOAuthToken(Solvoria client) {
        final String fileName = "Solvoria_OAuthToken_" + client.getClientId();
        String encryptToken = FileUtil.readPrivateFile(appContext, fileName);
        if (StringUtil.isNotBlank(encryptToken)) {
            try {
                String token = AesCipher.decrypt(encryptToken);
                return JsonUtil.fromJson(token, OAuthToken.class);
            } catch (CryptException e) {
                AmLog.d(TAG, "loadOAuthToken failure. ", e);
            }
        }
        return null;
    }

    /**
     * Works the same way as persistOAuthToken, but stores the user id under an "Id_" file per
     * client id.
     */
    boolean saveLoginUserId(Solvoria client, String loginUserId) {
        String data = loginUserId;
        final String fileName = "Id_" + client.getClientId();
        if (StringUtil.isNotBlank(data)) {
            try {
                data = AesCipher.encrypt(data);
            } catch (CryptException e) {
                AmLog.d(TAG, "saveLoginUserId failure.", e);
            }
        }

        return FileUtil.writePrivateFile(appContext, fileName, data);
    }

    /**
     * Returns the decrypted user id, or null when the file is blank or cannot be decrypted.
     */
    String loadLoginUserId(Solvoria client) {
        final String fileName = "Id_" + client.getClientId();
        String data = FileUtil.readPrivateFile(appContext, fileName);
        if (StringUtil.isNotBlank(data)) {
            try {
                return AesCipher.decrypt(data);
            } catch (CryptException e) {
                AmLog.d(TAG, "loadLoginUserId failure.", e);
            }
        }
        return null;
    }

    /**
     * Empties the two session files by writing "" instead of deleting them. It then removes the
     * WebView cookies, the HTTP client cookies and the ticket. For client id "abc" the files are
     * "Solvoria_OAuthToken_abc" and "Id_abc".
     */
    void clearSession(Solvoria client) {
        String[] fileNames = appContext.fileList();
        List<String> deleteFileNames = new ArrayList<String>();
        deleteFileNames.add("Solvoria_OAuthToken_" + client.getClientId());
        deleteFileNames.add("Id_" + client.getClientId());
        // Only names that appear in fileList are written, so a file that never existed is not
        // created empty.
        for (String fileName : fileNames) {
            if (deleteFileNames.contains(fileName)) {
                FileUtil.writePrivateFile(appContext, fileName, "");
            }
        }
        CookieUtil.removeAllCookies(appContext);
        // The HTTP client's copy of the sign-in cookies goes too, or a refresh would sign in again.
        HttpRequester.removeAllCookie();
        new ResultCallbacks(appContext, client).clearTicket();
    }

    /**
     * Starts a new thread on each call. The outcome reaches uniqueId through RefreshTokenCallback.
     */
    void refreshTokenAsync(long uniqueId) {
        new Thread(new RefreshTokenTask(this, uniqueId)).start();
    }

	/**
	 * Drops expired WebView cookies first, then loads the current cookies into HttpRequester, so
	 * the login request carries the existing session. The reply goes to
	 * RefreshTokenResponseListener.
	 */
	@SuppressWarnings("unchecked")
	void relogin(Solvoria.Callback<Void> callback) {
		CookieUtil.removeExpiredCookies(appContext);
        HttpRequester.setCookie(AppInfoProvider.getCookies(appContext));
        Solvoria.internalApi().login(new RefreshTokenResponseListener(this, callback));
	}

	/**
	 * Copies the HTTP client's cookies back on a new thread. The callback is completed afterwards
	 * by CookieSyncCompletionTask.
	 */
	void syncCookies(Solvoria.Callback<Void> callback) {
        new Thread(new CookieSyncTask(this, callback)).start();
	}

    /**
     * Stores the credentials for both the bare host and host:port, so a lookup by either form
     * finds them. For host "example.com" and port 8080, entries go under "example.com" and
     * "example.com:8080". The temporary WebView is destroyed, and HttpRequester receives the same
     * credentials for native requests.
     */
    @SuppressWarnings("deprecation")
	public void setBasicAuth(String host, int port, String realm, String username, String password) {
		WebView webView = new WebView(appContext);
		webView.setHttpAuthUsernamePassword(host, realm, username, password);
		webView.setHttpAuthUsernamePassword(host + ":" + port, realm, username, password);
		webView.destroy();
		HttpRequester.setBasicAuthorize(host, port, username, password);
	}

}
