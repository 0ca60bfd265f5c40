/*
 * Finishes an all-user logout inside the fragment's WebView. It either loads the logout-success
 * URL built by UrlBuilder, or it loads a local HTML page that removes the 'tokens' entry from
 * localStorage and then redirects to that URL. handleLogoutSuccessUrl accepts the success URL
 * under either http or https, checks its query parameters with validateError, and deletes the
 * current user. callbackUrl is set only in onActivityCreated, so handleLogoutSuccessUrl depends on
 * that having run first.
 */
package com.solvoria.android.sdk.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlParamUtil;

import java.util.Map;

/**
 * 全ユーザーログアウトWebページ用WebViewFragment
 */
abstract class AbstractLogoutWebFragment extends AbstractOAuthDialogFragment {

	public static final String TAG = AbstractLogoutWebFragment.class.getSimpleName();

	/**
	 * 全ユーザログアウト成功URL
	 */
	private static final String LOGOUT_SUCCESS_URL = Constants.FRONTEND_SERVER_URL + "api/native/logout_success";

	/*
	 * LOGOUT_SUCCESS_URLのスキーム(http/https)を入れ替えたURL
	 */
	private String callbackUrl;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		callbackUrl = LOGOUT_SUCCESS_URL;
		if ( callbackUrl.startsWith("https://") ) {
			callbackUrl = callbackUrl.replace("https://", "http://");
		} else if ( callbackUrl.startsWith("http://") ) {
			callbackUrl = callbackUrl.replace("http://", "https://");
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AmLog.d(TAG, "shouldOverrideUrlLoading url:" + url);

		// ストップ中ならこれ以上なにもしない
		if (mIsStopLoading) {
			AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
			return true;
		}

		return false;
	}

	/**
	 * 全ユーザー型ログアウトのログアウト後にログアウト完了ページに遷移するメソッドです。
	 */
	protected void loadLogoutSuccessUrl() {
		getWebView().loadUrl(UrlBuilder.buildLogoutUrl(LOGOUT_SUCCESS_URL));
	}

	protected void loadLogoutSuccessPage() {
		// The frontend server URL is used as the base URL, so the page's script runs under that
		// origin and works on that origin's localStorage.
		getWebView().loadDataWithBaseURL(Constants.FRONTEND_SERVER_URL, buildClearStorageHtml(LOGOUT_SUCCESS_URL), "text/html", "UTF-8", null);
	}

	/**
	 * 全ユーザ型ログアウトの時に呼ばれるメソッドです。
	 **/
	protected boolean handleLogoutSuccessUrl(String url) {
		// The prefix match accepts both schemes, and any query string that follows the path.
		if (url.startsWith(LOGOUT_SUCCESS_URL) || url.startsWith(callbackUrl)) {
			Map<String, String> params = UrlParamUtil.parseAllParams(url);

			// When validateError reports an error in the parameters, the current user is kept and
			// false is returned.
			if (validateError(params)) {
				return false;
			}

			Solvoria.getInstance().deleteCurrentUser();

			return true;
		}
		return false;
	}
	
	/**
	 * localStorageのtokensを削除してからredirectUrlへ遷移するHTMLを生成します。
	 */
	private String buildClearStorageHtml(String redirectUrl){
		// The script logs the localStorage keys before and after removing 'tokens'. If the removal
		// throws, it appends "?error=unknownError" to the redirect URL, so the success page then
		// carries an error parameter for validateError to see.
		String html = "<html>" +
				"<script type=\"text/javascript\">" +
				"function clearLS() {" +
					"try {console.log('localStorage before len:' + localStorage.length);for (var i=0; i<localStorage.length; i++){var k = localStorage.key(i);console.log('localStorage before ' + k);}}catch(e){}" +
					"var callbackUrl = \"" + redirectUrl + "\";" +
					"try{localStorage.removeItem('tokens');}catch(e){callbackUrl = callbackUrl + \"?error=unknownError\";}" +
					"try {console.log('localStorage after len:' + localStorage.length);for (var i=0; i<localStorage.length; i++){var k = localStorage.key(i);console.log('localStorage after ' + k);}}catch(e){}" +
					"location.href = callbackUrl;" +
				"}" +
				"</script><body onload=\"clearLS()\">logout</body></html>";
		return html;
	}
}
