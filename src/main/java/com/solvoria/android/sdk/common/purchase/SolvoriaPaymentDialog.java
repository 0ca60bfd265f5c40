/*
 * Shows a payment page in a WebDialog, starting at the Payment's transactionUrl, and reports the
 * outcome to a SolvoriaRequestListener. CustomWebviewClient checks each page as it starts. URLs
 * that do not begin with http are opened through an ACTION_VIEW intent. An http URL that begins
 * with payment.finishPageUrl ends the flow with success, which syncs cookies, dismisses the dialog
 * and passes the Payment to the listener. Load errors, the cancel button, and pressing back with
 * no history end the flow with a failure instead. stopFlg is shared between onPageStarted and
 * onPageFinished, so a stopped load does not hide the loading indicator or sync cookies.
 */
package com.solvoria.android.sdk.common.purchase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * 決済画面を表示するダイアログです
 */
public class SolvoriaPaymentDialog extends WebDialog {
	
	private static final String TAG = SolvoriaPaymentDialog.class.getSimpleName();
	
	protected long requestID = -1;

	protected String applicationScheme = null;

	protected SolvoriaManager manager = null;

	protected String targetUrl = null;

	protected Context context = null;
	
	protected SolvoriaRequestListener listener = null;
	
	/**
	 * Last http URL that urlHook let through; written in onPageStarted.
	 */
	protected String beforeUrl = "";
	
	protected Payment payment = null;

	/**
	 * Sets the onKeyUp return value for back presses: true when the dialog was opened from an
	 * Activity, false otherwise.
	 */
	protected boolean fromActivity = false;
	
	/**
	 * 決済ダイアログのコンストラクタ
	 * @param context
	 * @param manager
	 * @param listener
	 * @param payment
	 * @param fromActivity
	 */
	public SolvoriaPaymentDialog(Context context, SolvoriaManager manager,
			SolvoriaRequestListener listener, Payment payment, boolean fromActivity) {
		super(context, payment.transactionUrl);
		this.context = context;
		this.manager = manager;
		this.listener = listener;
		this.payment = payment;
		this.fromActivity = fromActivity;
		// Set after the super call so that onCreate attaches the cancel handler to the
		// cancelButton inherited from WebDialog.
		this.cancelHeaderFlg = true;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(cancelHeaderFlg){
			cancelButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // The dialog is dismissed first, and then the cancel failure goes to the
	                // listener through the manager.
	                SolvoriaPaymentDialog.this.dismiss();
	            	manager.callListenerOnFailure(listener, new PurchaseCancelByUserException("Payment cancel by user operation."));
	            }
	        });
		}
		

    }
	
	@Override
	protected WebViewClient getWebViewClient() {
		return new CustomWebviewClient();
	}

	/**
	 * 画面戻るイベントを拾う
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (this.webView != null && this.webView.canGoBack()) {
					this.webView.goBack();
					// Back with page history steps the WebView back instead of cancelling the
					// payment.
					res = fromActivity ? true : false;
				} else {
					// With no page to go back to, back counts as a user cancel: the listener gets
					// PurchaseCancelByUserException and the dialog closes.
					this.listener.onFailure(new PurchaseCancelByUserException("Payment cancel by user operation."));
					this.dismiss();
					res = fromActivity ? true : false;
				}
				break;
			default:
				res = super.onKeyUp(keyCode, event);
				break;
		}
		return res;
	}
	
	/**
	 * Returns false when url starts with finishPageUrl, after stopping the WebView and reporting
	 * success. Otherwise it shows the loading indicator and returns true so the page keeps
	 * loading. The caller treats false as the cue to set stopFlg.
	 */
	protected boolean urlHook(WebView webView, String url) {

		boolean res = false;

		if (url.startsWith(this.payment.finishPageUrl)) {
			stopWebView(webView);
			success();
			res = false;
		} else {
			showLoading("読み込み中...");
			res = true;
		}

		return res;
	}
	
	/**
	 * success and failure follow the same order: sync cookies, dismiss, then notify the listener
	 * through the manager.
	 */
	protected void success() {
		
		CookieUtil.sync(context);
		
		dismiss();

		this.manager.callListenerOnSuccess(this.listener, this.payment);

	}

	protected void failure(Throwable exception) {

		CookieUtil.sync(context);

		dismiss();

		this.manager.callListenerOnFailure(this.listener, exception);
	}

	/**
	 * 独自のWebViewクライアント
	 */
	private final class CustomWebviewClient extends WebViewClient {

		/**
		 * Set by a load error or by reaching the finish page. Nothing in this class clears it
		 * afterwards, so every later onPageFinished skips its normal work.
		 */
		protected boolean stopFlg = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);

			// Returning false lets the WebView load every URL itself; routing is decided in
			// onPageStarted instead.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView webView,
				SslErrorHandler sslErrorHandler, SslError sslError) {

			// Any SSL error cancels that load instead of continuing it.
			sslErrorHandler.cancel();
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			LogUtil.d(TAG, "ReceivedError errorCode: " + errorCode + " description:"
					+ description + " :" + failingUrl);
			// The flag is set before stopping, so a following onPageFinished skips its normal
			// work. failure then closes the dialog with a NetworkErrorException that wraps the
			// code, description and URL.
			this.stopFlg = true;
			stopWebView(webView);
			NetworkError ne = new NetworkError(errorCode, description, failingUrl);
			failure(new NetworkErrorException(ne));
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			LogUtil.d(TAG, "page start URL: " + url);

			// httpで始まらないURLはWebViewで読み込まず外部アプリで開く
			if (!url.startsWith("http") && !url.startsWith("https")) {
				// mailto:registsp-の宛先の番号部分を3419に置き換え、アプリのスキームを付加する
				if (url.startsWith("mailto:registsp-")) {

					// Trace: if the part before @ is mailto:registsp-12, splitting on hyphens
					// gives two pieces. The second piece becomes 3419, and the result is
					// mailto:registsp-3419- plus APPLICATION_SCHEME plus the text from @ onward.
					// With any other number of pieces, the part before @ is kept and only the
					// scheme is inserted.
					String before = url
							.substring(0, url.indexOf("@"));
					String[] beforeSplit = before.split("-");

					if (beforeSplit.length == 2) {
						beforeSplit[1] = "3419";
						before = beforeSplit[0] + "-" + beforeSplit[1];
					}

					// @以降の文字列取得
					String after = url.substring(
							url.indexOf("@"), url.length());

					url = before + "-" + SolvoriaConst.APPLICATION_SCHEME + after;
				}

				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app that handles the intent, startActivity throws
				// ActivityNotFoundException, which is logged and ignored.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.d(TAG, "no activity for URL: " + url);
				}

				// The WebView never loads the non-http URL; loading is stopped whether or not an
				// app accepted the intent.
				stopWebView(webView);
			} else {
				// For http URLs urlHook decides. False means the finish page was reached and
				// loading stops; true records the URL in beforeUrl.
				boolean result = urlHook(webView, url);

				if(result == false){
					this.stopFlg = true;
					stopWebView(webView);
				} else {
					beforeUrl = url;
				}
			}

		}
		

		@Override
		public void onPageFinished(WebView webView, String url) {
			LogUtil.d(TAG, "onPageFinished URL=" + url);
			// super, hideLoading and the cookie sync run only for loads that were not stopped by
			// an error or the finish page.
			if (this.stopFlg) {
				LogUtil.d(TAG, "停止フラグが立っているのでWebViewの読み込み停止");
			} else {
				super.onPageFinished(webView, url);
				hideLoading();
				CookieSyncManager.getInstance().sync();
			}
		}
	}

}
