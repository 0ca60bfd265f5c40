/*
 * Runs Twitter OAuth sign-in inside a WebDialog. The constructor blocks on a background task that
 * fetches a request token and its authorization URL. The web view client then watches page loads
 * for one of two things. The first is a callback URL carrying oauth_token and oauth_verifier. The
 * second, used only when no redirect URL is configured, is the PIN page, whose HTML comes back
 * through a JavaScript bridge. Either value goes to TwitterAuthorizeTask, which exchanges it
 * through TwitterClient, saves the account and reports to the listener. The back key at the start
 * of history, the cancel button, page errors and detaching report failure.
 */
package com.solvoria.android.sdk.common.sns.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.core.NetworkError;
import com.solvoria.android.sdk.common.core.WebDialog;
import com.solvoria.android.sdk.common.exception.AuthorizedCancelByUserException;
import com.solvoria.android.sdk.common.exception.NetworkErrorException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

class TwitterAuthorizeDialog extends WebDialog {

	/**
	 * ログ用
	 */
	private static final String TAG = TwitterAuthorizeDialog.class.getSimpleName();

	/**
	 * ピンを出すパターンのエンドポイント
	 */
	private static final String PINCODE_URL = TwitterConst.PINCODE_URL;

	/**
	 * Written by GetOAuthRequestTokenTask before the constructor returns. Both token exchanges use
	 * it, and onPageStarted compares the callback's oauth_token against its token.
	 */
	private RequestToken requestToken = null;

	/**
	 * Bound to the looper of the thread that builds the dialog, so WebViewTrace can move work from
	 * the JavaScript bridge thread onto it.
	 */
	private Handler handler = new Handler();

	private SolvoriaRequestListener<Void> listener = null;

	/**
	 * Set by GetOAuthRequestTokenTask when the request-token call fails, and rethrown by the
	 * constructor.
	 */
	private TwitterException error = null;


