/*
 * Shows and drives the purchase web dialog, and the error and progress dialogs, on a
 * FragmentActivity held through a weak reference. showPurchase adds a fresh behaviorId to the
 * tracking parameters, builds the start URL, and shows a PurchaseDialogFragment on the UI thread,
 * keeping it in a field. consumeSuccessloadUrl and loadUrl later load URLs into that fragment,
 * finding it again by tag when the field is null. Each method that touches the UI first checks
 * isContextDead. destroy clears both references, so every later call sees a dead context.
 */
package com.solvoria.android.sdk.purchase;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.AbstractDialogLogic;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.SolvoriaAdapter;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.ProgressDialogFragment;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GiABのFragmentベースのロジック
 *
 */
class FragmentLogic extends AbstractDialogLogic {
	public static final String TAG = FragmentLogic.class.getSimpleName();

	/**
	 * Held weakly so this logic does not keep the activity alive. It is set to null by destroy.
	 */
	private WeakReference<FragmentActivity> mContext;
	/**
	 * Cached dialog fragment. It is looked up again by tag only while this field is null.
	 */
	private PurchaseDialogFragment mPurchaseDialogFragment;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	FragmentLogic(WeakReference<FragmentActivity> context) {
		mContext = context;
	}
	
	private FragmentActivity getContext() {
		return mContext.get();
	}
	
	void destroy() {
		AmLog.d(TAG,"Destroy.");
		mContext = null;
		mPurchaseDialogFragment = null;
	}
	
	/**
	 * Fragmentベースのpurchase Dialog起動
	 */
	void showPurchase(Solvoria solvoria, final long callbackId, final CustomWebDialog dialog, Map<String, String> trackPramas) {
		// Called on the caller's thread, before the URL is built or the dialog is posted.
		notifyDialogShow();
		
		// A null map is replaced, and a non-null map is changed in place, so the caller's map
		// gains the behaviorId entry.
		if(trackPramas == null) {
			trackPramas = new HashMap<String, String>();
		}
		// A new UUID on each call replaces any behaviorId the caller passed.
		trackPramas.put("behaviorId", UUID.randomUUID().toString());
		final String startUrl = Constants.PURCHASE_URL+ "coin/giab/selectAmount" + "?"+ UrlUtil.convertMapToQueryString(trackPramas,"UTF-8");
		// Fragment transactions must run on the UI thread, so the dialog is shown from a posted
		// Runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again inside the Runnable because the activity may finish before it
				// runs. In that case the callback is failed instead of showing the dialog.
				if(isContextDead()) {
					SolvoriaAdapter.getInstance().notifyCallbackFailure(callbackId, new SolvoriaException("Activity is dead."));
				} else {
					AmLog.d(TAG,"showPurchase startUrl :" + startUrl);
					mPurchaseDialogFragment = PurchaseDialogFragment.showPurchaseDialog(getContext().getSupportFragmentManager(),startUrl, callbackId, dialog);
				}
			}
		});
	}
	
	/**
	 * エラーアラート
	 */
	void complain(String message) {
		// The message still goes through MessageFormat, so single quotes and braces in it are
		// treated as pattern syntax.
		complain(message, new Object[]{});
	}

	void complain(String message, Object[] args) {
		try {
			// If formatting throws, for example on an unmatched brace, the raw message is kept and
			// still shown.
			message = MessageFormat.format(message, args);
		} catch (Exception e) {
			AmLog.e(TAG, "**** MessageFormat Error: " + message);
		}
		AmLog.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * 通知
	 * @param message 本文
	 */
	private void alert(String message) {
		if(! isContextDead()) {
			// The alert is shown only while the activity is alive. Otherwise the message is only
			// logged by complain.
			PurchaseAlertDialogFragment.showLoadingProgress(getContext().getSupportFragmentManager(),message);
		}
	}
	
	/**
	 * ローディング
	 */
	void showLoading() {
		if(! isContextDead()) {
			ProgressDialogFragment.showLoadingProgress(getContext().getSupportFragmentManager(), "処理中...", false);
		}
	}

	/**
	 * 表示しているローディングを消します。
	 */
	void hideLoading() {
		if(! isContextDead()) {
			ProgressDialogFragment.dismissLoadingProgress(getContext().getSupportFragmentManager());
		}
	}
	
	/**
	 * 消費成功のロードシーケンス
	 */
	void consumeSuccessloadUrl(Map<String, String> trackPramas) {
		// Returns early when there is no dialog or it is being removed, so the completion URL is
		// only loaded into a live dialog.
		mPurchaseDialogFragment = getPurchaseDialogFragmentFromTag();
		if(mPurchaseDialogFragment == null || mPurchaseDialogFragment.isRemoving()) {
			return;
		}
		String url = Constants.PURCHASE_URL + "coin/giab/completePurchase";
		// The query string is added only for a non-empty map. A null or empty map gives the bare
		// completePurchase URL.
		if(trackPramas != null && trackPramas.size() > 0) {
			String queryStr = UrlUtil.convertMapToQueryString(trackPramas,"UTF-8");
			url = Constants.PURCHASE_URL + "coin/giab/completePurchase" + "?"+ queryStr;
		}
		mPurchaseDialogFragment.loadUrl(url);
	}

	/**
	 * dialogにURLを読み込む
	 */
	void loadUrl(String url) {
		// Unlike consumeSuccessloadUrl, this does not check isRemoving.
		mPurchaseDialogFragment = getPurchaseDialogFragmentFromTag();
		if(mPurchaseDialogFragment == null) {
			return;
		}
		mPurchaseDialogFragment.loadUrl(url);
	}
	
	/**
	 * dialog fragmentを取得
	 * @return
	 */
	private PurchaseDialogFragment getPurchaseDialogFragmentFromTag() {
		if(isContextDead()) return null;
		
		// Once cached, the field is returned without a new lookup.
		if(mPurchaseDialogFragment == null) {
			FragmentManager fm = getContext().getSupportFragmentManager();
			mPurchaseDialogFragment= (PurchaseDialogFragment) fm.findFragmentByTag(PurchaseDialogFragment.TAG);
		}
		return mPurchaseDialogFragment;
	}
	
	/**
	 * Activityが破棄済み、または終了中かを返す
	 * @return
	 */
	private boolean isContextDead() {
		// mContext is tested first because destroy sets it to null, and calling getContext() then
		// would throw.
		return mContext == null || getContext() == null || getContext().isFinishing();
	}
}
