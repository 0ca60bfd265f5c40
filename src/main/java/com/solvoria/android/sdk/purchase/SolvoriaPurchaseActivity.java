/*
 * Activity that hosts the purchase flow. onCreate reads a callback id and tracking parameters from
 * its extras and hands itself to the current session's PurchaseLogic. Activity results go to
 * IABilling when a session exists. onDestroy reports a failure to the callback unless the activity
 * is being recreated for an orientation change. It then clears the logic's async flag and
 * dismisses its dialog.
 */
package com.solvoria.android.sdk.purchase;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solvoria.android.sdk.common.SolvoriaAdapter;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.HashMap;

/**
 * GIABを利用するためのActivity
 *
 */
public class SolvoriaPurchaseActivity extends FragmentActivity {
	private final static String TAG = SolvoriaPurchaseActivity.class.getSimpleName();
	public static String BUNDLE_KEY_CALLBACK_ID = "callback_id";
	public static String BUNDLE_KEY_TRACK_PARAMS = "track_params";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// bundleがないと動かないのでfinish
			finish();
		} else {
			// getLong returns 0 when the extra is missing.
			long callbackId = bundle.getLong(BUNDLE_KEY_CALLBACK_ID);
			@SuppressWarnings("unchecked")
			HashMap<String, String> trackParams = (HashMap<String, String>) bundle.getSerializable(BUNDLE_KEY_TRACK_PARAMS);
			// Throws UninitializedException if IABilling.create has not run. trackParams is null
			// when that extra is absent.
			IABilling.getCurrentSession().getLogic().purchaseFlowFromInternalActivity(SolvoriaPurchaseActivity.this, callbackId, trackParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AmLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!IABilling.isCreate()) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            // super.onActivityResult runs on every branch. Only the log line shows whether the
            // billing logic handled the result.
            if (!IABilling.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                AmLog.d(TAG, "onActivityResult handled by IABUtil.");
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 画面回転以外で破棄された場合はコールバックに失敗を通知する
		if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == 0) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				long callbackId = bundle.getLong(BUNDLE_KEY_CALLBACK_ID);
				AmLog.d(TAG, "Activity onDestroy callbackId:" + callbackId);
				SolvoriaAdapter.getInstance().notifyCallbackFailure(callbackId, new SolvoriaException("Activity is dead."));
			}
		}
		// The UninitializedException is swallowed because the session may already be destroyed
		// when the activity goes away.
		try {
			IABilling.getCurrentSession().getLogic().flagEndAsync();
			IABilling.getCurrentSession().getLogic().notifyDialogDismiss();
		} catch (UninitializedException e) {}
	}
}
