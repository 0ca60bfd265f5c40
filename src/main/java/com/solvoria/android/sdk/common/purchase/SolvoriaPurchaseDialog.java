/*
 * Shows the coin payment-method selection page in a WebView dialog and turns page navigation into
 * one success or failure callback. The inner WebViewClient passes each page start to urlHook.
 * urlHook matches the URL against the complete, error and cancel paths under the purchase base
 * URL. On a match the WebView is stopped and success or failure runs: each syncs cookies,
 * dismisses the dialog and notifies the listener through the manager. Load errors, the header
 * cancel button and the back key with no history also end the purchase as a failure.
 */
package com.solvoria.android.sdk.common.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.PurchaseCancelByUserException;
import com.solvoria.android.sdk.common.exception.PurchaseException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

public class SolvoriaPurchaseDialog extends WebDialog {
	private static final String TAG = SolvoriaPurchaseDialog.class.getSimpleName();

	protected long requestID = -1;

	protected String applicationScheme = null;

	protected SolvoriaManager manager = null;

	protected String targetUrl = null;

	protected Context context = null;

	protected SolvoriaRequestListener listener = null;

	/**
	 * Last URL that urlHook allowed to keep loading; updated in onPageStarted.
	 */
	protected String beforeUrl = "";

	/**
	 * Returned by onKeyUp for the back key, so whether that event counts as handled depends on how
	 * the caller opened the dialog.
	 */
	protected boolean fromActivity = false;
	
	public SolvoriaPurchaseDialog(Context context, SolvoriaManager manager, 
			final SolvoriaRequestListener listener, boolean fromActivity) {
		super(context, SolvoriaConst.PURCHASE_URL + "coin/selectPaymentMethod");
		this.context = context;
		this.manager = manager;
		this.listener = listener;
		this.fromActivity = fromActivity;
		// Makes onCreate attach the cancel handler to the header cancel button.
		this.cancelHeaderFlg = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.cancelHeaderFlg) {
			final String beforeUrl = this.beforeUrl;
			this.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first, then the manager reports a user cancellation to the
					// listener.
					dismiss();
					SolvoriaPurchaseDialog.this.manager.callListenerOnFailure(
							SolvoriaPurchaseDialog.this.listener,
							new PurchaseCancelByUserException("Purchase cancel by user operation."));
				}
			});
		}
	}

	@Override
	protected WebViewClient getWebViewClient() {
		return new CustomWebviewClient();
	}

	private final class CustomWebviewClient extends WebViewClient {

		/**
		 * Set when loading is halted by a hooked URL or a load error, so onPageFinished skips
		 * hideLoading and the cookie sync. Nothing in this class sets it back to false.
		 */
		protected boolean stopFlg = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);
			// Returning false lets the WebView load every URL itself; the purchase-result checks
			// happen in onPageStarted instead.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
		        SslError error) {
		    // Any TLS certificate error cancels the load rather than proceeding with it.
		    handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.d(TAG, "ReceivedError errorCode: " + errorCode + " description:" + description + " :" + failingUrl);
			this.stopFlg = true;
			// The WebView is stopped, then the error code, description and URL are wrapped in a
			// NetworkErrorException and passed to failure, which dismisses the dialog.
			SolvoriaPurchaseDialog.this.stopWebView(view);
			final NetworkError error = new NetworkError(errorCode, description, failingUrl);
			failure(new NetworkErrorException(error));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtil.d(TAG, "page start URL: " + url);
			// urlHook returns false only for the complete, error and cancel pages, after it has
			// already dismissed the dialog and notified the listener, so here the load is only
			// halted.
			boolean flg = SolvoriaPurchaseDialog.this.urlHook(view, url);
			if (!flg) {
				this.stopFlg = true;
				SolvoriaPurchaseDialog.this.stopWebView(view);
			} else {
				SolvoriaPurchaseDialog.this.beforeUrl = url;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d(TAG, "onPageFinished URL=" + url);
			if (this.stopFlg) {
				LogUtil.d(TAG, "停止フラグが立っているのでWebViewの読み込み停止");
			} else {
				super.onPageFinished(view, url);
				hideLoading();
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With WebView history, back goes one page back; with none, back is treated as a user
			// cancel.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				result = fromActivity;
			} else {
				// Notifies the listener directly, not through the manager as the header cancel
				// button does, then dismisses.
				listener.onFailure(new PurchaseCancelByUserException("Purchase cancel by user operation."));
				dismiss();
				result = fromActivity;
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 *
	 * @param view
	 * @param url
	 * @return true: 処理続行、false: URLのロードを停止
	 */
	protected boolean urlHook(WebView view, String url) {
		boolean result = false;
		// Prefix match: for base URL B, B + "coin/completePurchase?id=1" ends in success. Any URL
		// that matches none of the three paths, including the starting selectPaymentMethod page,
		// shows the loading indicator and returns true.
		if (url.startsWith(SolvoriaConst.PURCHASE_URL + "coin/completePurchase")) {
			this.stopWebView(view);
			this.success();
		} else if (url.startsWith(SolvoriaConst.PURCHASE_URL + "coin/errorPurchase")) {
			this.stopWebView(view);
			failure(new PurchaseException("Purchase error occurred."));
		} else if (url.startsWith(SolvoriaConst.PURCHASE_URL + "coin/cancelPurchase")) {
			this.stopWebView(view);
			failure(new PurchaseCancelByUserException("Purchase cancel by user operation."));
		} else {
			this.showLoading("読み込み中...");
			result = true;
		}
		return result;
	}

	protected void success() {
		// Cookies are synced, the dialog is dismissed, and then the manager reports success with a
		// null result.
		CookieUtil.sync(context);
		this.dismiss();
		SolvoriaPurchaseDialog.this.manager.callListenerOnSuccess(listener, null);
	}

	/**
	 * Same order as success, but the given error goes to the listener's failure path.
	 */
	protected void failure(Throwable e) {
		CookieUtil.sync(context);
		this.dismiss();
		SolvoriaPurchaseDialog.this.manager.callListenerOnFailure(listener, e);
	}
}
