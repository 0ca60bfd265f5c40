/*
 * Runs Facebook's OAuth login in a WebView dialog and reports the result to one
 * SolvoriaRequestListener through the success and failure calls inherited from WebDialog. The
 * constructor points the dialog at the authorize URI built by FacebookOAuthManager. The inner
 * client watches each navigation: a URL with an access_token fragment is parsed once, and the
 * token and expiry are saved through FacebookOAuthManager. Reaching REDIRECT_URL later reports
 * success or failure depending on whether that token was captured. Back key, the cancel button,
 * load errors and detaching the window are all reported to the listener as failures.
 */
package com.solvoria.android.sdk.common.sns.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.UriUtil;

import java.util.Map;
import java.util.Map.Entry;

/**
 * Facebook認証ダイアログ
 */
class FacebookAuthorizeDialog extends WebDialog {
    /** TAG */
    private static final String TAG = FacebookAuthorizeDialog.class.getSimpleName();
    /** 初期化フラグ */
    private boolean initFlag = true;
    /** 認証通知リスナー */
    private SolvoriaRequestListener<Void> listener = null;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param listener 認証通知リスナー
     */
    public FacebookAuthorizeDialog(Context context, SolvoriaRequestListener<Void> listener) {
        // No URL goes to the parent constructor; the url field is assigned just below with the
        // authorize URI instead.
        super(context, null);
        this.listener = listener;
        initFlag = true;
        FacebookOAuthManager manager = new FacebookOAuthManager(context);
        url = manager.buildAuthorizeUri().toString();
        // The constant decides whether onCreate wires the cancel button to a user-cancel failure.
        this.cancelHeaderFlg = SolvoriaConst.FACEBOOK_AUTH_CLOSE_FOOTER;
    }

    /**
     * Every detach from the window, such as a dismissal, is reported to the listener as an
     * UnauthorizedException.
     */
    @Override
    public void onDetachedFromWindow() {
        LogUtil.d(TAG, "detach window.start.");
        super.onDetachedFromWindow();
        failure(listener, new UnauthorizedException(FacebookAuthorizeDialog.class.getSimpleName() + ": Window leaked."));
        LogUtil.d(TAG, "detach window.end.");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(cancelHeaderFlg) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failure(listener, new AuthorizedCancelByUserException("Facebook Authorized cancel by user operation."));
                }
            });
        }
    }
    
    @Override
    protected WebViewClient getWebViewClient() {
        return new CustomWebviewClient();
    }

    /**
     * Back steps through the WebView's history first; only with no page to return to does it count
     * as a user cancel. Both back cases return false, and every other key goes to the parent.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                failure(listener, new AuthorizedCancelByUserException());
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }
    
    /**
     * 自前WebViewClient
     *
     */
    private final class CustomWebviewClient extends WebViewClient {
        
        /**
         * Set only when a token arrives; onPageStarted reads it to decide success or failure on
         * reaching the redirect URL.
         */
        private FacebookAccount facebookAccount;
        /**
         * The previous URL passed to onPageStarted, starting empty, so the loading indicator can
         * depend on where navigation came from.
         */
        private String beforeUrl = "";
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // initFlag makes the token redirect count only once, even if the WebView offers
                // the same URL again.
                if (initFlag && url.indexOf("#access_token") != -1) {
                    // フラグメントにはアクセストークンが含まれるためログに出さない
                    LogUtil.d(TAG, "shouldOverrideUrlLoading URL=" + url.substring(0, url.indexOf('#')));
                    initFlag = false; // 1回しか処理しないようにする
                    // The token is in the fragment after '#', not the query, so both parts are
                    // parsed into one map.
                    Map<String, String> allValue = UriUtil.getQueryParameterWithFragment(url);
                    if (LogUtil.getLogLevel() == Log.DEBUG) {
                        for(Entry<String, String> e : allValue.entrySet()) {
                            LogUtil.d(TAG, "key:" + e.getKey() + " value:"
                                    + ("access_token".equals(e.getKey()) ? "***" : e.getValue()));
                        }
                    }
                    String accessToken = allValue.get("access_token");
                    String expires_in = allValue.get("expires_in");
                    if (!StringUtil.isBlank(accessToken)) {
                        // 既定の有効期限は30日
                        long expire = System.currentTimeMillis() + 2592000000L;
                        try {
                            long expires_in_l = Long.valueOf(expires_in);
                            expire = System.currentTimeMillis() + expires_in_l * 1000;
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                        }
                        LogUtil.d(TAG, "accessToken received.");
                        LogUtil.d(TAG, "expire:" + expire);
                        facebookAccount = new FacebookAccount(accessToken, expire);
                        // 取得したアクセストークンを保存する
                        SolvoriaOAuthToken token = new SolvoriaOAuthToken(accessToken, null, expire);
                        FacebookOAuthManager manager = new FacebookOAuthManager(getContext());
                        manager.setToken(token);
                    }
                    if (facebookAccount != null && !StringUtil.isBlank(facebookAccount.getAccessToken())) {
                        LogUtil.d(TAG, "Facebook登録！");
                        success(listener, null);
                    } else {
                        failure(listener, new UnauthorizedException("Facebook AccessToken is null."));
                    }
                    // Returning true stops the WebView from loading the redirect URL itself.
                    return true;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "認証失敗", e);
                failure(listener, new UnauthorizedException("Authorized failed.", e));
                // A parse or save error also stops loading and becomes an UnauthorizedException
                // that wraps the cause.
                return true;
            }
            showLoading("読み込み中...");
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            NetworkError networkError = new NetworkError(errorCode, description, failingUrl);
            failure(listener, new NetworkErrorException(networkError));
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Without a configured redirect URL the end of the flow could never be recognized, so
            // it fails at once.
            if (FacebookConst.REDIRECT_URL == null || FacebookConst.REDIRECT_URL.equals("")) {
                failure(listener, new IllegalStateException("Undefined REDIRECT_URL."));
            } else {
                // && binds tighter than ||. The indicator shows for the m.facebook.com login page
                // unless the previous page was the permissions request or m2w page, and always for
                // an exact match of the permissions.request URL.
                if (!beforeUrl.startsWith("https://www.facebook.com/dialog/permissions.request?") && !beforeUrl.startsWith("https://www.facebook.com/m2w.php") && url.startsWith("https://m.facebook.com/login.php") || url.equals("https://www.facebook.com/dialog/permissions.request")) {
                    showLoading("読み込み中...");
                }
                beforeUrl = url;
                if (!url.startsWith(FacebookConst.REDIRECT_URL)) {
                    LogUtil.d(TAG, "onPageStarted URL=" + url);
                    super.onPageStarted(view, url, favicon);
                } else {
                    // Reaching the redirect URL ends the flow, succeeding only if
                    // shouldOverrideUrlLoading already captured a token.
                    if (facebookAccount == null || StringUtil.isBlank(facebookAccount.getAccessToken())) {
                        failure(listener, new UnauthorizedException("Facebook AccessToken is null."));
                    } else {
                        success(listener, null);
                    }
                }
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished URL=" + url);
            hideLoading();
            super.onPageFinished(view, url);
            // Flushes the WebView's cookies to storage so the Facebook session survives past this
            // dialog.
            CookieSyncManager.getInstance().sync();
        }
    }
}
