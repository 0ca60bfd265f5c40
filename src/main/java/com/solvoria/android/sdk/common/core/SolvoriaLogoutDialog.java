/*
 * Runs a logout flow in a WebView dialog that the constructor always makes hidden, and reports the
 * outcome to a listener. The constructor appends the encoded callback URL to the start URL.
 * setUpWebView then either loads that start URL (all-logout) or loads a local page that clears the
 * stored tokens and navigates to the callback URL. CustomWebviewClient passes each page that
 * starts loading to urlHook, which detects the callback URL and ends the flow through success or
 * failure; both sync cookies, dismiss and notify through the manager. A main-looper message 0 acts
 * as a timeout that is armed when the start URL loads and removed when the flow stops.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.LogoutException;
import com.solvoria.android.sdk.common.exception.MaintenanceException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.UriUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * ログアウト用のWebViewダイアログ.
 */
public class SolvoriaLogoutDialog extends WebDialog {

    /** タグ名. */
    private static final String TAG = SolvoriaLogoutDialog.class.getSimpleName();

    /** SolvoriaManager. */
    protected SolvoriaManager manager = null;

    /** 画面表示フラグ(true:端末画面が表示される). */
    protected boolean visible = true;

    /** ログアウト実行中のリスナー. */
    protected SolvoriaRequestListener listener = null;

    /** Context. */
    protected Context context = null;

    /** ログアウト完了時のコールバックURL(エンコード前). */
    protected String logoutCallbackUrl = SolvoriaConst.FRONTEND_SERVER_URL + "api/native/logout_success";

    /** 直前に読み込みを開始したURL. */
    protected String beforeUrl = "";

    /** Handler. */
    private Handler handler = null;

    /** 全ログアウトフラグ. */
    private boolean allLogout = false;

