/*
 * Shows a web page in a dialog where the user picks a coin item, and reports the outcome to a
 * callback id. The start URL, the callback id and an optional custom layout travel in the fragment
 * arguments. onCreateWebDialog builds the dialog from those arguments, and onActivityCreated
 * exposes JsHandler to page script. Page script either starts a purchase through the current
 * IABilling session's logic or closes the dialog. Cancelling, WebView errors and failed show calls
 * all go through notifyFailure, which reports to the callback, dismisses the dialog and tells the
 * adapter.
 */
package com.solvoria.android.sdk.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.SolvoriaAdapter;
import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;
import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.purchase.exception.PurchaseException;

public class PurchaseDialogFragment extends AbstractWebDialogFragment implements WebDialog.OnShouldOverrideUrlLoadingListener, WebDialog.OnPageStartedListener, WebDialog.OnReceivedErrorListener {

	public static final String TAG = PurchaseDialogFragment.class.getSimpleName();
	static String BUNDLE_KEY_CUSTOM_DIALOG = "custom_dialog";
	static String BUNDLE_KEY_START_URL = "start_url";
	static String BUNDLE_KEY_CALLBACK_ID = "callback_id";

	/**
	 * Set by stopLoading and cleared by loadUrl. While it is set, shouldOverrideUrlLoading returns
	 * true, so the WebView follows no further navigation.
	 */
	boolean mIsStopLoading = false;

