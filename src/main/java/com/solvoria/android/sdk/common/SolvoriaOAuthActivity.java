/*
 * Hosts the login, connect and logout dialogs in a short-lived activity. Each static starter packs
 * an operation code, a callback id and its own extras into the Intent. onCreate reads them back
 * and calls the matching AuthorizationController show method with this activity's fragment
 * manager. Dialogs close the activity through finishIfNeed, and onDestroy then reports a failure
 * for the callback id to Solvoria, unless the destroy comes from an orientation change.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.HashMap;

/**
 * Amebameログインに使用するActivity<br>
 * Amebameログインに必要な情報（providerなど）を操作し、 ダイアログの表示など、OAuthに関する操作を行う
 */
@SuppressLint("Registered")
public class SolvoriaOAuthActivity extends FragmentActivity {
	private static final String TAG = SolvoriaOAuthActivity.class.getSimpleName();
	/**
	 * Extra keys shared by the starters, onCreate and onDestroy; changing a key on one side leaves
	 * the other side reading defaults.
	 */
	private static String BUNDLE_KEY_CALLBACK_ID = "callback_id";
	private static String BUNDLE_KEY_OPERATION = "operation";
	private static String BUNDLE_KEY_CUSTOM_DIALOG = "custom_dialog";
	private static String BUNDLE_KEY_PROVIDER = "provider";
	private static String BUNDLE_KEY_IS_ALL_LOGOUT = "all_logout";
	private static String BUNDLE_KEY_OPTION_PARAMS = "option_params";
	private static String BUNDLE_KEY_IS_LOGOUT = "is_logout";
	private static String BUNDLE_KEY_DISNABLE_SSO = "disnable_sso";

	/**
	 * Operation codes stored in the Intent. A missing operation reads back as 0, which matches
	 * none of them and lands in the default branch.
	 */
	private static final int OPERATION_LOGIN = 1;
	private static final int OPERATION_ADD_CONNECT = 3;
	private static final int OPERATION_LOGOUT = 4;

