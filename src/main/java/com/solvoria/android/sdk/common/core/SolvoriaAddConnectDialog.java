/*
 * A WebView dialog built on SolvoriaOAuthDialog that adds a connection for one Provider. The
 * constructor builds the start URL from the provider value and the URL-encoded client id, and
 * builds a redirect URL on the frontend server forced to https. urlHook checks each URL the view
 * reaches: a redirect or connect-callback URL ends the flow with success or failure, depending on
 * whether an error parameter is present, and any other URL shows a loading message. success and
 * failure share the isCallListener flag, so only the first outcome reaches the listener, and both
 * sync cookies and dismiss the dialog first.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.MaintenanceException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.OperationTimeoutException;
import com.solvoria.android.sdk.common.exception.PermanentUnauthorizedException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.UriUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * WebViewでのプロセスは同じなので、こちらのクラスを参考にしてください。<br>
 * {@link SolvoriaOAuthDialog}
 */
public class SolvoriaAddConnectDialog extends SolvoriaOAuthDialog {

	private static final String TAG = SolvoriaAddConnectDialog.class.getSimpleName();
	protected Provider provider;
	protected String redirectUrl;

	public SolvoriaAddConnectDialog(Context context, Provider provider,
			SolvoriaManager manager, SolvoriaRequestListener listener) {
		super(context, null, manager, listener);
		this.visible = true;
		this.provider = provider;
		// url and redirectUrl are set only for a non-null provider; otherwise both keep the values
		// they had after the super call.
		if (provider != null) {
			try {
				// For a provider value v the result is OAUTH_SERVER_URL + "connect/add/v/" + the
				// client id encoded as a form component, so for example a space in the id becomes
				// "+".
				this.url = SolvoriaConst.OAUTH_SERVER_URL + "connect/add/" + provider.getValue() + "/" + URLEncoder.encode(SolvoriaConst.CLIENT_ID, "UTF-8");
				// replace turns every "http:" in the frontend base into "https:", so an http base
				// still yields an https callback prefix to match against.
				this.redirectUrl = SolvoriaConst.FRONTEND_SERVER_URL.replace("http:", "https:") + "oauth/melvoza/callback";
			} catch (UnsupportedEncodingException ignore) {
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first steps through WebView history and ends the flow as a user cancel only when
		// there is no page to go back to; both paths return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView != null && this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				LogUtil.d(TAG, "イベントリスナーのリクエスト失敗時の処理を呼び出します");
				this.failure(new AuthorizedCancelByUserException("Authorized cancel by user operation."));
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see com.solvoria.android.sdk.common.core.SolvoriaOAuthDialog#urlHook(android.webkit.WebView, java.lang.String)
	 */
	@Override
	protected boolean urlHook(WebView view, String url) {
		boolean ret = true;
		// The redirect URL is tested before CONNECT_CALLBACK_URL, so if one prefix starts with the
		// other, a URL matching both takes the redirect branch.
		if (url.startsWith(redirectUrl)) {
			Map<String, String> params = UriUtil.getQueryParameterWithFragment(url);
			// Any non-null error value, even an empty one, counts as failure; error_description
			// may be null and is passed on unchanged.
			if (params.get("error") != null) {
				String error = params.get("error");
				String errorDescription = params.get("error_description");
				LogUtil.d(TAG, "error=" + error + ",error_description=" + errorDescription);
				this.failure(new PermanentUnauthorizedException(error, errorDescription));
				ret = false;
			} else {
				this.success();
				ret = false;
			}
		} else if (url.startsWith(SolvoriaConst.CONNECT_CALLBACK_URL)) {
			Map<String, String> params = UriUtil.getQueryParameterWithFragment(url);
			// 開発時にはログ出力
			if (LogUtil.getLogLevel() == Log.DEBUG) {
				for (Entry<String, String> entry : params.entrySet()) {
					LogUtil.d(TAG, "key:" + entry.getKey() + " value:" + entry.getValue());
				}
			}
			if (params.get("error") != null) {
				String error = params.get("error");
				String errorDescription = params.get("error_description");
				LogUtil.d(TAG, "error=" + error + ",error_description=" + errorDescription);
				this.failure(new PermanentUnauthorizedException(error, errorDescription));
				ret = false;
			} else {
				this.success();
				ret = false;
			}
		} else {
			// ローディング表示
			showLoading("読み込み中...");
			ret = true;
		}

		return ret;
	}

	/**
	 * ログイン完了時に呼び出されます
	 */
	@Override
	protected void success() {
		// The flag is set before any other step, so a later call to either success or failure does
		// nothing.
		if (!this.isCallListener) {
			this.isCallListener = true;
			// cookieの同期をとる
			CookieUtil.sync(context);
			//ログイン状態を保つ
			manager.setLoginCancel(false);
			// A dismiss error is logged and swallowed, so the listener still learns of the
			// outcome.
			try {
				dismiss();
			} catch (Exception e) {
				LogUtil.d(TAG, "dismiss() failure", e);
			}
			// The listener receives null as its result.
			this.listener.onSuccess(null);
		}
	}

	/**
	 * ログイン失敗時に呼び出されます
	 */
	@Override
	protected void failure(Throwable e) {
		if (!this.isCallListener) {
			this.isCallListener = true;
			// cookieの同期をとる
			CookieUtil.sync(context);
			try {
				dismiss();
			} catch (Exception ex) {
				LogUtil.d(TAG, "dismiss() failure", ex);
			}
			// Unlike success, the cancel flag is set to true, and only after the dismiss attempt.
			manager.setLoginCancel(true);
			// A null cause is reported as UnauthorizedException("unauthorized"); the five listed
			// exception types pass through unchanged, and any other Throwable becomes the cause of
			// a new UnauthorizedException.
			if (e == null) {
				this.manager.callListenerOnFailureForAddConnect(listener, new UnauthorizedException("unauthorized"));
			} else if (e instanceof NetworkErrorException){//ネットワークエラー
				this.manager.callListenerOnFailureForAddConnect(listener, e);
			} else if (e instanceof OperationTimeoutException){//タイムアウト
				this.manager.callListenerOnFailureForAddConnect(listener, e);
			} else if (e instanceof AuthorizedCancelByUserException){//途中キャンセル
				this.manager.callListenerOnFailureForAddConnect(listener, e);
			} else if (e instanceof PermanentUnauthorizedException){//永続的な認証エラー
				this.manager.callListenerOnFailureForAddConnect(listener, e);
			} else if (e instanceof MaintenanceException) {//メンテナンス
				this.manager.callListenerOnFailureForAddConnect(listener, e);
			} else {
				this.manager.callListenerOnFailureForAddConnect(listener, new UnauthorizedException("unauthorized", e));
			}
		}
	}

}
