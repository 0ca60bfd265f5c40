/*
 * Shows the mixi OAuth authorize page in a WebView dialog and turns the result into a call to
 * success or failure with the caller's listener. The constructor builds the authorize URL through
 * MixiOAuthManager. The inner WebViewClient checks each page start. When a page URL begins with
 * MixiConst.REDIRECT_URL, it takes the code from the query, has MixiClient exchange it for a token
 * and reports success. A user cancel, a load error, a missing redirect URL and a window detach
 * each report failure with a different exception.
 */
package com.solvoria.android.sdk.common.sns.mixi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * OAuth認証するためのWebView.
 */
class MixiAuthorizeDialog extends WebDialog {

    private static final String TAG = MixiAuthorizeDialog.class.getSimpleName();

    private SolvoriaRequestListener<Void> listener = null;

    public MixiAuthorizeDialog(Context context, SolvoriaRequestListener<Void> listener) {
        super(context, null);
        this.listener = listener;
        MixiOAuthManager oauthManager = new MixiOAuthManager(context);
        // The authorize URL is built once, when the dialog is created, and carries the client id,
        // response_type=code and the scope.
        this.url = oauthManager.buildAuthorizeUri().toString();

        // When this flag is true, onCreate wires the cancel button to report a user cancel.
        this.cancelHeaderFlg = SolvoriaConst.MIXI_AUTH_CLOSE_FOOTER;
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtil.d(TAG, "detach window.start.");
        super.onDetachedFromWindow();

        // Detaching from the window is passed to failure as an UnauthorizedException.
        failure(this.listener, new UnauthorizedException(MixiAuthorizeDialog.class.getSimpleName() + ": Window leaked."));
        LogUtil.d(TAG, "detach window.end.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(this.cancelHeaderFlg) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failure(listener, new AuthorizedCancelByUserException("Mixi Authorized cancel by user operation."));
                }
            });
        }
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new CustomWebviewClient();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the WebView history first, and is treated as a user cancel only
            // when there is no history. For the back key the method returns false either way.
            if (webView.canGoBack() == true) {
                webView.goBack();
            } else {
                failure(this.listener, new AuthorizedCancelByUserException());
            }
        } else {
            eventConsumed = super.onKeyUp(keyCode, event);
        }

        return eventConsumed;
    }

    /**
     * リダイレクトを制御するためのカスタム {@link WebViewClient} .
     */
    private final class CustomWebviewClient extends WebViewClient {

        // リダイレクト先のURLが複数あるので、その対応
        private String beforeUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shown for each link the page follows inside the WebView, and hidden again in
            // onPageFinished or onReceivedError.
            showLoading("読み込み中...");

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();

            NetworkError networkError = new NetworkError(errorCode,description,failingUrl);
            // The WebView's error code, description and failing URL are wrapped, so the listener
            // sees which load failed.
            failure(MixiAuthorizeDialog.this.listener, new NetworkErrorException(networkError));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            LogUtil.d(TAG, "page start URL: " + url);

            // With a null or empty redirect URL the callback could never be recognized, so failure
            // is reported instead of going on.
            if (MixiConst.REDIRECT_URL == null || MixiConst.REDIRECT_URL.equals("")) {
                // リダイレクトURLのチェック
                failure(MixiAuthorizeDialog.this.listener, new IllegalStateException("Undefined REDIRECT_URL."));

            } else {

                // beforeUrl holds the previous page start, so the loading indicator is skipped
                // only for a page that follows one whose URL began with the check.pl prefix. It
                // starts empty, so the first page always shows the indicator.
                if(!beforeUrl.startsWith("https://mixi.jp/check.pl?")) {
                    showLoading("読み込み中...");
                }

                beforeUrl = url;

                if (!url.startsWith(MixiConst.REDIRECT_URL)) {
                    //リダイレクトURLでのコールバックでない場合は、そのまま処理する
                    super.onPageStarted(view, url, favicon);
                    return;
                } else {

                    try {
                        // For example, a URL ending in ?code=abc splits into [..., "code=abc"] and
                        // then into ["code", "abc"], giving the code abc. A URL with no ? makes
                        // codes[1] throw, and the catch turns that into an UnauthorizedException.
                        String[] codes = url.split("\\?");
                        codes = codes[1].split("=");
                        if(codes.length >= 2) {

                            String code = codes[1];
                            LogUtil.d(TAG, "認証コード取得");

                            MixiClient mixiClient = new MixiClient(getContext());
                            // Blocks until the token exchange finishes or times out, and stores
                            // the token before returning.
                            MixiAccount mixiAccount = mixiClient.getAccessTokenByOAuth(code);
                            LogUtil.d(TAG, "Expire:" + mixiAccount.getExpire());
                            LogUtil.d(TAG, "mixi登録！");

                        }

                        success(MixiAuthorizeDialog.this.listener, null);

                    } catch (Exception e) {
                        LogUtil.d(TAG, "認証失敗", e);
                        failure(MixiAuthorizeDialog.this.listener, new UnauthorizedException(e));
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished URL="+url);
            hideLoading();
            super.onPageFinished(view, url);
            // Syncs the WebView cookies, so the session cookies set by the mixi login pages are
            // written to storage.
            CookieSyncManager.getInstance().sync();
        }

    }

}
