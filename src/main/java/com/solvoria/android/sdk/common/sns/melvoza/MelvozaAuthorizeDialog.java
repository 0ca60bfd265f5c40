/*
 * Shows the OAuth authorization page in a WebView and turns what happens there into a single
 * success or failure. The constructors build the authorize URL from the manager. The inner WebView
 * client watches page loads: when the redirect URL appears, it extracts the code, exchanges it
 * through MelvozaClient and calls success(). Load errors, the back key, the cancel button and
 * window detach call failure() instead. Both paths share the inherited isCallListener flag and
 * dismiss the dialog, then either resend the request stored under requestID in
 * SolvoriaRequestInfoHolder or notify the listener.
 */
package com.solvoria.android.sdk.common.sns.melvoza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaRequestInfo;
import com.solvoria.android.sdk.common.core.SolvoriaRequestInfoHolder;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.MaintenanceException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.exception.PermanentUnauthorizedException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * WebView dialog that runs the Melvoza OAuth login and reports exactly one outcome, either resuming
 * a stored request or calling the listener.
 */
class MelvozaAuthorizeDialog extends WebDialog {

	private static final String TAG = MelvozaAuthorizeDialog.class.getSimpleName();

	/** ID of the request to resume after authorization. */
	private long requestID = -1;

	/** Scheme of the application. */
	private String applicationScheme = null;

	/** Authorize handler. */
	private MelvozaOAuthManager manager = null;

	/** Call-Back target URL. */
	private String targetUrl = null;

	/** Execute listener of Call-Back. */
	private SolvoriaRequestListener<Void> listener = null;