	/**
	 * Set from the extras in onCreate and read by finishIfNeed. Only startActivityForLogin stores
	 * this extra, so for the other operations it is false.
	 */
	private boolean mIsLogout;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = this.getIntent().getExtras();
		// With no extras the activity finishes without notifying any callback, and onDestroy skips
		// its report for the same reason.
		if (bundle == null) {
			AmLog.d(TAG, "bundle is null");
			finish();
		} else {
			final int operation = bundle.getInt(BUNDLE_KEY_OPERATION);
			final long callbackId = bundle.getLong(BUNDLE_KEY_CALLBACK_ID);
			final int provider = bundle.getInt(BUNDLE_KEY_PROVIDER);
			// customDialog and optionParams are null when the starter did not put them (logout
			// omits the dialog, connect omits the params), and they are passed on as null.
			final CustomWebDialog customDialog =
					bundle.getParcelable(BUNDLE_KEY_CUSTOM_DIALOG);
			@SuppressWarnings("unchecked")
			final HashMap<String, String> optionParams =
					(HashMap<String, String>) bundle
							.getSerializable(BUNDLE_KEY_OPTION_PARAMS);
			mIsLogout = bundle.getBoolean(BUNDLE_KEY_IS_LOGOUT, false);
			final boolean disableSso =
					bundle.getBoolean(BUNDLE_KEY_DISNABLE_SSO, false);
			final Solvoria solvoria = Solvoria.getInstance();
			final AuthorizationController oAuthLogic = solvoria.getOAuthLogic();
			switch (operation) {
			case OPERATION_LOGIN:
				oAuthLogic.showLoginDialog(solvoria, provider,
						getSupportFragmentManager(), callbackId, customDialog,
						optionParams, mIsLogout, disableSso);
				break;
			case OPERATION_ADD_CONNECT:
				oAuthLogic.showConnectDialog(solvoria, provider,
						getSupportFragmentManager(), callbackId, customDialog);
				break;
			case OPERATION_LOGOUT:
				final boolean isAllLogout = bundle
						.getBoolean(BUNDLE_KEY_IS_ALL_LOGOUT, false);
				oAuthLogic.showRegisterDialog(solvoria, isAllLogout,
						getSupportFragmentManager(), callbackId);
				break;
			default:
				// Dismissal is notified before the failure, in the same order that onDestroy uses.
				Solvoria.getInstance().notifyDialogDismiss();
				Solvoria.getInstance()
						.notifyCallbackFailure(
								callbackId,
								new UnauthorizedException(
										"SolvoriaOAuthActivity has no operation."));
				break;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		AmLog.d(TAG, "onNewIntent : %s", intent);

		// The incoming Intent is handed to Solvoria as is; the operation switch in onCreate does
		// not run again for it.
		Solvoria.onNewIntent(this, intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		AmLog.d(TAG, "onPause");
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		AmLog.d(TAG, "onDestory");

		// 画面回転による再生成でなければ、コールバックに失敗を通知する
		final int flg = getChangingConfigurations();
		// getChangingConfigurations() returns a bitmask of the changes behind this destroy, and
		// only the orientation bit suppresses the report. For example, a destroy caused by
		// finish() gives 0, and 0 & CONFIG_ORIENTATION is 0, so the failure is sent; this includes
		// finishes requested through finishIfNeed.
		if ((flg & ActivityInfo.CONFIG_ORIENTATION) == 0) {
			AmLog.d(TAG, "onDestory (not CONFIG_ORIENTATION)");

			final Bundle extras = getIntent().getExtras();

			if (extras != null) {
				final long callbackId = extras
						.getLong(BUNDLE_KEY_CALLBACK_ID);
				Solvoria.getInstance().notifyDialogDismiss();
				Solvoria.getInstance().notifyCallbackFailure(
						callbackId,
						new UnauthorizedException(
								"SolvoriaOAuthActivity id dead."));
			}
		}

		super.onDestroy();
	}

	/**
	 * Dialogを消すとき、このクラスのfinishを呼んでください（ただし、ログアウト時のWebLogoutDialogFragmentの場合はfinishしない)
	 * 
	 * @param dialogFragment
	 *            dialogFragment
	 */
	public void finishIfNeed(final DialogFragment dialogFragment) {
		// Keeps the activity alive only for a WebLogoutDialogFragment when it was started as a
		// login with isLogout true. Every other case finishes, which leads to onDestroy.
		if (mIsLogout && dialogFragment instanceof WebLogoutDialogFragment) {
			return;
		}
		finish();
	}

	/**
	 * Activityを起動する
	 * 
	 * @param context
	 *            Context
	 * @param provider
	 *            ログインに指定するプロバイダ
	 * @param callbackId
	 *            コールバックを識別するID
	 * @param customDialog
	 *            カスタマイズした{@link CustomWebDialog}
	 * @param optionParams
	 *            オプションパラメータ
	 * @param isLogout
	 *            ログアウト時かどうか
	 * @param disnableSso
	 *            SSOを無効にするかどうか
	 */
	public static void startActivityForLogin(final Context context, final int provider,
			final long callbackId, final CustomWebDialog customDialog,
			final HashMap<String, String> optionParams,
			final boolean isLogout, final boolean disnableSso) {
		// Puts every extra that the login branch of onCreate reads. optionParams travels as a
		// Serializable and customDialog as a Parcelable.
		final Intent i = new Intent(context, SolvoriaOAuthActivity.class);
		i.putExtra(BUNDLE_KEY_PROVIDER, provider);
		i.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
		i.putExtra(BUNDLE_KEY_OPERATION, OPERATION_LOGIN);
		i.putExtra(BUNDLE_KEY_CUSTOM_DIALOG, customDialog);
		i.putExtra(BUNDLE_KEY_OPTION_PARAMS, optionParams);
		i.putExtra(BUNDLE_KEY_IS_LOGOUT, isLogout);
		i.putExtra(BUNDLE_KEY_DISNABLE_SSO, disnableSso);
		context.startActivity(i);
	}

	/**
	 * Activityを起動する
	 * 
	 * @param context
	 *            Context
	 * @param provider
	 *            ログインに指定するプロバイダ
	 * @param callbackId
	 *            コールバックを識別するID
	 * @param customDialog
	 *            カスタマイズした{@link CustomWebDialog}
	 */
	public static void startActivityForAddConnect(final Context context,
			final int provider, final long callbackId,
			final CustomWebDialog customDialog) {
		// Omits optionParams and both logout flags, so onCreate reads null and false for them.
		final Intent i = new Intent(context, SolvoriaOAuthActivity.class);
		i.putExtra(BUNDLE_KEY_PROVIDER, provider);
		i.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
		i.putExtra(BUNDLE_KEY_OPERATION, OPERATION_ADD_CONNECT);
		i.putExtra(BUNDLE_KEY_CUSTOM_DIALOG, customDialog);
		context.startActivity(i);
	}

	/**
	 * Activityを起動する
	 * 
	 * @param context
	 *            Context
	 * @param isAllLogout
	 *            すべてログアウトするかどうか
	 * @param callbackId
	 *            コールバックを識別するID
	 */
	public static void startActivityForLogout(final Context context,
			final boolean isAllLogout, final long callbackId) {
		final Intent i = new Intent(context, SolvoriaOAuthActivity.class);
		// Stores only the all-logout flag, the callback id and the operation. mIsLogout therefore
		// stays false, so finishIfNeed finishes for every dialog.
		i.putExtra(BUNDLE_KEY_IS_ALL_LOGOUT, isAllLogout);
		i.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
		i.putExtra(BUNDLE_KEY_OPERATION, OPERATION_LOGOUT);
		context.startActivity(i);

	}
}