	public TwitterAuthorizeDialog(Context context, SolvoriaRequestListener<Void> listener) throws TwitterException {
		super(context, null);
		this.listener = listener;
		this.cancelHeaderFlg = SolvoriaConst.TWITTER_AUTH_CLOSE_FOOTER;

		GetOAuthRequestTokenTask task = new GetOAuthRequestTokenTask();
		task.execute(context);
		try {
			// Blocks the caller for up to API_TIMEOUT milliseconds. A timeout, interruption or
			// task crash becomes UnauthorizedException. A TwitterException caught inside the task
			// only lands in error, which is checked below after get has returned, so the write is
			// visible.
			task.get(SolvoriaConst.API_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			LogUtil.e(TAG, "GetOAuthRequestTokenTask Error occured.", e);
			throw new UnauthorizedException("Fail to get token.", e);
		}

		if(error!=null) {
			LogUtil.d(TAG, "error", error);
			throw error;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		LogUtil.d(TAG, "detach window.start.");
		super.onDetachedFromWindow();
		UnauthorizedException amblEx = new UnauthorizedException(
				TwitterAuthorizeDialog.class.getSimpleName() + ": Window leaked."
				);
		failure(this.listener, amblEx);
		LogUtil.d(TAG, "detach window.end.");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered as trace before any page loads, because onPageFinished injects a script that
		// calls window.trace.out.
		this.webView.addJavascriptInterface(
				new WebViewTrace(),
				"trace");

		// The cancel button gets a handler only when cancelHeaderFlg, set in the constructor, is
		// true.
		if (this.cancelHeaderFlg) {
			this.cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TwitterAuthorizeDialog.this.failure(TwitterAuthorizeDialog.this.listener, new AuthorizedCancelByUserException("Twitter Authorized cancel by user operation."));
				}
			});
		}
	}

	@Override
	protected WebViewClient getWebViewClient() {
		return new TwitterAuthorizeDialog.CustomWebviewClient();
	}

	/**
	 * 戻るボタン押下時の処理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean ret = false;
		LogUtil.d(TAG, "keyCode:" + keyCode);
		LogUtil.d(TAG, "KeyEvent.KEYCODE_BACK:" + KeyEvent.KEYCODE_BACK);

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.d(TAG, "this.webView.canGoBack():" + this.webView.canGoBack());
			// Back first walks the web view's history and cancels sign-in only at its first page.
			// The back key returns false either way.
			if(this.webView.canGoBack()) {
				this.webView.goBack();

			} else {
				failure(this.listener, new AuthorizedCancelByUserException());
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;

	}

	private void authorize(String pin) throws Throwable {
		TwitterClient client = new TwitterClient(getContext());
		try {
			// The trimmed PIN is passed where twitter4j expects the OAuth verifier, and the
			// account is saved only after the exchange succeeds. Errors are logged and rethrown so
			// TwitterAuthorizeTask records them.
			TwitterAccount account = client.getAccessTokenByOAuth(requestToken, pin.trim());
			client.saveTwitterAccount(getContext(), account);
		}
		catch(Exception e) {
			LogUtil.d(TAG, "OAuth Token Error", e);
			throw e;
		}
	}

	private void authorize(String oauthToken, String oauthVerifier) throws Throwable {
		TwitterClient client = new TwitterClient(getContext());
		try {
			// oauthToken is not passed on, because onPageStarted has already matched it against
			// requestToken before this task starts.
			TwitterAccount account = client.getAccessTokenByOAuthCallback(requestToken, oauthVerifier);
			client.saveTwitterAccount(getContext(), account);
		}
		catch(Exception e) {
			LogUtil.d(TAG, "OAuth Token Error", e);
			throw e;
		}
	}

	/**
	 * Runs one token exchange off the UI thread. doInBackground stores any Throwable instead of
	 * letting it escape. onPostExecute, back on the UI thread, picks onSuccess or onFailure from
	 * that Throwable and then hides the loading view.
	 */
	class TwitterAuthorizeTask extends AsyncTask<Void, Integer, Object> {

		protected final Context context;

		private Throwable throwable = null;
		private String pin = null;
		private String oauthToken = null;
		private String oauthVerifier = null;

		public TwitterAuthorizeTask(Context context, String pin) {
			this.context = context;
			this.pin = pin;
		}

		public TwitterAuthorizeTask(Context context, String oauthToken, String oauthVerifier) {
			this.context = context;
			this.oauthToken = oauthToken;
			this.oauthVerifier = oauthVerifier;
		}

		@Override
		protected final Object doInBackground(Void... params) {

			Object result = null;

			try {
				result = executeBackground();
			}
			catch (Throwable e) {
				throwable = e;
			}

			return result;
		}

		@Override
		public final void onPreExecute() {
			// Errors from showing or hiding the loading view are swallowed, so they cannot stop
			// the exchange or the listener callback.
			try {
				showLoading("認証中...");
			}
			catch (Exception e) {
			}
		}

		@Override
		public final void onPostExecute(Object result) {

			if (throwable == null) {
				onSuccess(result);
			} else {
				onFailure(throwable);
			}

			try {
				hideLoading();
			}
			catch (Exception e) {
			}
		}

		protected Object executeBackground() throws Throwable {
			// The pin constructor selects the PIN branch. A null or empty pin, as the verifier
			// constructor leaves it, selects the callback branch.
			if(pin == null || pin.equals("")) {
				authorize(oauthToken, oauthVerifier);
			} else {
				authorize(pin);
			}
			return null;
		}

		protected void onSuccess(Object object) {

			SolvoriaRequestListener<Void> listener = TwitterAuthorizeDialog.this.listener;
			TwitterAuthorizeDialog.this.success(listener, null);
		}

		/**
		 * Any cause reaches the listener wrapped in UnauthorizedException, from network failure to
		 * the IllegalArgumentException that saveTwitterAccount throws on empty tokens.
		 */
		protected void onFailure(Throwable e) {
			TwitterAuthorizeDialog.this.failure(
					TwitterAuthorizeDialog.this.listener,
					new UnauthorizedException(e)
					);
		}
	}

	/**
	 * Exposed to page JavaScript as window.trace; its out method receives the page's full HTML.
	 */
	class WebViewTrace {

		@JavascriptInterface
		public void out(final String src) {
			// Bridge calls arrive on a WebView thread, not the UI thread, so the work is posted to
			// handler before touching webView or starting a task.
			TwitterAuthorizeDialog.this.handler.post(new Runnable() {

				public void run() {
					String currentUrl = TwitterAuthorizeDialog.this.webView.getUrl();
					// Ignores the HTML unless the web view still shows exactly PINCODE_URL, so a
					// page that has navigated on yields no PIN.
					if (currentUrl == null || !currentUrl.equals(PINCODE_URL)) {
						LogUtil.d(TAG, "pin ignored. URL=" + currentUrl);
						return;
					}

					String tmpPin = "";
					// Group 2 is the text between the first <code> and the last </code> on one
					// line, since .+ is greedy and stops at line breaks. For example,
					// <code>1234567</code> yields 1234567. With no match the pin stays empty,
					// which executeBackground routes to the callback branch.
					Pattern p = Pattern.compile("(<code>)(.+)(</code>)");
					Matcher m = p.matcher(src);
					if (m.find() && m.groupCount() > 1)
						tmpPin = m.group(2);

					String pin = tmpPin;
					LogUtil.d(TAG, "pin received.");

					new TwitterAuthorizeTask(
							TwitterAuthorizeDialog.this.getContext(),
							pin)
					.execute();
				}
			});
		}
	}

	private final class CustomWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			showLoading("読み込み中...");
			// Returning false lets the web view load the URL itself; only the loading indicator is
			// added.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the indicator shown for the failed load, then reports a NetworkErrorException
			// built from the error code, description and failing URL.
			hideLoading();

			NetworkError netErr = new NetworkError(errorCode, description, failingUrl);
			TwitterAuthorizeDialog.this.failure(TwitterAuthorizeDialog.this.listener, new NetworkErrorException(netErr));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

			LogUtil.d(TAG, "page start URL: " + url);

			showLoading("読み込み中...");

			// コールバックURLに認証結果が含まれていればアクセストークンを取得する
			if(url.indexOf("oauth_token=") != -1 && url.indexOf("oauth_verifier=") != -1) {
				// The substring check only gates parsing; the values used come from the parsed
				// query parameters.
				Uri uri = Uri.parse(url);
				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				// A missing request token, or an oauth_token that differs from it, ends processing
				// here. Only a callback for this dialog's own request token leads to an exchange.
				if (requestToken == null || oauthToken == null || !oauthToken.equals(requestToken.getToken())) {
					LogUtil.d(TAG, "oauth_token does not match the request token.");
					return;
				}
				new TwitterAuthorizeTask(
						TwitterAuthorizeDialog.this.getContext(),
						oauthToken,
						oauthVerifier)
				.execute();

				// Stops the callback page from loading once the exchange task has been started.
				view.stopLoading();
			}
		}

		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 * Twitterでは特殊な対応としてPIN画面が出てくるため、CallBackUrlが構成されていない場合は
		 * PIN画面スクレイピングの処理を挟み込む形とする。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			LogUtil.d(TAG, "onPageFinished URL=" + url);

			hideLoading();

            // The HTML scrape runs only when no redirect URL is configured and the finished page
            // is exactly PINCODE_URL. Otherwise the callback check in onPageStarted is the path
            // that triggers an exchange.
            if ((TwitterConst.REDIRECT_URL == null || TwitterConst.REDIRECT_URL.equals("")) &&
                url.equals(PINCODE_URL)) {
            	view.loadUrl("javascript:window.trace.out(document.documentElement.outerHTML);");
            }

			super.onPageFinished(view, url);
			// Syncs cookies to persistent storage after every finished page.
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Fetches the request token on a background thread and stores it on the enclosing dialog,
	 * along with its authorization URL in the dialog's url field. Its result is always null and
	 * unused, because the constructor waits with get and then reads the fields.
	 */
	public class GetOAuthRequestTokenTask extends AsyncTask<Context, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Context... params) {
			TwitterClient client = new TwitterClient(params[0]);
			TwitterFactory factory = client.createTwitterFactory();
			Twitter twitter = factory.getInstance();
			try {
				requestToken = twitter.getOAuthRequestToken();
				url = requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				// Kept in error so the constructor can rethrow it as a TwitterException rather
				// than as a wrapped failure from get.
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
		}
	}
}
