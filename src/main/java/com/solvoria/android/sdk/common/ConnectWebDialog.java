/*
 * Login dialog fragment that shows a WebView, rewrites registration URLs and hands non-http
 * schemes to other apps. It finishes when an OAuth or CONNECT callback URL starts loading.
 * newInstance packs the start URL, the callback ID and an optional CustomWebDialog into the
 * arguments. onCreateWebDialog reads them back and builds either a custom-layout dialog or the
 * default one from createWebDialog. The fragment is its own URL-loading and page-started listener,
 * so both callbacks see navigations. A callback URL is parsed and checked with validateError, and
 * only then reported through notifySuccess.
 */
package com.solvoria.android.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlParamUtil;

import java.util.Map;

/**
 * CONNECTログイン用のWebDialog
 *
 */
public class ConnectWebDialog extends AbstractOAuthDialogFragment {

	/**
	 * タグ
	 */
	public static final String TAG = ConnectWebDialog.class.getSimpleName();

	/**
	 * カスタムWebDialogのキー
	 */
	protected static String CUSTOM_DIALOG_KEY = "custom_dialog";

	// // フラグメントのインスタンスの作成 //

	/**
	 * fragment の新しいインスタンスを生成します
	 *
	 * @param startUrl 開始URL
	 * @param callbackId コールバックID
	 * @param customWebDialog  カスタムWebDialog
	 * @return 作成された ConnectWebDialog フラグメント
	 */
	static ConnectWebDialog newInstance(String startUrl, long callbackId, CustomWebDialog customWebDialog) {

		ConnectWebDialog fragment = new ConnectWebDialog();

		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_START_URL, startUrl);
		bundle.putLong(BUNDLE_KEY_CALLBACK_ID, callbackId);
		// A null customWebDialog is stored as null, which selects the default dialog in
		// onCreateWebDialog.
		bundle.putParcelable(CUSTOM_DIALOG_KEY, customWebDialog);
		fragment.setArguments(bundle);

		return fragment;
	}

	// // WebDialog の生成 //

	/**
	 * WebDialogの生成
	 *
	 * {@inheritDoc} 生成したWebDialogを返します
	 */
	@Override
	public WebDialog onCreateWebDialog(Bundle savedInstanceState) {

		// カスタムWebDialogの設定があれば適用

		Bundle args = getArguments();
		// Relies on the arguments set by newInstance; without setArguments, getArguments returns
		// null.
		CustomWebDialog customWebDialog = args.getParcelable(CUSTOM_DIALOG_KEY);

		String startUrl = args.getString(BUNDLE_KEY_START_URL);
		WebDialog webDailog;

		// The layout, WebView, progress and cancel-button IDs all come from the CustomWebDialog,
		// and the cancel button gets a CustomDialogCancelListener bound to this fragment.
		if (customWebDialog != null) {
			// 独自のViewが設定されてある場合
			webDailog = new WebDialog.Builder(getActivity(), Solvoria.getUserAgentInternal())
					.setSavedInstanceState(savedInstanceState)
					.setOnShouldOverrideUrlLoadingListener(this)
					.setOnPageStartedListener(this)
					.setOnReceivedErrorListener(this)
					.setUrl(startUrl)
					.setLayoutResource(customWebDialog.getLayoutResId(), customWebDialog.getWebViewId())
					.setProgressLayoutId(customWebDialog.getProgressLayoutId())
					.setCancelButton(customWebDialog.getCancelButtonId(), new CustomDialogCancelListener(this))
					.create();
		} else {
			webDailog = createWebDialog(startUrl, savedInstanceState);
		}

		return webDailog;
	}

	// // リスナーコールバックメソッド //

	/**
	 * 新しいURLがあるウィンドウにロードされようとしているとき、システムから呼び出されます。
	 *
	 * {@inheritDoc} http,https以外のURLはインテントで処理する
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AmLog.d(TAG, "shouldOverrideUrlLoading url:" + url);

		// Once loading has been stopped, a navigation is swallowed: true is still returned, so
		// nothing loads.
		if (mIsStopLoading) {
			AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
		} else if (url.startsWith("http") || url.startsWith("https")) {
			// Registration URLs are swapped for buildRegistUrl, and other URLs are loaded
			// explicitly into the same view, because returning true cancels the WebView's own
			// load.
			if (UrlBuilder.isRegistUrl(url)) {
				view.loadUrl(UrlBuilder.buildRegistUrl());
			} else {
				view.loadUrl(url);
			}
		} else {
			// http,https以外の場合はLOADを中断し、インテントで処理を行う
			String nextUrl = url;
			if (UrlBuilder.isMailtoRegistUrl(url)) {
				nextUrl = UrlBuilder.convertMailtoRegistUrl(url);
			}
			try {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(nextUrl)));
			} catch (ActivityNotFoundException e) {
				AmLog.d(TAG, "no activity found for url:" + nextUrl);
			}
		}

		// Every branch returns true, so the WebView never loads a URL on its own from this method.
		return true;
	}

	/**
	 * ページ読み込み開始時に呼ばれる。 {@inheritDoc}
	 */
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		AmLog.d(TAG, "onPageStarted url : %s", url);

		if (url.startsWith("http") || url.startsWith("https")) {
			if (UrlBuilder.isRegistUrl(url)) {
				AmLog.d(TAG, "isMelvozaRegistUrl");

				String nextUrl = UrlBuilder.buildRegistUrl();

				// Comparing with the rewritten URL keeps this from looping: when loading nextUrl
				// starts this callback again, the two URLs match and the page is left to load.
				if (!nextUrl.equals(url)) {
					webView.stopLoading();
					webView.loadUrl(nextUrl);
				}
			} else {
				// OAuthコールバックURLの場合
				if (UrlBuilder.isOAuthCallbackUrl(url)) {
					// Stopping first keeps the WebView from fetching the callback page; when
					// validateError returns true, notifySuccess is skipped.
					stopLoading();

					Map<String, String> params = UrlParamUtil.parseAllParams(url);
					boolean error = validateError(params);
					if (error) {
						return;
					}

					notifySuccess();
				}

				// CONNECTコールバックURLの場合
				if (UrlBuilder.isConnectCallbackUrl(url)) {
					// Handled the same way as the OAuth callback: stop, parse the parameters,
					// return on error, otherwise notify success.
					stopLoading();

					Map<String, String> params = UrlParamUtil.parseAllParams(url);
					boolean error = validateError(params);
					if (error) {
						return;
					}

					notifySuccess();
				}
			}
		} else {
			// http,https以外の場合はLOADを中断し、インテントで処理を行う
			webView.stopLoading();
			// Non-http schemes are stopped and opened through ACTION_VIEW, with mailto
			// registration links converted first, as in shouldOverrideUrlLoading.
			String nextUrl = url;
			if (UrlBuilder.isMailtoRegistUrl(url)) {
				nextUrl = UrlBuilder.convertMailtoRegistUrl(url);
			}

			try {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(nextUrl)));
			} catch (ActivityNotFoundException e) {
				AmLog.d(TAG, "no activity found for url:" + nextUrl);
			}
		}
	}

}
