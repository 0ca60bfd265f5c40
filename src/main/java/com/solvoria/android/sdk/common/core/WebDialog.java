/*
 * Shows a URL in a full-screen translucent dialog built around a WebView, with a fading loading
 * overlay and an optional footer bar. onCreate builds the view tree, then setUpWebView configures
 * the WebView, installs CustomWebviewClient and starts the load. Page start and finish toggle the
 * overlay, while a URL override or a load error dismisses the dialog. Footer drawables, display
 * metrics and the computed user agent are static and shared by every instance, so
 * setFooterResource must run before onCreate. success and failure share one flag, so the listener
 * hears only one outcome.
 */
package com.solvoria.android.sdk.common.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

public class WebDialog extends Dialog {
	private static final String TAG = WebDialog.class.getSimpleName();

	protected String url;
	protected WebView webView;
	protected LinearLayout progressLinearLayout;
	protected LinearLayout baseLayout;
	protected ProgressBar progressBar;
	protected TextView progressText;
	/**
	 * Refreshed from the system display in each onCreate. convertSize reads it, so convertSize
	 * cannot be used before the first onCreate.
	 */
	protected static DisplayMetrics metrics;
	protected static final int FP = LayoutParams.FILL_PARENT;
	protected static final int WC = LayoutParams.WRAP_CONTENT;
	/**
	 * Built once from defaultUserAgent and SolvoriaConst.USER_AGENT, then reused by every later
	 * dialog. A change to that constant after the first setUpWebView has no effect.
	 */
	protected static String userAgent;
	protected static String defaultUserAgent;

	/**
	 * The footer is built only when this is true and all three static footer drawables differ from
	 * -1. It must be set before onCreate.
	 */
	protected boolean cancelHeaderFlg = false;
	protected static int cancelFooterBackGroundDrawable = -1;
	protected static int cancelFooterCloseBtnDrawable = -1;
	protected static int cancelFooterMenuBtnDrawable = -1;
	protected RelativeLayout cancelFooterRelativeLayout = null;
	protected ImageButton cancelButton = null;

	/** イベントの多重発火防止 */
	protected boolean isCallListener = false;

	/** ローディングのリソースID */
	public static int loadingResId = -1;

	public WebDialog(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.url = url;
	}

	/**
	 * Adds provider_id and, when HOME_APP is on, an frm_id chosen by provider, each joined with
	 * "&", so url is expected to already carry a query string. A null url or provider leaves url
	 * as given. A provider other than the six listed gets only provider_id.
	 */
	public WebDialog(Context context, String url, Provider provider) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		if (url != null && provider != null) {
			url = url + "&provider_id=" + provider.getValue();
			if (SolvoriaConst.HOME_APP) {
				if (provider.compareTo(Provider.MELVOZA) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-home_r.amm-login";
				} else if (provider.compareTo(Provider.FACEBOOK) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-connect_r.amm-fb";
				} else if (provider.compareTo(Provider.TWITTER) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-connect_r.amm-tw";
				} else if (provider.compareTo(Provider.MIXI) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-connect_r.amm-mx";
				} else if (provider.compareTo(Provider.GOOGLE) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-connect_r.amm-gl";
				} else if (provider.compareTo(Provider.YAHOO) == 0) {
					url = url + "&frm_id=c.amm-app_l.dr-connect_r.amm-yh";
				}
			}
		}
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ソフトキーボード表示時はレイアウトをリサイズする
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 設定されているCookieの、有効期限切れのものは削除する。
		CookieUtil.syncAndRemoveExpiredCookie(getContext());

		metrics = Resources.getSystem().getDisplayMetrics();

		//--- 全体レイアウト
		baseLayout = new LinearLayout(getContext());
		android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(FP, FP);
		baseLayout.setLayoutParams(params1);
		// Alpha 102 of 255 dims whatever is behind the dialog by about 40 percent.
		baseLayout.setBackgroundColor(Color.argb(102, 0, 0, 0));
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		//--- 下レイアウト
		FrameLayout linearLayout = new FrameLayout(getContext());
		android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(FP, 0);
		linearParams.weight = 1; //Bottomに表示して、残りの部分の大きさを指定する。※heightの大きさ分は、layoutの外側に配置されてしまう。
		linearParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(linearParams);
		linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		baseLayout.addView(linearLayout);

		progressLinearLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(FP, FP);
		progressLinearLayout.setLayoutParams(params2);
		progressLinearLayout
				.setBackgroundColor(Color.argb(0, 255, 255, 255));
		// Clickable, so it swallows taps meant for the page while the overlay is visible.
		progressLinearLayout.setClickable(true);

		webView = new WebView(getContext());
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FP, FP);
		webView.setLayoutParams(params3);
		linearLayout.addView(webView);
		// Added after the WebView, so within the FrameLayout the overlay is drawn on top of the
		// page.
		linearLayout.addView(progressLinearLayout);


		// Without a footer the content gets an 8 dp margin on every side. With a footer, the
		// content's bottom margin is 0 and the footer carries the 8 dp bottom margin instead.
		if (cancelHeaderFlg &&
				cancelFooterBackGroundDrawable != -1 &&
				cancelFooterCloseBtnDrawable != -1 &&
				cancelFooterMenuBtnDrawable != -1) {
			//フッター付きの場合は、webviewからマージンを取る
			linearParams.setMargins(convertSize(8), convertSize(8), convertSize(8), 0);

			//--- フッター部分リソースがあれば表示する
			cancelFooterRelativeLayout = new RelativeLayout(getContext());
			cancelFooterRelativeLayout.setBackgroundResource(cancelFooterBackGroundDrawable);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(FP, WC);
			params4.setMargins(convertSize(8), 0, convertSize(8), convertSize(8));
			cancelFooterRelativeLayout.setLayoutParams(params4);

			// --- 閉じるボタン
			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(WC, WC);
			params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			cancelButton = new ImageButton(getContext());
			cancelButton.setLayoutParams(params5);
			cancelButton.setBackgroundResource(cancelFooterCloseBtnDrawable);
			cancelFooterRelativeLayout.addView(cancelButton);

			// --- メニューボタン
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(WC, WC);
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageButton menuButton = new ImageButton(getContext());
			menuButton.setLayoutParams(params6);
			menuButton.setBackgroundResource(cancelFooterMenuBtnDrawable);
			menuButton.setEnabled(false); // ボタンを無効にする
			cancelFooterRelativeLayout.addView(menuButton);

			baseLayout.addView(cancelFooterRelativeLayout);
		} else {
			// フッターがない場合は通常のマージンを付加
			linearParams.setMargins(convertSize(8), convertSize(8), convertSize(8), convertSize(8));
		}


		//--- ローディングレイアウト
		LinearLayout progressWrapLayout = new LinearLayout(getContext());
		android.widget.LinearLayout.LayoutParams progressWrapLayoutParams = new android.widget.LinearLayout.LayoutParams(
				FP, FP);
		progressWrapLayoutParams.gravity = Gravity.CENTER;
		progressWrapLayout.setLayoutParams(progressWrapLayoutParams);
		progressWrapLayout.setOrientation(LinearLayout.VERTICAL);
		progressWrapLayout.setGravity(Gravity.CENTER);
		progressLinearLayout.addView(progressWrapLayout);

		//--- プログレスバー
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(WC, WC);
		progressBar.setLayoutParams(progressBarParams);
		progressWrapLayout.addView(progressBar);

		//--- テキスト
		progressText = new TextView(getContext());
		LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(WC, WC);
		progressTextParams.setMargins(0, convertSize(10), 0, 0);
		progressText.setLayoutParams(progressTextParams);
		String loading = "読み込み中...";
		progressText.setText(loading);
		progressText.setTextColor(Color.argb(90, 0, 0, 0));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		progressWrapLayout.addView(progressText);

		// setUpWebView uses webView and the overlay views created above, so it must come after
		// them. The load starts only once the content view is set.
		setContentView(baseLayout);
		setUpWebView();
	}

	/**
	 * Webviewローディング時に表示するリソースを変更
	 * @param resourceID ローディングレイアウトのResource ID
	 */
	public static void setLoadingResouce(
			int resourceID) {
		loadingResId = resourceID;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// The field is nulled after destroy so that the null checks in showLoading and
			// hideLoading skip the destroyed view. Any failure here is only logged.
			if(webView != null) {
				webView.stopLoading();
				webView.destroy();
				webView = null;
			}
		}catch(Exception ex) {
			LogUtil.e(TAG, "WebView destory error.", ex);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtil.d(TAG,"onKeyUp");

		boolean returnFlg;
		// Back with page history moves the WebView back and returns false instead of giving the
		// key to the dialog. Any other key, or back with no history, gets Dialog's default
		// handling, which for back cancels the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			//ブラウザに戻るの場合
			LogUtil.d(TAG,"canGoBack");
			webView.goBack();
			returnFlg = false;
		} else {
			// それ以外
			returnFlg = super.onKeyUp(keyCode, event);
		}

		return returnFlg;
	}

	/**
	 * Converts dp to pixels, rounding half up. At density 1.5, 8 gives 8*1.5+0.5 = 12.5, cast to
	 * 12. At density 2.0, 10 gives 20.5, cast to 20.
	 */
	protected int convertSize(int num) {
		return (int)(num * metrics.density + 0.5f);
	}
	//----------------------
	//Class CustomWebviewClient
	//----------------------
	private final class CustomWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				WebDialog.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				LogUtil.d(TAG, "no activity for URL: " + url);
			}
			WebDialog.this.dismiss();
			return true;
		}
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			// A load error hides the overlay and closes the dialog without calling success or
			// failure.
			super.onReceivedError(view, errorCode, description, failingUrl);
			WebDialog.this.hideLoading();
			WebDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtil.d(TAG, "page start URL: " + url);
			// Each page start, redirects included, shows the overlay again with the same fixed
			// text.
			WebDialog.this.showLoading("読み込み中...");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			WebDialog.this.hideLoading();
			super.onPageFinished(view, url);
		}
	}

	/**
	 * setUpWebView installs whatever this returns, so overriding it swaps the page-event handling.
	 */
	protected WebViewClient getWebViewClient () {
		return new CustomWebviewClient();
	}
	//----------------------
	//Default setting WebView
	//----------------------
	protected void setUpWebView() {
		// Webview
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(getWebViewClient());
		webView.clearCache(true);

		// UAカスタマイズ
		if(defaultUserAgent == null) {
			defaultUserAgent = webView.getSettings().getUserAgentString();
		}
		if(userAgent == null) {
			if(SolvoriaConst.USER_AGENT != null && !"".equals(SolvoriaConst.USER_AGENT)) {
				userAgent = defaultUserAgent + " " + SolvoriaConst.USER_AGENT;
			} else {
				userAgent = defaultUserAgent;
			}
		}
		webView.getSettings().setUserAgentString(userAgent);
		if(LogUtil.getLogLevel() == Log.DEBUG) {
			LogUtil.d(TAG,"User Agent: "+userAgent);
		}

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setDomStorageEnabled(true);
		// getDir creates the private localstorage directory if needed. If that fails, the error is
		// logged and the WebView keeps its default database path.
		try {
			String appCachePath = getContext().getApplicationContext().getDir("localstorage",
					Context.MODE_PRIVATE).getPath();
			LogUtil.d(TAG, "databasePath=" + appCachePath);
			webView.getSettings().setDatabasePath(appCachePath);
		} catch (Exception e) {
			LogUtil.e(TAG, "Could not get databasePath." , e);
		}


		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		//特定のTerminalでは、パスワードの保存機能を無効にする。
		if(SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL != null &&
				!"".equals(SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL)) {
			String[] savePasswdFalseTerminal = SolvoriaConst.WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL.split(",");
			for(String terminal : savePasswdFalseTerminal) {
				// 部分一致を避けるためスペースで挟む
				if(userAgent.contains(" " + terminal + " ")) {
					webView.getSettings().setSavePassword(false);
					break;
				}
			}
		}



		// ChromeWebClient（progress bar用）
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress arrives as a value from 0 to 100 and is passed to the bar unchanged.
				progressBar.setProgress(progress);
			}
		});

		webView.loadUrl(url);
		webView.requestFocus();
		// createInstance must run before getInstance, which this order ensures.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public Bundle onSaveInstanceState() {
		LogUtil.d(TAG, "WebDialog onSaveInstanceState.");
		// After the default state is captured, each save also calls
		// SolvoriaManagerImpl.initializeDialog.
		Bundle Instance = super.onSaveInstanceState();
		SolvoriaManagerImpl.initializeDialog();
		return Instance;
	}

	//----------------------
	//progress view control
	//----------------------
	protected void showLoading(int textResId) {
		// Resolves the string resource and passes it to the text version.
		showLoading(getContext().getText(textResId).toString());
	}
	protected void showLoading(String text) {
		// Must run after onCreate, since progressText is used without a null check.
		progressText.setText(text);

		if (progressLinearLayout != null) {
			progressLinearLayout.setVisibility(View.VISIBLE);
			progressLinearLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}
	/**
	 * Like showLoading, this keeps the WebView visible and focused, so only the overlay's
	 * visibility changes.
	 */
	protected void hideLoading() {
		if (progressLinearLayout != null) {
			progressLinearLayout.setVisibility(View.GONE);
			progressLinearLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		}

		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}

	/**
	 * 認証処理に成功した。
	 *
	 * <ul>
	 * <li>ダイアログを閉じる</li>
	 * <li>アプリ側に結果の通知</li>
	 * </ul>
	 */
	protected void success(SolvoriaRequestListener<Void> listener, Void response) {

		// 多重発火防止
		if (isCallListener) {
			return;
		}
		// Set before dismiss and the callback, so any call that arrives during them returns at
		// once. The flag is shared with failure, so only the first outcome reaches the listener.
		isCallListener = true;

		// ダイアログを閉じる
		try {
			this.dismiss();
		} catch (Exception e) {
			LogUtil.d(TAG, "dismiss() failure", e);
		}

		// アプリ側に結果の通知
		listener.onSuccess(response);
	}

	/**
	 * 認証処理に失敗した
	 *
	 * <ul>
	 * <li>ダイアログを閉じる</li>
	 * <li>アプリ側に結果の通知</li>
	 * </ul>
	 *
	 * @param exception 失敗した例外
	 */
	protected void failure(SolvoriaRequestListener<Void> listener, Throwable exception) {

		// 多重発火防止
		if (isCallListener) {
			return;
		}
		// Same guard as success: once either method has run, later calls do nothing. A dismiss
		// failure is logged and does not block the notification.
		isCallListener = true;

		// ダイアログを閉じる
		try {
			this.dismiss();
		} catch (Exception e) {
			LogUtil.d(TAG, "dismiss() failure", e);
		}

		// アプリ側に結果の通知
		listener.onFailure(exception);
	}

	//----------------------
	//Webviewの休止状態を復元する
	//----------------------
	protected void resumeWebView(WebView webView) {
		if(webView != null) {
			try {
				LogUtil.d(TAG, "resumeWebView");
				// WebView.onResume is called by reflection, and any exception, including a missing
				// method, is ignored. resumeTimers acts on every WebView in the process, not just
				// this one.
				Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
				webView.resumeTimers();
			} catch (Exception ignore) {
			}
		}
	}

	protected void stopWebView(WebView webView) {
		if(webView != null) {
			try {
				webView.stopLoading();
				// Loading stops before the reflected WebView.onPause call. Exceptions are
				// swallowed, and JavaScript timers are not paused here.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * フッター部分のリソースの指定
	 *
	 * @param footerBackgroundResouceID フッタ部分の背景に使用するリソースID (無効にする場合は-1)
	 * @param footerCloseBtnResouceID フッタ部分に表示する左側に表示するボタンのリソースID
	 * @param footerMenuBtnResouceID フッタ部分に表示する右側に表示するボタンのリソースID
	*/
	public static void setFooterResource(
			int footerBackgroundResouceID
			, int footerCloseBtnResouceID, int footerMenuBtnResouceID) {

		// Static, so the values apply to every WebDialog created afterwards. They are read only in
		// onCreate, and -1 for any of them leaves the footer out.
		cancelFooterBackGroundDrawable = footerBackgroundResouceID;
		cancelFooterCloseBtnDrawable = footerCloseBtnResouceID;
		cancelFooterMenuBtnDrawable = footerMenuBtnResouceID;
	}

}
