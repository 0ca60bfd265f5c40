package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;

/**
 * SolvoriaAdapterクラスです。<br>
 * Amebameクラスの機能へアクセスするためのクラス
 *
 */
public final class SolvoriaAdapter {

	/**
	* TAG
	*/
	public static final String TAG = SolvoriaAdapter.class.getSimpleName();

	//シングルトン
	private static SolvoriaAdapter sInstance;

	//パッケージ内からのみ生成するコンストラクタ
	SolvoriaAdapter() {
	}

	/**
	 * SolvoriaAdapterクラスのインスタンスを取得する
	 * @return SolvoriaAdapterクラスのインスタンス
	 */
	public static SolvoriaAdapter getInstance() {
		// The instance is created lazily without synchronization, so two threads calling this at
		// once before the first assignment may each get a different instance.
		if (sInstance == null) {
			sInstance = new SolvoriaAdapter();
		}
		return sInstance;
	}

	/**
	 * 各種コールバックをセットします
	 * @param <T> 型T
	 * @param callback コールバック
	 * @return コールバックID
	 */
	public <T> long registCallback(final Solvoria.Callback<T> callback) {
		// Callbacks are kept by the Solvoria singleton; the returned id is the key later passed to
		// the notify and unregister methods.
		return Solvoria.getInstance().registCallback(callback);
	}

	/**
	 * コールバックの登録を解除します
	 * @param callbackId long型の値
	 */
	public void unregistCallback(final long callbackId) {
		Solvoria.getInstance().unregistCallback(callbackId);
	}

	/**
	 * コールバック成功時の通知を行う
	 * @param <T> 型T
	 * @param callbackId コールバックID
	 * @param result 結果
	 */
	public <T> void notifyCallbackSuccess(final long callbackId
		, final T result) {
		Solvoria.getInstance()
		.notifyCallbackSuccess(callbackId, result);
	}

	/**
	 * コールバック失敗時の通知を行う
	 * @param callbackId long型の値
	 * @param exception SolvoriaExceptionの結果
	 */
	public void notifyCallbackFailure(final long callbackId
		, final SolvoriaException exception) {
		Solvoria.getInstance()
		.notifyCallbackFailure(callbackId, exception);
	}

	/**
	 * ダイアログ終了の通知を行う
	 */
	public void notifyDialogDismiss() {
		Solvoria.getInstance()
		.notifyDialogDismiss();
	}

	/**
	 * OAuthLogicのインスタンスを取得する
	 * @return OAuthLogicのインスタンス
	 */
	public AuthorizationController getOAuthLogic() {
		return Solvoria.getInstance().getOAuthLogic();
	}

	/**
	 * InternalApiのインスタンスを取得する
	 * @return InternalApiのインスタンス
	 */
	public InternalApi internalApi() {
		// Delegates to a static accessor on Solvoria rather than to its instance, unlike the other
		// methods here.
		return Solvoria.internalApi();
	}

	/**
	 * 自身のユーザーIDによるGraphAPIをリクエストします
	 * @param listener 取得した結果を受け取るリスナー
	 */
	public void graphMe(final AsyncResponseListener<GraphObject> listener) {
		// The result arrives asynchronously through the listener.
		Solvoria.internalApi().graphMe(listener);
	}
}