	/**
	 * customDialog may be null, in which case onCreateWebDialog falls back to the default dialog
	 * layout.
	 */
	static PurchaseDialogFragment newInstance(String startUrl, long callbackId, CustomWebDialog customDialog) {
		PurchaseDialogFragment f = new PurchaseDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_START_URL, startUrl);
		args.putLong(BUNDLE_KEY_CALLBACK_ID, callbackId);
		args.putParcelable(BUNDLE_KEY_CUSTOM_DIALOG, customDialog);
		f.setArguments(args);
		return f;
	}

	@Override
	public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
		WebDialog dialog;
		Bundle bundle = getArguments();
		CustomWebDialog customDialog = (CustomWebDialog) bundle.getParcelable(BUNDLE_KEY_CUSTOM_DIALOG);

		// A custom layout supplies its own WebView, progress view and cancel button ids, and its
		// cancel button behaves exactly like the back key.
		if (null != customDialog) {
			String url = bundle.getString(BUNDLE_KEY_START_URL);
			dialog = new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
					.setSavedInstanceState(savedInstanceState)
					.setOnShouldOverrideUrlLoadingListener(this)
					.setOnPageStartedListener(this)
					.setOnReceivedErrorListener(this)
					.setUrl(url)
					.setLayoutResource(customDialog.getLayoutResId(), customDialog.getWebViewId())
					.setProgressLayoutId(customDialog.getProgressLayoutId())
					.setCancelButton(customDialog.getCancelButtonId(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onPressedBackKey();
						}
					})
					.create();
		} else {

			dialog = createWebDialog(savedInstanceState);
		}

		return dialog;
	}

	private WebDialog createWebDialog(Bundle savedInstanceState) {
		String url = getArguments().getString(BUNDLE_KEY_START_URL);
		WebDialog dialog = new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
				.setSavedInstanceState(savedInstanceState).setOnShouldOverrideUrlLoadingListener(this)
				.setOnPageStartedListener(this)
				.setOnReceivedErrorListener(this).setUrl(url).create();
		return dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AmLog.d(TAG, "shouldOverrideUrlLoading url:" + url);
		if (mIsStopLoading) {
			AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AmLog.d(TAG, "onPageStarted url:" + url);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WebView webView = getWebView();
		// Page script reaches the JsHandler methods under the name "android", and it can only do
		// so once this handler is registered on the WebView.
		webView.addJavascriptInterface(new JsHandler(), "android");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AmLog.d(TAG, "onDismiss");
		super.onDismiss(dialog);
		// No active billing session means there is nothing to notify, so the
		// UninitializedException is ignored.
		try {
			IABilling.getCurrentSession().getLogic().notifyDialogDismiss();
		} catch (UninitializedException e) {
			// 未初期化の場合は何もしない
		}
		Activity activity = getActivity();
		// The host activity is finished only when it is a SolvoriaPurchaseActivity that is not
		// already finishing, so closing the dialog also closes the purchase screen.
		if (activity != null && (activity instanceof SolvoriaPurchaseActivity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPressedBackKey() {
		// Code 8002 marks a cancel by the user; the dialog is dismissed before the failure is
		// reported.
		dismissAllowingStateLoss();
		notifyFailure(new PurchaseException(8002, "Purchase is cancelled by user operation."));
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns -1 when super.show throws IllegalStateException; the caller is sent a failure
		// instead of receiving the exception.
		int result = -1;
		try {
			result = super.show(transaction, tag);
		} catch (IllegalStateException e) {
			notifyFailure(new SolvoriaException("PurchaseDialogFragment can't show.", e));
		}
		return result;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			notifyFailure(new SolvoriaException("PurchaseDialogFragment can't show.", e));
		}
	}

	@Override
	public void loadUrl(String url) {
		// Clearing the flag first lets the new page and its navigations load.
		mIsStopLoading = false;
		super.loadUrl(url);
	}

	@Override
	public void stopLoading() {
		mIsStopLoading = true;
		super.stopLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		notifyFailure(new WebViewErrorException(errorCode, description, failingUrl));
	}

	@Override
	public void onReceivedHttpAuthError(WebView view, HttpAuthHandler handler, String host, String realm) {
		// An HTTP auth challenge is reported as error 401, with the host standing in as the
		// failing URL.
		notifyFailure(new WebViewErrorException(401, "Authorization Required. host:" + host + ", realm:" + realm, host));
	}

	void notifySuccess() {
		// The callback id is the long that newInstance stored in the arguments.
		long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
		AmLog.d(TAG, "notifySuccess :" + callbackId);
		SolvoriaAdapter.getInstance().notifyCallbackSuccess(callbackId, null);
		// The fragment is dismissed only when it is shown as a dialog, but the adapter hears about
		// the dismissal in either case.
		if (getShowsDialog()) {
			dismissAllowingStateLoss();
		}
		SolvoriaAdapter.getInstance().notifyDialogDismiss();
	}

	void notifyFailure(SolvoriaException exception) {
		long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
		SolvoriaAdapter.getInstance().notifyCallbackFailure(callbackId, exception);
		AmLog.d(TAG, "notifyFailure :" + callbackId, exception);
		if (getShowsDialog()) {
			dismissAllowingStateLoss();
		}
		SolvoriaAdapter.getInstance().notifyDialogDismiss();
	}

	public void purchaseCoinClicked(String itemId) {

		AmLog.d(TAG, "Purchase coin button clicked. itemId:" + itemId);
		// The boxed Long put in by putLong is cast back to Long. The item id and callback id are
		// then handed to the session logic, which runs the purchase flow.
		IABilling.getCurrentSession().getLogic().onCoinClicked(getActivity(), itemId, (Long) getArguments().get(BUNDLE_KEY_CALLBACK_ID));
	}

	class JsHandler {

		@JavascriptInterface
		public void purchase(String itemId) {
			purchaseCoinClicked(itemId);
		}

		@JavascriptInterface
		public void purchaseClose() {
			// Any exception thrown while closing is caught and only logged.
			try {
				if (getShowsDialog()) {
					dismissAllowingStateLoss();
					Activity activity = getActivity();
					if (activity != null && (activity instanceof SolvoriaPurchaseActivity) && !activity.isFinishing()) {
						activity.finish();
					}
				}
				SolvoriaAdapter.getInstance().notifyDialogDismiss();
			} catch (Exception e) {
				AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
			}
		}

	}

	public static PurchaseDialogFragment showPurchaseDialog(android.support.v4.app.FragmentManager fm, String startUrl, long callbackId, CustomWebDialog customDialog) {
		// If a fragment with TAG is already attached, it is returned as it is, and the given URL,
		// callback id and custom dialog are ignored.
		Fragment f = fm.findFragmentByTag(TAG);
		if (null != f) {
			f = (PurchaseDialogFragment) f;
		} else {
			PurchaseDialogFragment d = newInstance(startUrl, callbackId, customDialog);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(d, TAG);
			// commitAllowingStateLoss lets the add go through even after the activity state is
			// saved, though the change can be lost if that state is later restored.
			ft.commitAllowingStateLoss();
			f = d;
		}
		return (PurchaseDialogFragment) f;
	}

	public static void dismissPurchaseDialog(android.support.v4.app.FragmentManager fm) {
		// The transaction is committed even when no fragment is found, and in that case it changes
		// nothing.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = fm.findFragmentByTag(TAG);
		if (null != f) {
			ft.remove(f);
		}
		ft.commitAllowingStateLoss();
	}
}