    /**
     * Constructor.
     * @param context Context
     * @param url URL
     * @param manager MelvozaManager
     * @param listener ログアウト実行中のリスナー
     * @param allLogout 全ログアウトフラグ
     */
    public SolvoriaLogoutDialog(Context context, String url, SolvoriaManager manager, SolvoriaRequestListener listener, boolean allLogout) {
        super(context, url);
        String encodeLogoutCallbackUrl = this.logoutCallbackUrl;
        try {
            encodeLogoutCallbackUrl = URLEncoder.encode(this.logoutCallbackUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // エンコードに失敗した場合はエンコード前のURLを使う.
        }
        // onPageStarted compares page URLs with this exact string to arm the timeout, so the query
        // must be appended before loading begins.
        this.url += "?callback=" + encodeLogoutCallbackUrl;
        this.context = context;
        this.manager = manager;
        this.listener = listener;
        // Set false here regardless of the field's default, so onCreate hides the layout and
        // creates the timeout handler.
        this.visible = false;
        this.allLogout = allLogout;
    }

    /**
     * 渡ってきたHTMLでメンテナンス状態なのか確認.
     * @param src 渡ってきたHTML
     */
    @JavascriptInterface
    public void maintenanceCheck(String src) {
        LogUtil.d(TAG, "メンテナンスチェック実行:" + src);
        // The script passes the innerHTML of the maintenance element. Any non-empty content counts
        // as maintenance, while null or empty content does nothing.
        if (src != null && !"".equals(src)) {
            // JavascriptInterface methods run on a WebView background thread, so failure, which
            // dismisses the dialog, is posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SolvoriaLogoutDialog.this.failure(new MaintenanceException());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exposes maintenanceCheck to page script as window.solvoriaDialog, which onPageFinished
        // calls.
        webView.addJavascriptInterface(this, "solvoriaDialog");
        // The handler exists only in hidden mode, which is why every other use of it is guarded by
        // !visible.
        if (!this.visible) {
            baseLayout.setVisibility(View.INVISIBLE);
            handler = new Handler(Looper.getMainLooper()) {

                /*
                 * (非 Javadoc)
                 * @see android.os.Handler#handleMessage(android.os.Message)
                 */
                @Override
                public void handleMessage(Message msg) {
                    LogUtil.d(TAG, "ログアウトでタイムアウトしたので見えないダイアログを閉じる");
                    // Fires when no callback or error arrives within SolvoriaConst.LOGOUT_TIMEOUT
                    // after the start URL begins loading.
                    failure(new OperationTimeoutException("Invisible SolvoriaLogoutDailog has timed out."));
                };

            };
        }
    }

    /*
     * (非 Javadoc)
     * @see com.solvoria.android.sdk.common.core.WebDialog#getWebViewClient()
     */
    @Override
    protected WebViewClient getWebViewClient() {
        return new CustomWebviewClient();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Dialog#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and cancels the logout only when there is no page
        // to return to. This path reports the cancel straight to the listener rather than going
        // through failure.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
              webView.goBack();
            } else {
                listener.onFailure(new AuthorizedCancelByUserException("Logout cancel by user operation."));
                dismiss();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * ログアウトのコールバックURLを検出して処理する.
     * @param view WebView
     * @param url 読み込み開始したURL
     * @return 読み込みを続ける場合はtrue
     */
    protected boolean urlHook(WebView view, String url) {
        boolean result = false;
        String logoutCallbackUrlSchemeChange = logoutCallbackUrl;
        if (logoutCallbackUrlSchemeChange.startsWith("https://")) {
            logoutCallbackUrlSchemeChange = logoutCallbackUrlSchemeChange.replace("https://", "http://");
        } else if (logoutCallbackUrlSchemeChange.startsWith("http://")) {
            logoutCallbackUrlSchemeChange = logoutCallbackUrlSchemeChange.replace("http://", "https://");
        }
        // Returning false tells onPageStarted to set stopFlg, cancel the timeout and stop the
        // WebView. Any URL that is not the callback returns true and keeps loading.
        if (url.startsWith(logoutCallbackUrl) || url.startsWith(logoutCallbackUrlSchemeChange)) {
            result = false;
            try {
                Map<String, String> paramMap = UriUtil.getQueryParameterWithFragment(url);
                if (LogUtil.getLogLevel() == Log.DEBUG) {
                    for (Map.Entry<String, String> param : paramMap.entrySet()) {
                        LogUtil.d(TAG, "key:" + param.getKey() + " value:" + param.getValue());
                    }
                }

                // An "error" parameter in the query or fragment ends the flow as a
                // LogoutException. Its error_description may be null.
                if (paramMap.get("error") != null) {
                    final String error = paramMap.get("error");
                    final String errorDescription = paramMap.get("error_description");
                    LogUtil.d(TAG, "error=" + error + ",error_description=" + errorDescription);
                    failure(new LogoutException(error, errorDescription));
                } else {
                    // Stops the WebView before reporting success so the callback page does not go
                    // on loading after the dialog is dismissed.
                    stopWebView(view);
                    success();
                }
            } catch (Exception e) {
                // Parsing failures from UriUtil are reported as the failure cause itself.
                LogUtil.d(TAG, "認証失敗", e);
                // 認証の失敗
                failure(e);
            }

        } else {
            result = true;
        }
        return result;
    }

    /**
     * 成功時のコールバック.
     */
    protected void success() {
        // Cookies are synced before the dialog is dismissed and the listener is called, so the
        // listener runs after the logout's cookie changes have been flushed.
        CookieUtil.sync(context);
        dismiss();
        manager.callListenerOnSuccess(listener, null);
    }

    /**
     * 失敗時のコールバック.
     * @param exception Exception
     */
    protected void failure(Throwable exception) {
        // Follows the same order as success: sync cookies, dismiss, then notify through the
        // manager.
        CookieUtil.sync(context);
        dismiss();
        manager.callListenerOnFailure(listener, exception);
    }

    /*
     * (非 Javadoc)
     * @see com.solvoria.android.sdk.common.core.WebDialog#setUpWebView()
     */
    @Override
    protected void setUpWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(getWebViewClient());
        // The default user agent is captured only once, so a second setup does not append
        // SolvoriaConst.USER_AGENT twice.
        if (defaultUserAgent == null) {
            defaultUserAgent = webView.getSettings().getUserAgentString();
        }
        // The combined user agent is built only once. If USER_AGENT is null or empty, the WebView
        // default is used unchanged.
        if (userAgent == null) {
            if (SolvoriaConst.USER_AGENT != null && !SolvoriaConst.USER_AGENT.equals("")) {
                userAgent = defaultUserAgent + " " + SolvoriaConst.USER_AGENT;
            } else {
                userAgent = defaultUserAgent;
            }
        }
        webView.getSettings().setUserAgentString(userAgent);
        if (LogUtil.getLogLevel() == Log.DEBUG) {
            LogUtil.d(TAG, "User Agent: " + userAgent);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        try {
            // If the directory lookup throws, the error is logged and the WebView keeps its
            // default database path.
            String databasePath = getContext().getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE)
                                                                      .getPath();
            LogUtil.d(TAG, "databasePath=" + databasePath);
            webView.getSettings().setDatabasePath(databasePath);
        } catch (Exception e) {
            LogUtil.e(TAG, "Could not get databasePath.", e);
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The list is comma-separated, and each entry must appear in the user agent with a space
        // on both sides. For example, with the list "A,B" and a user agent containing " A ",
        // password saving is turned off and the loop stops.
        if (SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL != null
            && !SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL.equals("")) {
            String[] savePasswdFalseTerminal = SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL.split(",");
            for (String terminal : savePasswdFalseTerminal) {
                // userAgentにこの文字列が入っていたらパスワード保存機能はOFF
                if (userAgent.contains(" " + terminal + " ")) {
                    webView.getSettings().setSavePassword(false);
                    break;
                }
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        // All-logout loads the server logout page; otherwise only the local token-clearing page is
        // loaded.
        if (allLogout) {
            webView.loadUrl(url);
        } else {
            loadDataDeleteLocalStorageTokens();
        }

        // onPageFinished calls CookieSyncManager.getInstance(), which relies on the instance
        // created here.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Routes page events into urlHook and failure. stopFlg is never reset, so once the flow stops,
     * later onPageFinished calls skip all their work.
     */
    private final class CustomWebviewClient extends WebViewClient {

        /** 停止フラグ。エラーなどでwebView描画停止しているときに画面をリロードさせないためのフラグ. */
        protected boolean stopFlg = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);
            // Every URL is left to the WebView to load. Callback detection happens in
            // onPageStarted instead.
            return false;
        }

        /*
         * (非 Javadoc)
         * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView,
         * android.webkit.SslErrorHandler, android.net.http.SslError)
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load and does not call failure here.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d(TAG, "ReceivedError errorCode: " + errorCode + " description:" + description + " :"
                                       + failingUrl);
            stopFlg = true;
            // Removes the pending timeout so it cannot raise a second failure after this one.
            if (!visible) {
                handler.removeMessages(0);
            }
            stopWebView(view);
            NetworkError networkError = new NetworkError(errorCode, description, failingUrl);
            failure(new NetworkErrorException(networkError));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, "page start URL: " + url);
            // The timeout is armed only when the exact start URL built in the constructor begins
            // loading.
            if (!visible && url.equals(SolvoriaLogoutDialog.this.url)) {
                // ログアウト処理のタイムアウト時間の設定（Constファイルに定数定義）
                handler.sendEmptyMessageDelayed(0, SolvoriaConst.LOGOUT_TIMEOUT);
            }
            boolean result = urlHook(view, url);
            if (!result) {
                stopFlg = true;
                if (!visible) {
                    handler.removeMessages(0);
                }
                stopWebView(view);
            } else {
                // Records the last URL that was let through.
                beforeUrl = url;
            }
        }

        /*
         * (非 Javadoc)
         * @see
         * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished URL=" + url);
            if (!stopFlg) {
                super.onPageFinished(view, url);
                hideLoading();
                if (allLogout) {
                    // Maintenance is checked only in all-logout mode and only on authorize or
                    // frontend pages. If the element is missing, getElementById returns null, the
                    // script throws, and maintenanceCheck is not called.
                    if (url.startsWith(SolvoriaConst.AUTHORIZE_URL)
                        || url.startsWith(SolvoriaConst.FRONTEND_SERVER_URL)) {
                        // メンテナンス状態をチェックする
                        view.loadUrl(
                                     "javascript:window.solvoriaDialog.maintenanceCheck(document.getElementById('maintenance_for_nativesdk').innerHTML);");
                    }
                }
                CookieSyncManager.getInstance().sync();
            } else {
                LogUtil.d(TAG, "停止フラグが立っているのでWebViewの読み込み停止");
            }

        }
    }

    /**
     * localStorageのtokenを消してからコールバックURLへ遷移する.
     */
    private void loadDataDeleteLocalStorageTokens() {
        // The frontend server URL is used as the base URL so localStorage for that origin is the
        // one cleared. If removeItem throws, "?error=unknownError" is appended, and urlHook turns
        // it into a LogoutException. Otherwise the bare callback URL loads and urlHook calls
        // success. The callback URL is inserted unencoded inside a JavaScript string literal.
        webView.loadDataWithBaseURL(
                                    SolvoriaConst.FRONTEND_SERVER_URL,
                                    "<html><script type=\"text/javascript\">" + "function clearLS() {"
                                                               + "var callbackUrl = " + "\"" + logoutCallbackUrl
                                                               + "\";"
                                                               + "try{localStorage.removeItem('tokens');"
                                                               + "}catch(e){"
                                                               + "callbackUrl = callbackUrl + \"?error=unknownError\";"
                                                               + "}" + "location.href = callbackUrl;"
                                                               + "}</script>"
                                                               + "<body onload=\"clearLS()\">logout</body></html>",
                                    "text/html", "UTF-8",
                                    null);
    }
}
