/*
 * Shows a WebDialog that opens the maintenance page URL from MelvozaConst. Its own WebViewClient
 * keeps every link inside the dialog's web view and shows a loading indicator while a page loads.
 * On a load error it closes both the indicator and the dialog. The back key first walks the web
 * view's history and closes the dialog once no history is left.
 */
package com.solvoria.android.sdk.melvoza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.LogUtil;

/**
 * メンテナンスダイアログ
 *
 */
class MelvozaApiMaintenanceDialog extends WebDialog
{
	private static final String TAG = MelvozaApiMaintenanceDialog.class.getSimpleName();

	private static final String MAINTENANCE_URL = MelvozaConst.MAINTENANCE_URL;

	public MelvozaApiMaintenanceDialog(Context context)
	{
		super(context, MAINTENANCE_URL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected WebViewClient getWebViewClient()
	{
		// Supplies the client below, so page loads drive the loading indicator and a load error
		// closes the dialog.
		return new CustomWebviewClient();
	}

	private final class CustomWebviewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// Returning false lets the WebView load the link itself, so navigation stays inside
			// this dialog instead of handing the URL to another app.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			// 読込中ダイアログを閉じる
			hideLoading();

			//メンテダイアログを閉じる
			dismiss();
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon)
		{
			super.onPageStarted(webView, url, favicon);
			LogUtil.d(TAG, "page start URL: " + url);

			//読込中ダイアログの表示
			showLoading("読み込み中...");
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			LogUtil.d(TAG, "onPageFinished URL=" + url);

			//読込中ダイアログを閉じる
			hideLoading();
			super.onPageFinished(webView, url);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Stays false for the back key even though that key is acted on, so only other keys report
		// the superclass's result.
		boolean handled = false;

		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			} else {
				// ブラウザの履歴がない場合はダイアログを閉じる
				dismiss();
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}
}
