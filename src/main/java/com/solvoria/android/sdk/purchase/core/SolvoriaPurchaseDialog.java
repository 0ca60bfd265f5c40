/*
 * Shows a coin purchase web page in a WebDialog, and lets the page's JavaScript start purchases
 * through an interface named "android". Construction stores the manager and listener and
 * immediately calls manager.startSetup. A purchase call from the page reaches purchaseCoinClicked,
 * which launches the manager's purchase flow only when mSetupDone is already true. A setup error
 * or a WebView load error closes the dialog, and the exception then reaches the listener through
 * the manager. Dismissal and window detachment both hide the manager's loading indicator, and the
 * back key steps through web history before closing.
 */
package com.solvoria.android.sdk.purchase.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.PurchaseException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

public class SolvoriaPurchaseDialog extends WebDialog {
    private static final String TAG = SolvoriaPurchaseDialog.class.getSimpleName();
    /** リクエストID **/
    protected long requestID = -1;
    /** アプリケーションのスキーム **/
    protected String applicationScheme = null;
    /** マネージャー **/
    protected SolvoriaPurchaseManager manager = null;

    /**
     * Kept for failure, which syncs cookies through it before reporting an error.
     */
    protected Context context = null;

    /** コールバック **/
    protected SolvoriaRequestListener listener = null;

    /**
     * Activityとして呼び出されたか判定
     */
    protected boolean fromActivity = false;

    /**
     * コンストラクタ
     *
     * @param context            コンテキスト
     * @param manager            マネージャ
     * @param listener           リスナ
     * @param fromActivity       Activityとして起動されたかどうかの判定
     * @param url                URL
     */
    public SolvoriaPurchaseDialog(Context context,
                                 SolvoriaPurchaseManager manager,
                                 SolvoriaRequestListener listener,
                                 boolean fromActivity,
                                 String url) {
        super(context, url);
        this.context = context;
        this.manager = manager;
        this.listener = listener;
        this.fromActivity = fromActivity;
        // Checked in onCreate; setting it here makes the cancel button use this class's plain
        // dismiss handler.
        this.cancelHeaderFlg = true;
        // Started at construction so setup can finish before the user taps an item;
        // purchaseCoinClicked reads the result later.
        this.manager.startSetup();
    }

    /**
     * コインの購入ボタンを押下
     *
     * @param itemId    購入する商品
     */
    public void purchaseCoinClicked(final String itemId) {
        Log.d(TAG, "Purchase coin button clicked. itemId:" + itemId);

        // Read at click time, so a click while setup is still running counts as a failure. In that
        // case mSetupError goes to complain, the dialog closes, and the listener receives a
        // PurchaseException.
        if (this.manager.mSetupDone) {
            this.manager.launchPurchaseFlow(itemId);
        }
        else {
            this.manager.complain(this.manager.mSetupError);
            this.failure(new PurchaseException("Failed to set up."));
        }
    }

    /**
     * @see WebDialog#onCreate(android.os.Bundle)
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the JavaScript interface is added and the cancel button is rewired, both of
        // which use webView and cancelButton.
        super.onCreate(savedInstanceState);
        // JavaScriptインターフェースを登録
        webView.addJavascriptInterface(new JsHandler(), "android");
        // キャンセルボタンの機能をオーバーライド
        if (this.cancelHeaderFlg && this.cancelButton != null) {
            // Cancel only dismisses; no listener callback is made on this path.
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismiss();
                    }
                    catch (Exception e) {
                        LogUtil.d(TAG, "dismiss() failure", e);
                    }
                }
            });
        }
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new CustomWebviewClient();
    }

    /**
     * @see android.app.Dialog#onKeyUp(int, android.view.KeyEvent)
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back navigates web history when there is any, and otherwise closes the dialog. Either
        // way the event counts as consumed only when fromActivity is true. For example, a plain
        // dialog on its first page closes and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.webView != null) && this.webView.canGoBack()) {
                this.webView.goBack();
                return (this.fromActivity) ? true : false;
            }
            else {
                try {
                    this.dismiss();
                }
                catch (Exception e) {
                    LogUtil.d(TAG, "dismiss() failure", e);
                }
                return (this.fromActivity) ? true : false;
            }
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * コールバックでエラーを返す
     *
     * @param e 返す例外クラス
     */
    protected void failure(Throwable e) {
        // Cookies are synced first, then the dialog is closed, and only then is
        // callListenerOnFailure called. A dismiss exception is logged so it cannot stop the
        // callback.
        CookieUtil.sync(context);
        // コールバックを呼ぶ前に一応ダイアログを閉じる
        try {
            this.dismiss();
        }
        catch (Exception e2) {
            LogUtil.d(TAG, "dismiss() failure", e2);
        }
        // コールバックを呼び出す
        this.manager.callListenerOnFailure(this.listener, e);
    }

    @Override
    public void dismiss() {
        // Hides the loading indicator before closing. onDetachedFromWindow does the same, so the
        // indicator is hidden whether the dialog is dismissed or its window is detached.
        if (this.manager != null) {
            this.manager.hideLoading();
        }
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.manager != null) {
            this.manager.hideLoading();
        }
        super.onDetachedFromWindow();
    }

    //////////////////////////////////////////////////////////////////
    // Extension points 		   									//
    //////////////////////////////////////////////////////////////////


    /**
     * Webview にURLをロードする
     *
     * @param aUrl
     */
    public void loadUrl(String aUrl) {
        // Does nothing while webView is null.
        if (this.webView != null) {
            this.webView.loadUrl(aUrl);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Sub classes				 									//
    //////////////////////////////////////////////////////////////////

    private final class CustomWebviewClient extends WebViewClient {

        /**
         * @see WebViewClient#shouldOverrideUrlLoading(WebView, String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);
            // Returning false lets the WebView load every URL itself; the URL is only logged.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any SSL error. No failure callback is made from this
            // path.
            handler.cancel();
        }

        /**
         * @see WebViewClient#onReceivedError(WebView, int, String, String)
         */
        @Override
        public void onReceivedError(
                WebView view,
                int errorCode, 	// HTTP/WebView error code
                String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d(TAG, "ReceivedError errorCode: " + errorCode + " description:" + description + " :" + failingUrl);
            // The WebView is stopped before failure closes the dialog and reports the code,
            // description and URL as a NetworkErrorException.
            stopWebView(view);
            NetworkError error = new NetworkError(errorCode, description, failingUrl);
            failure(new NetworkErrorException(error));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, "page start URL: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished URL=" + url);
            super.onPageFinished(view, url);
            // Hides the loading indicator once each page finishes, then flushes cookies through
            // CookieSyncManager.
            hideLoading();
            // Cookieの同期
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * Registered as window.android. Android runs JavascriptInterface methods on a WebView
     * background thread, not the UI thread.
     */
    private class JsHandler {
        @JavascriptInterface
        public void purchase(String itemId) {
            LogUtil.d(TAG, "itemId: " + itemId);
            // Routed through purchaseCoinClicked, so the same setup check applies as for any other
            // caller.
            purchaseCoinClicked(itemId);
        }

        @JavascriptInterface
        public void purchaseClose() {
            try {
                // Closing from the page makes no listener callback; a dismiss exception is only
                // logged.
                dismiss();
            } catch (Exception e) {
                LogUtil.d(TAG, "dismiss() failure", e);
            }
        }
    }
}
