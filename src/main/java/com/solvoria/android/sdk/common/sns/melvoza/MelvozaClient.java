/*
 * Gives application code access to the saved OAuth token: read it, delete it, check its validity,
 * open the authorize dialog, or exchange a code for a token. Every method builds a fresh
 * MelvozaOAuthManager on the context passed to the constructor, so this object holds nothing but
 * that context.
 */
package com.solvoria.android.sdk.common.sns.melvoza;

import android.content.Context;

import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.exception.AuthorizedConflictException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;

/**
 * 保存済みのAmebaのOAuthトークンを扱うクラス
 * 
 */
public class MelvozaClient {

	/**
	 * Wraps the saved Melvoza OAuth token; each call creates a new MelvozaOAuthManager on the stored
	 * context.
	 */
	private final String TAG = MelvozaClient.class.getSimpleName();

	/**
	 * Every manager is built on this context; showOAuthDialog uses its own context parameter only
	 * to display the dialog.
	 */
	private Context context = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 */
	public MelvozaClient(Context context) {
		this.context = context;
	}

	/**
	 * 保存済みのAmebaAccountを取得する.
	 * 
	 * @return MelvozaAccount
	 */
	public MelvozaAccount getSavedAccount() {
		MelvozaOAuthManager melvoza = new MelvozaOAuthManager(this.context);
		SolvoriaOAuthToken melvozaOAuthToken = melvoza.getOAuthToken();
		// Returns null when no token is saved; otherwise it copies the access token, refresh token
		// and expiry into a new MelvozaAccount.
		return melvozaOAuthToken == null ? null : new MelvozaAccount(melvozaOAuthToken.getAccessToken(),
				melvozaOAuthToken.getRefreshToken(), melvozaOAuthToken.getExpire());
	}

	/**
	 * 保存済みのAmebaAccountを削除する.
	 */
	public void removeSavedAccount() {
		MelvozaOAuthManager melvoza = new MelvozaOAuthManager(this.context);
		melvoza.deleteOAuthToken();
	}

	/**
	 * MelvozaOAuthTokenが有効かどうかを判定します
	 * 
	 * @return true：有効 / false：無効
	 */
	public boolean isAvailableOAuthToken() {
		MelvozaOAuthManager manager = new MelvozaOAuthManager(this.context);
		return manager.isAvailableOAuthToken();
	}

	/**
	 * アカウントを取得するダイアログを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param listener
	 *            リスナー
	 */
	public void showOAuthDialog(Context context, final SolvoriaRequestListener<Void> listener) {
		// The listener constructor leaves requestID at -1, so the dialog's outcome goes to this
		// listener.
		MelvozaAuthorizeDialog dialog = new MelvozaAuthorizeDialog(context, new MelvozaOAuthManager(this.context), listener);
		try {
			dialog.show();
		} catch (AuthorizedConflictException e) {
			// A conflict from show() reaches the listener unchanged; any other exception replaces
			// the original with a plain UnauthorizedException.
			listener.onFailure(e);
		} catch (Exception e) {
			// 表示時にエラーが起こる場合は再ログインとみなす
			listener.onFailure(new UnauthorizedException("unauthorized"));
		}
	}

	/**
	 * 認証コードを使用して認証トークン（AccessToken）を取得する
	 * 
	 * @param code
	 * @return MelvozaAccount
	 * @throws Exception
	 */
	protected MelvozaAccount getAccessTokenByOAuth(String code) throws Exception {
		MelvozaOAuthManager manager = new MelvozaOAuthManager(this.context);
		// The code must be exchanged before getOAuthToken so that the account reflects the token
		// just obtained. Exceptions propagate to the caller; the dialog maps them through
		// failure().
		manager.setOAuthTokenByCode(code);
		final SolvoriaOAuthToken oAuthToken = manager.getOAuthToken();
		return new MelvozaAccount(oAuthToken.getAccessToken(), oAuthToken.getRefreshToken(), oAuthToken.getExpire());
	}
}
