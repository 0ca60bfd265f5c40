/*
 * Drives login inside a LoginWebDialogFragment. It chooses normal, device-ticket or browser SSO
 * login, inspects the URLs the web view loads through its handle methods, and reports the outcome
 * through dialog.notifySuccess or notifyFailure. Browser SSO starts a worker thread that sets
 * clientKey, which later decrypts the token arriving by deep link in handleNewIntent. Device SSO
 * goes through the ticket calls on authenticator. The listener and callback classes read and write
 * the package-private fields directly, so ssoActive, usedBrowserSso and loginTimedOut are shared
 * state that decides fallback pages and the login type tracked on success.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.message.LoginMessages;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.ToastUtil;
import com.solvoria.android.sdk.common.util.UrlParamUtil;

import java.util.Map;

class SsoLoginController {
    public static final String TAG = SsoLoginController.class.getSimpleName();

    final Context context;
    /**
     * Target of the ticket calls fetchTicket, saveTicketAsync, removeTicketAsync and clearTicket
     * made from this class and its callbacks.
     */
    final ResultCallbacks authenticator;

    final LoginWebDialogFragment dialog;
    final String loginUrl;

    private final boolean ssoDisabled;
    /**
     * Set by launchBrowserSso and cleared by loadLoginPage. While it is set, onLoginSuccess tracks
     * the login as browser SSO whatever ssoActive says.
     */
    private boolean usedBrowserSso;

    /**
     * Written on the worker thread by ClientKeyRunnable and read in handleDSsoScheme to decrypt
     * the deep-link token. It stays null until browser SSO has been launched.
     */
    String clientKey;

    /**
     * Set by startSsoLogin and cleared by loadLoginPage and handleSsoChangeUser. It decides how
     * redirect and connect-callback URLs without parameters are handled.
     */
    boolean ssoActive;
    /**
     * startTimeout resets this to false. LoginTimeoutRunnable falls back to the login page only if
     * the flag is still false when it fires.
     */
    boolean loginTimedOut;

    SsoLoginController(LoginWebDialogFragment fragment, String url,
                       boolean ssoDisabled) {
        // getActivity returns null for a detached fragment, so the controller must be built while
        // the fragment is attached.
        this.context = fragment.getActivity();
        this.dialog = fragment;
        this.loginUrl = url;
        this.ssoDisabled = ssoDisabled;
        this.authenticator = new ResultCallbacks(this.context, Solvoria.getInstance());
    }

    void checkSso(FragmentActivity host) {
        if (!Config.SSO_ENABLE) {
        }
    }

    /**
     * Only a deep link with host "authorize" and path "/sso_browser" is acted on; its token and
     * sig query parameters finish browser SSO. Any other intent is ignored.
     */
    void handleNewIntent(Intent intent) {
        // deep link
        if (intent != null) {
            Uri deepLink = intent.getData();
            if (deepLink != null) {
                String host = deepLink.getHost();
                String path = deepLink.getPath();
                AmLog.d(TAG, "onNewIntent host = %s , path = %s", host, path);

                if ("authorize".equals(host) && "/sso_browser".equals(path)) {
                    handleDSsoScheme(deepLink.getQueryParameter("token"),
                            deepLink.getQueryParameter("sig"));
                }
            }
        }
    }

    /**
     * Returns true for the change-user URL after leaving SSO mode and starting the ticket removal.
     * HookSsoChangeUserCallback then loads the authorize page.
     */
    boolean handleSsoChangeUser(String url) {
        if (UrlBuilder.isChangeUserUrl(url)) {
            AmLog.d(TAG, "hookSsoChangeUser");
            ssoActive = false;
            authenticator.removeTicketAsync(new HookSsoChangeUserCallback(this));
            KpiTracker.trackSsoTap(KpiTracker.SsoTapEvent.SSO_DIRECT, KpiTracker.LoginType.SSO_MELVOZA_APP);

            return true;
        }
        return false;
    }

    boolean handleDSsoChangeUser(String url) {
        if (UrlBuilder.isSsoChangeUserUrl(url)) {
            AmLog.d(TAG, "hookDSsoChangeUser");
            KpiTracker.trackSsoTap(KpiTracker.SsoTapEvent.SSO_DIRECT, KpiTracker.LoginType.SSO_BROWSER);

            loadLoginPage();

            return true;
        }
        return false;
    }

    /**
     * The URL is consumed only when the query holds both keys, and isApproved is only logged. For
     * example, ?isAuthenticated=false&isApproved=true launches browser SSO, while
     * isAuthenticated=true loads loginUrl directly.
     */
    boolean handleUserCheck(String url) {
        Map<String, String> params = UrlParamUtil.parseQueryParams(url);
        if (params.containsKey("isAuthenticated") && params.containsKey("isApproved")) {
            boolean isAuthenticated = Boolean.parseBoolean(params.get("isAuthenticated"));
            boolean isApproved = Boolean.parseBoolean(params.get("isApproved"));
            AmLog.d(TAG, "hookUserCheck isAuthenticated = %s, isApproved = %s", isAuthenticated, isApproved);
            if (!isAuthenticated) {
                // アプリにセッションなし
                launchBrowserSso();
            } else {
                // 認証済み
                dialog.loadUrl(loginUrl);
                KpiTracker.trackAction(KpiTracker.KpiAction.LOGIN_START, KpiTracker.LoginType.SSO_MELVOZA_APP);
            }
            return true;
        }
        return false;
    }

    /**
     * On the SSO login URL, attaches the stored cookies to HTTP requests and requests the sso/_lg
     * URL, which SsolgListener then opens in the external browser.
     */
    boolean handleSsoBrowserLaunch(String url) {
        if (UrlBuilder.isSsoLoginUrl(url)) {
            dialog.showLoading();
            HttpRequester.setCookie(AppInfoProvider.getDssoCookies(context));
            KpiTracker.trackSsoTap(KpiTracker.SsoTapEvent.SSO_STARTED, KpiTracker.LoginType.SSO_BROWSER);
            Solvoria.internalApi().ssolg(new SsolgListener(this));
            return true;
        }
        return false;
    }

    /**
     * Each failed step (missing token or sig, no key, or an empty decrypted value) falls back
     * through onLoginFailed. Decryption uses clientKey, so this succeeds only after
     * ClientKeyRunnable has run.
     */
    private void handleDSsoScheme(String token, String sig) {
        AmLog.d(TAG, "hookDSsoScheme : sig = %s", sig);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sig)) {
            onLoginFailed();
            return;
        }

        dialog.showLoading();

        String key = CryptoHelper.getAppInfo5();
        if (TextUtils.isEmpty(key)) {
            onLoginFailed();
            return;
        }

        String t = CryptoHelper.decryptAesHex(token, key, clientKey);
        if (TextUtils.isEmpty(t)) {
            onLoginFailed();
            return;
        }

        Solvoria.internalApi().ssocode(t, sig, new SsocodeListener(this));
    }


    /**
     * Shared fallback for SSO errors: the user gets a toast and the normal login page, and this
     * path does not call notifyFailure.
     */
    void onLoginFailed() {
        ToastUtil.showToast(context, LoginMessages.getLoginFailedMessage());
        loadLoginPage();
    }

    /**
     * SSO is tried only when Config enables it and this dialog did not disable it.
     */
    void startLogin() {
        if (Config.SSO_ENABLE && !ssoDisabled) {
            startSsoLogin();
        } else {
            loadLoginPage();
        }
    }

    /**
     * Clearing both SSO flags makes a later onLoginSuccess track a normal login.
     */
    public void loadLoginPage() {
        ssoActive = false;
        dialog.loadUrl(loginUrl);
        KpiTracker.trackAction(KpiTracker.KpiAction.LOGIN_START, KpiTracker.LoginType.NORMAL);
        usedBrowserSso = false;
    }

    // SSOログイン
    private void startSsoLogin() {

        ssoActive = true;
        dialog.showLoading();

        boolean isBrowserSso;
        // Device SSO needs the official app installed and browser SSO not required; every other
        // combination uses browser SSO.
        if (SsoUtil.isOfficialAppInstalled(context) && !SsoUtil.isBrowserSsoRequired(context)) {
            isBrowserSso = false;
        } else {
            isBrowserSso = true;
        }
        AmLog.d(TAG, "startSsoLogin isBrowserSso = %s", isBrowserSso);

        if (isBrowserSso) {
            // ブラウザSSO
            launchBrowserSso();
        } else {
            // デバイスSSO
            authenticator.fetchTicket(new SsoTicketCallback(this));
        }
    }

    // ブラウザSSOを起動
    final void launchBrowserSso() {
        // ClientKeyを生成し非同期にappInfo2を取得
        new Thread(new ClientKeyRunnable(this)).start();
        // The key generation runs off the main thread, and the page load and timeout follow later
        // through LoadLoginUrlRunnable, so this method returns before clientKey is set.
        KpiTracker.trackAction(KpiTracker.KpiAction.LOGIN_START, KpiTracker.LoginType.SSO_BROWSER);
        usedBrowserSso = true;
    }

    final void startTimeout() {
        // タイムアウト処理
        loginTimedOut = false;
        Runnable timeoutTask = new LoginTimeoutRunnable(this);
        // The fallback runs 10000 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(timeoutTask, 10000L);
    }

    void markTimedOut() {
        loginTimedOut = true;
    }

    /**
     * リダイレクトURLが指定されたURLをフック
     *
     * @param url リクエストされたURL
     */
    boolean handleRedirectUrl(String url) {
        // Returns false for non-redirect URLs and also for the parameterless cases below, after a
        // replacement page has been loaded.
        if (!UrlBuilder.isRedirectUrl(url)) {
            return false;
        }

        Map<String, String> params = UrlParamUtil.parseAllParams(url);
        // With no parameters in SSO mode, the SSO state is reset and loginUrl is reloaded with
        // type=sso_browser. Otherwise the authorize base URL is loaded after a reset.
        if (params == null || params.size() == 0) {
            if (ssoActive) {
                AppInfoProvider.resetForSso(context);
                dialog.loadUrl(UrlParamUtil.replaceQueryParam(loginUrl, "type", "sso_browser"));

                return false;
            }

            // ユーザ切り替えの可能性があるので、appInfoとBucketは初期化する。
            AmLog.d(TAG, "hookRedirectUrl change melvoza user.");

            AppInfoProvider.reset(context);
            dialog.loadUrl(UrlBuilder.getAuthorizeBaseUrl());
            return false;
        }

        if (AmLog.isLoggable()) {
            logParams(params);
        }

        // If validateError finds an error in params, the URL is consumed without reading any
        // tokens.
        if (dialog.validateError(params)) {
            return true;
        }

        String accessToken = params.get("access_token");
        String refreshToken = params.get("refresh_token");
        String expiresIn = params.get("expires_in");

        if (StringUtil.isBlank(accessToken)) {
            onLoginFailure(new UnauthorizedException("Could not get an access_token Parameter."));
            return true;
        }

        // refresh_token and expires_in may be absent; only a blank access_token fails.
        long expires = OAuthToken.computeExpire(expiresIn);

        AmLog.d(TAG, "onHookRedirectUrl accessToken received.");

        // アクセストークンを設定
        Solvoria.getInstance().setOAuthToken(new OAuthToken(accessToken, refreshToken, expires));

        // The token is stored first, and GraphMeListener deletes it again if graph/me fails or
        // returns null.
        Solvoria.internalApi().graphMe(new GraphMeListener(this));
        return true;
    }

    /**
     * 登録完了URLをフック
     *
     * @param url リクエストされたURL
     */
    boolean handleProfileCompleted(String url) {
        // The url parameter is not read, and the method always returns true.
        KpiTracker.trackProfile(KpiTracker.KpiAction.PROFILE_COMPLETED);
        if (Config.BOOTSTRAP_AUTO_EXECUTE) {
            checkBootstrap();
        } else {
            onLoginSuccess();
        }
        return true;
    }

    /**
     * 連携コールバックURLが指定されたURLをフック
     *
     * @param url リクエストされたURL
     */
    boolean handleConnectCallback(String url) {
        if (!UrlBuilder.isConnectCallbackUrl(url)) {
            return false;
        }

        Map<String, String> params = UrlParamUtil.parseAllParams(url);

        // Unlike the redirect case, an empty callback in SSO mode changes nothing and returns
        // false.
        if (params == null || params.size() == 0) {
            // SSO起動の場合は、何もしない。
            if (ssoActive) {
                return false;
            }

            // ユーザ切り替えの可能性があるので、appInfoとBucketは初期化する。
            AmLog.d(TAG, "hookConnectCallbackUrl change melvoza user.");

            AppInfoProvider.reset(context);
            dialog.loadUrl(UrlBuilder.getAuthorizeBaseUrl());
            return false;
        }

        if (AmLog.isLoggable()) {
            logParams(params);
        }

        if (dialog.validateError(params)) {
            return true;
        }

        String accessToken = params.get("access_token");
        String code = params.get("code");
        // クエリパラメータに access_token or code を含む場合は、処理をしない。
        if (StringUtil.isNotBlank(accessToken) || StringUtil.isNotBlank(code)) {
            return false;
        }

        AmLog.d(TAG, "onHookConnectCallbackUrl url : %s", url);
        onLoginSuccess();
        return true;
    }

    /**
     * Logs parameter names only, never their values such as tokens.
     */
    private void logParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            AmLog.d(TAG, "key : %s", entry.getKey());
        }
    }

    // bootstrapのステータスをチェックし、OK次第コールバック
    final void checkBootstrap() {
        // BootstrapStatusListener decides between success and an extra associate call.
        Solvoria.internalApi().bootstrapStatus(new BootstrapStatusListener(this));
    }

    void onLoginSuccess() {
        KpiTracker.LoginType loginType;
        // Browser SSO takes precedence over device SSO, which takes precedence over normal login.
        // For example, a browser SSO launched from startSsoLogin keeps ssoActive true but is
        // tracked as SSO_BROWSER.
        if (usedBrowserSso) {
            loginType = KpiTracker.LoginType.SSO_BROWSER;
        } else if (ssoActive) {
            loginType = KpiTracker.LoginType.SSO_MELVOZA_APP;
        } else {
            loginType = KpiTracker.LoginType.NORMAL;
        }

        KpiTracker.trackAction(KpiTracker.KpiAction.LOGIN_SUCCESS, loginType);
        // KPI events are flushed before the dialog is notified.
        KpiTracker.flush();
        dialog.notifySuccess();
    }

    void onLoginFailure(SolvoriaException error) {
        dialog.notifyFailure(error);
    }
}
