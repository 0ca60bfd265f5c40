/*
 * Base request listener that turns failures into a maintenance check. A BadResponseCodeException
 * with HTTP status 503 opens the maintenance dialog, and every other failure is only logged at
 * debug level. Subclasses implement the rest of SolvoriaRequestListener and may override
 * maintenanceAction to react to a 503 in another way.
 */
package com.solvoria.android.sdk.melvoza;

import android.content.Context;

import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * 【Internal】メンテナンス確認リスナー
 *
 * @param <T> レスポンスの型
 */
public abstract class MelvozaApiMaintenanceListener<T> implements SolvoriaRequestListener<T>
{
	private static final String TAG = MelvozaApiMaintenanceListener.class.getSimpleName();

	/**
	 * Used only to build the maintenance dialog, so it must be a context that is able to show a
	 * dialog.
	 */
	protected final Context context;

	public MelvozaApiMaintenanceListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onFailure(Throwable exception)
	{
		// Only a BadResponseCodeException carries a status code; any other throwable goes straight
		// to the log without a dialog.
		if (exception instanceof BadResponseCodeException) {
			int responseCode = ((BadResponseCodeException) exception).getResponseCode();

			// メンテナンス中かどうかを判定
			if (responseCode == 503) {
				maintenanceAction((BadResponseCodeException) exception);
			} else {
				LogUtil.d(TAG, "エラーが発生しました。status=" + responseCode, exception);
			}
		} else {
			LogUtil.d(TAG, "エラーが発生しました。", exception);
		}
	}

	/**
	 * メンテナンス画面を開く
	 */
	protected void maintenanceAction(BadResponseCodeException exception)
	{
		LogUtil.d(TAG, "メンテナンス画面を開きます", exception);

		// A new dialog is created and shown on each call, built from the context given to the
		// constructor.
		MelvozaApiMaintenanceDialog dialog = new MelvozaApiMaintenanceDialog(context);
		dialog.show();
	}
}
