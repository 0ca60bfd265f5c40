/*
 * Makes a WebView the whole screen, turns on JavaScript and registers the opt-out bridge object,
 * then loads the settings page so that the page's scripts can call the bridge.
 */
package jp.co.cyberagent.camp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.js.Interface.CampOptoutJsInterface;

/**
 * オプトアウト設定画面.<br>
 * 設定ページを表示し、ページからの setOptout 呼び出しで広告トラッキングの許可・不許可を保存する.
 */
public class CampOptOutActivity extends Activity {

	/** ページから参照する JavaScript インターフェース名 */
	public static final String JS_INTERFACE_NAME = "CampOptout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// Registered before loadUrl so the interface already exists when the page's scripts first
		// run.
		webView.addJavascriptInterface(new CampOptoutJsInterface(this), JS_INTERFACE_NAME);
		setContentView(webView);
		webView.loadUrl(TrackingConst.CAMP_OPTOUT_VIEW_URL);
	}
}