	/** Store the Context. */
	private Context context = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param manager
	 * @param requestID
	 */
	public MelvozaAuthorizeDialog(Context context, MelvozaOAuthManager manager, long requestID) {
		// Constructor for resuming a stored request: listener stays null, and requestID is the key
		// that success() and failure() remove from SolvoriaRequestInfoHolder.
		super(context, null);
		this.context = context;
		this.requestID = requestID;
		this.manager = manager;
		// The authorize URL goes into the inherited url field; onPageStarted later passes this
		// same field back to the superclass for ordinary pages.
		this.url = manager.buildAuthorizeUri()
				.toString();
		// The cancel button is wired in onCreate only when this constant is true.
		cancelHeaderFlg = SolvoriaConst.MELVOZA_AUTH_CLOSE_FOOTER;
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param manager
	 * @param listener
	 */
	public MelvozaAuthorizeDialog(Context context, MelvozaOAuthManager manager, SolvoriaRequestListener<Void> listener) {
		// Constructor for a plain callback: requestID stays -1, so the outcome reaches this
		// listener whenever the holder has no entry for that key.
		super(context, null);
		this.listener = listener;
		this.context = context;
		this.manager = manager;
		this.url = manager.buildAuthorizeUri()
				.toString();
		cancelHeaderFlg = SolvoriaConst.MELVOZA_AUTH_CLOSE_FOOTER;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared on every creation, because failure() only notifies while this flag is false; a
		// flag left set by an earlier failure on the same manager would otherwise silence this
		// dialog.
		manager.setLoginCancel(false);

		// Must run after super.onCreate, which is where the inherited cancelButton is set up.
		if (cancelHeaderFlg) {
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The exception is an AuthorizedCancelByUserException, so failure() passes it
					// through to the listener without wrapping it.
					failure(new AuthorizedCancelByUserException(
							new AuthorizedCancelByUserException("Melvoza Authorized cancel by user operation.")));
				}
			});
		}
	}

	/**
	 * Detach also follows the dismiss() in success() and failure(). By then isCallListener is
	 * already set, so the failure() here only reports when the window goes away with no outcome.
	 */
	@Override
	public void onDetachedFromWindow() {
		LogUtil.d(TAG, "detach window.start.");
		super.onDetachedFromWindow();

		// Uninitialize of dialog. If it does not uninitialize, there is cause of window leak error.
		try {
			// Errors are logged and swallowed so that failure() below still runs.
			SolvoriaManagerImpl.initializeDialog();
		} catch (Exception e) {
			LogUtil.e(TAG, "detach window error.", e);
		}

		failure(new UnauthorizedException(MelvozaAuthorizeDialog.class.getSimpleName() + ": Window leaked."));
		LogUtil.d(TAG, "detach window.end.");
	}

	@Override
	protected WebViewClient getWebViewClient() {
		return new CustomWebviewClient();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;

		// Back first walks the WebView history and cancels only from the first page. It returns
		// false in both cases, so the superclass never sees the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				failure(new AuthorizedCancelByUserException("Authorized cancel by user operation."));
			}
			result = false;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * Call in success of authorize.
	 */
	protected void success() {
		// The flag is set before any other work. The dismiss() below triggers onDetachedFromWindow
		// and its failure() call, which then finds the flag set and does nothing.
		if (!isCallListener) {
			isCallListener = true;

			// sync
			CookieUtil.sync(context);

			/* 認証画面から戻ってきたら直前に叩きたかったAPIを実行してもらう */
			SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance()
					.getAndRemove(requestID);
			LogUtil.d(TAG, "結果コードがOKなので、自動リトライします");
			// Clears the flag so that a later failure on this manager is reported again.
			manager.setLoginCancel(false);

			try {
				// Any exception from dismiss() is only logged, so the outcome below is still
				// delivered.
				dismiss();
			} catch (Exception e) {
				LogUtil.d(TAG, "dismiss() failure", e);
			}

			// With no stored request, the listener gets a null result; otherwise the stored
			// request is sent again through its own manager.
			if (requestInfo == null) {
				LogUtil.d(TAG, "認証画面から戻ってきましたが、リクエスト情報が取得できませんでした");
				manager.callListenerOnSuccess(listener, null);
			} else {
				requestInfo.manager.sendRequest(requestInfo);
			}
		}
	}

	/**
	 * Call if authorized error.
	 * 
	 * @param exception
	 */
	protected void failure(Throwable exception) {
		// This guard is shared with success(), so only the first outcome takes effect.
		if (!isCallListener) {
			isCallListener = true;

			// sync
			CookieUtil.sync(context);

			try {
				dismiss();
			} catch (Exception e) {
				LogUtil.d(TAG, "dismiss() failure", e);
			}

			// Notifies only while the manager's login-cancel flag is clear; setting it records
			// that a failure has been reported.
			if (!manager.isLoginCancel()) {
				manager.setLoginCancel(true);

				// Removing the entry means the stored request can never be resent after this
				// failure.
				SolvoriaRequestInfo requestInfo = SolvoriaRequestInfoHolder.getInstance()
						.getAndRemove(requestID);

				// Mapping: null becomes a plain UnauthorizedException. Network, timeout,
				// user-cancel, permanent-unauthorized and maintenance exceptions pass through
				// unchanged. Anything else is wrapped, so a RuntimeException from the token
				// exchange arrives as UnauthorizedException("unauthorized", cause).
				if (requestInfo == null) {
					if (exception == null) {
						manager.callListenerOnFailure(listener, new UnauthorizedException("unauthorized"));
					} else if (exception instanceof NetworkErrorException) {
						manager.callListenerOnFailure(listener, exception);
					} else if (exception instanceof OperationTimeoutException) {
						manager.callListenerOnFailure(listener, exception);
					} else if (exception instanceof AuthorizedCancelByUserException) {
						manager.callListenerOnFailure(listener, exception);
					} else if (exception instanceof PermanentUnauthorizedException) {
						manager.callListenerOnFailure(listener, exception);
					} else if (exception instanceof MaintenanceException) {
						manager.callListenerOnFailure(listener, exception);
					} else {
						manager.callListenerOnFailure(listener, new UnauthorizedException("unauthorized", exception));
					}
				} else {
					// Same mapping as above, but it goes to the stored request's own listener.
					if (exception == null) {
						manager.callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized"));
					} else if (exception instanceof NetworkErrorException) {
						manager.callListenerOnFailure(requestInfo.listener, exception);
					} else if (exception instanceof OperationTimeoutException) {
						manager.callListenerOnFailure(requestInfo.listener, exception);
					} else if (exception instanceof AuthorizedCancelByUserException) {
						manager.callListenerOnFailure(requestInfo.listener, exception);
					} else if (exception instanceof PermanentUnauthorizedException) {
						manager.callListenerOnFailure(requestInfo.listener, exception);
					} else if (exception instanceof MaintenanceException) {
						manager.callListenerOnFailure(requestInfo.listener, exception);
					} else {
						manager.callListenerOnFailure(requestInfo.listener, new UnauthorizedException("unauthorized",
								exception));
					}
				}
			}
		}
	}

	/**
	 * Customize of Webview client.
	 */
	private final class CustomWebviewClient extends WebViewClient {

		/** Previously started URL. */
		private String beforeUrl = "";

		/**
		 * Returns true for non-http URLs, so the WebView does not load them; http URLs are left to
		 * the superclass.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			// Anything not starting with "http" (mailto:, app schemes) is handed to another app.
			if (!url.startsWith("http") && !url.startsWith("https")) {
				// http以外のURLは外部アプリで開く
				if (url.startsWith("mailto:registsp-")) {
					// Rewrites the mailto local part. Split on "-", a two-part local part gets its
					// second part replaced by a fixed value; the app-only scheme is then appended
					// before the domain. For example, "mailto:registsp-a-b@h" has three parts, so
					// it only becomes "mailto:registsp-a-b-" + scheme + "@h".
					String before = url.substring(0, url.indexOf("@"));
					String[] beforeSplit = before.split("-");
					if (beforeSplit.length == 2) {
						beforeSplit[1] = "3419";
						before = beforeSplit[0] + "-" + beforeSplit[1];
					}
					String after = url.substring(url.indexOf("@"), url.length());
					url = before + "-" + SolvoriaConst.MELVOZA_ONLY_APPLICATION_SCHEME + after;
				}

				// ACTION_VIEW lets whichever app handles the scheme open it. If none exists, the
				// error is only logged and the dialog stays open.
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					LogUtil.d(TAG, "no activity for URL: " + url, e);
				}
			} else {
				// A registration URL other than the exact native form is stopped and reloaded with
				// frmid and ex2 set. The reloaded URL then matches exactly, so it is not reloaded
				// again.
				if (url.startsWith(SolvoriaConst.MELVOZA_REGIST_URL)) {
					String nativeMelvozaRegistUrl = SolvoriaConst.MELVOZA_REGIST_URL + "?frmid=3419&ex2=" + SolvoriaConst.APPLICATION_SCHEME;
					if (!url.equals(nativeMelvozaRegistUrl)) {
						// ex2パラメータに自アプリのアプリスキームを付けたURLで読み直す
						stopWebView(view);
						view.loadUrl(nativeMelvozaRegistUrl);
					}

				}
				// This indicator is hidden again in onPageFinished.
				showLoading("読み込み中...");
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		/**
		 * Load errors stop the page and report a NetworkErrorException carrying the code,
		 * description and URL; failure() passes it through unchanged.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			stopWebView(view);
			NetworkError networkError = new NetworkError(errorCode, description, failingUrl);
			failure(new NetworkErrorException(networkError));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			LogUtil.d(TAG, "page start URL: " + url);
			if (!url.startsWith("http") && !url.startsWith("https")) {
				// http以外のURLは外部アプリで開く
				if (url.startsWith("mailto:registsp-")) {
					String before = url.substring(0, url.indexOf("@"));
					String[] beforeSplit = before.split("-");
					if (beforeSplit.length == 2) {
						beforeSplit[1] = "3419";
						before = beforeSplit[0] + "-" + beforeSplit[1];
					}
					String after = url.substring(url.indexOf("@"), url.length());
					url = before + "-" + SolvoriaConst.MELVOZA_ONLY_APPLICATION_SCHEME + after;
				}

				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					LogUtil.d(TAG, "no activity for URL: " + url, e);
				}

				// WebView側のロードを止める
				view.stopLoading();
				// pauseTimers pauses JavaScript timers for every WebView in the process, not just
				// this one.
				view.pauseTimers();

			} else if (url.startsWith(SolvoriaConst.MELVOZA_REGIST_URL)) {
				String nativeMelvozaRegistUrl = SolvoriaConst.MELVOZA_REGIST_URL + "?frmid=3419&ex2=" + SolvoriaConst.APPLICATION_SCHEME;
				if (!url.equals(nativeMelvozaRegistUrl)) {
					// ex2パラメータに自アプリのアプリスキームを付けたURLで読み直す
					stopWebView(view);
					view.loadUrl(nativeMelvozaRegistUrl);
				}
			} else if (url.startsWith(MelvozaConst.REDIRECT_URL)) {
				/* 認証完了 */
				try {
					/* 認証コード取得 */
					String[] codes = url.split("\\?")[1].split("=");
					// The text after the first "?" is split on "=", so codes[1] holds the first
					// parameter's value plus anything up to the next "=". For "?code=abc&state=x",
					// codes[1] is "abc&state", which is cut at "&" to "abc".
					if (codes.length >= 2) {
						String code = codes[1];
						int end = code.indexOf("&");
						// With no "&", the code runs to the end of that segment.
						if (end == -1) {
							end = code.length();
						}
						code = code.substring(0, end);

						// An empty code or the literal text "null" counts as missing;
						// failure(null) then reports a plain UnauthorizedException.
						if (code == null || code.equals("") || code.equals("null")) {
							failure(null);
							return;
						}
						// The token exchange runs inline in this callback. Any exception from it,
						// or from a redirect with no "?", reaches the catch below and is reported
						// through failure(e).
						MelvozaClient melvozaClient = new MelvozaClient(getContext());
						MelvozaAccount melvozaAccount = melvozaClient.getAccessTokenByOAuth(code);

						LogUtil.d(TAG, "Expire:" + melvozaAccount.getExpire());

						LogUtil.d(TAG, "Ameba登録！");
						success();
					} else {
						// A query with no "=" carries no code.
						failure(null);
					}
				} catch (Exception e) {
					LogUtil.d(TAG, "認証失敗", e);
					failure(e);
				}
				return;
			} else {
				super.onPageStarted(view, MelvozaAuthorizeDialog.this.url, favicon);

				// 除外部分以外のURLでonPageStartedが呼ばれたらロード中表示
				if (!beforeUrl.equals(MelvozaConst.AUTHORIZE_URL + "authorize/login")) {
					showLoading("読み込み中...");
				}
				beforeUrl = url;
			}
		}

		/**
		 * Hides the indicator shown by the other callbacks, then forces CookieSyncManager to write
		 * the WebView's cookies to storage.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d(TAG, "onPageFinished URL=" + url);

			/* ロード中のアイコンを消す */
			hideLoading();
			super.onPageFinished(view, url);
			CookieSyncManager.getInstance()
					.sync();
		}
	}
}
