/*
 * Wraps twitter4j for a single device account: it posts text, uploads images, persists the OAuth
 * access token and performs the token exchange the authorization dialog needs. showOAuthDialog
 * builds a TwitterAuthorizeDialog. That dialog uses createTwitterFactory for the request token,
 * then getAccessTokenByOAuth or getAccessTokenByOAuthCallback, then saveTwitterAccount. The
 * account is kept as JSON in a private app file. getSavedAccount reads it back for the tweet and
 * uploadFile overloads that take no account, and removeSavedAccount deletes it along with Twitter
 * cookies.
 */
package com.solvoria.android.sdk.common.sns.twitter;

import android.content.Context;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.CookieUtil;
import com.solvoria.android.sdk.common.util.IOUtil;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import net.arnx.jsonic.JSON;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Twitter投稿用クライアント
 */
public class TwitterClient {

	private final String TAG = TwitterClient.class.getSimpleName();

	/**
	 * One file holds the single saved account, shared by every instance.
	 */
	private static final String OAUTH_TOKEN_FILE_NAME = "Twitter_OAuthToken";

	private Context context = null;

	public TwitterClient(Context context) {
		this.context = context;
	}

	/**
	 * ツイートを行う
	 * @param tweetStr
	 * @throws Exception
	 */
	public void tweet(String tweetStr) throws Exception {
		// When nothing is saved this is null, and the next overload then throws
		// NullPointerException when it reads account.token.
		TwitterAccount account = this.getSavedAccount();

		tweet(tweetStr, account);
	}

	/**
	 * ツイートを行う。ユーザーが認証済であることを前提とする
	 * @param tweetStr
	 * @param account アクセストークンを持つアカウント
	 * @throws Exception
	 */
	public void tweet(String tweetStr, TwitterAccount account) throws Exception {
		TwitterFactory factory = this.createTwitterFactory();
		// The factory supplies only the consumer credentials; the user's token and secret are
		// attached to this instance here.
		AccessToken accessToken = new AccessToken(account.token, account.tokenSecret);
		Twitter twitter = factory.getInstance(accessToken);
		twitter.updateStatus(tweetStr);
	}


	/**
	 * ファイルをアップロードする
	 * @param filePath 保存するファイルのパス
	 * @param provider
	 * @return url tweetに付与される画像のURL
	 * @throws TwitterException
	 */
	public String uploadFile(String filePath, MediaProvider provider) throws TwitterException {
		// Like tweet, the overloads without an account need a saved one; a null account fails when
		// its token is read.
		TwitterAccount account = this.getSavedAccount();

		return this.uploadFile(filePath, null, provider, account);
	}

	/**
	 * ファイルをアップロードする
	 * @param filePath 保存するファイルのパス
	 * @param provider
	 * @return url tweetに付与される画像のURL
	 * @throws TwitterException
	 */
	public String uploadFile(String filePath, MediaProvider provider, TwitterAccount account) throws TwitterException {
		return this.uploadFile(filePath, null, provider, account);
	}

	/**
	 * ファイルをアップロードする
	 * @param filePath 保存するファイルのパス
	 * @param message
	 * @param provider
	 * @return url tweetに付与される画像のURL
	 * @throws TwitterException
	 */
	public String uploadFile(String filePath, String message, MediaProvider provider) throws TwitterException {

		TwitterAccount account = this.getSavedAccount();

		return this.uploadFile(filePath, message, provider, account);
	}

	/**
	 * ファイルをアップロードする
	 * @param filePath 保存するファイルのパス
	 * @param message
	 * @param provider
	 * @return url tweetに付与される画像のURL
	 * @throws TwitterException
	 */
	public String uploadFile(String filePath, String message, MediaProvider provider,TwitterAccount account) throws TwitterException {

		// ImageUploadFactory takes a Configuration, so the access token and media settings go into
		// this builder rather than through createTwitterFactory.
		ConfigurationBuilder conf = new ConfigurationBuilder();
		conf.setDebugEnabled(true);
		conf.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
		conf.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
		conf.setOAuthAccessToken(account.token);
		conf.setOAuthAccessTokenSecret(account.tokenSecret);

		// A null provider defaults to TWITTER, which gets its provider name set and no API key.
		if (provider == null) {
			provider = MediaProvider.TWITTER;
		}

		//Twitterデフォルトのメディアプロバイダ
		if (provider == null || provider.equals(MediaProvider.TWITTER)) {
			conf.setMediaProvider(MediaProvider.TWITTER.getName());
		}

		// mediaProv starts at TWITTER and changes only for the providers listed below, each of
		// which also gets its API key from TwitterConst. For example, YFROG sets YFROG_API_KEY and
		// builds a YFROG uploader, while any unlisted provider is uploaded through TWITTER.
		MediaProvider mediaProv = MediaProvider.TWITTER;

		if (provider.equals(MediaProvider.IMG_LY)) {
			conf.setMediaProviderAPIKey(TwitterConst.IMG_LY_API_KEY);
			mediaProv = MediaProvider.IMG_LY;

		} else if (provider.equals(MediaProvider.MOBYPICTURE)) {
			conf.setMediaProviderAPIKey(TwitterConst.MOBYPICTURE_API_KEY);
			mediaProv = MediaProvider.MOBYPICTURE;

		} else if (provider.equals(MediaProvider.PLIXI)) {
			conf.setMediaProviderAPIKey(TwitterConst.PLIXI_API_KEY);
			mediaProv = MediaProvider.PLIXI;

		} else if (provider.equals(MediaProvider.POSTEROUS)) {
			conf.setMediaProviderAPIKey(TwitterConst.POSTEROUS_API_KEY);
			mediaProv = MediaProvider.POSTEROUS;

		} else if (provider.equals(MediaProvider.TWIPL)) {
			conf.setMediaProviderAPIKey(TwitterConst.TWIPL_API_KEY);
			mediaProv = MediaProvider.TWIPL;

		} else if (provider.equals(MediaProvider.TWIPPLE)) {
			conf.setMediaProviderAPIKey(TwitterConst.TWIPPLE_API_KEY);
			mediaProv = MediaProvider.TWIPPLE;

		} else if (provider.equals(MediaProvider.TWITGOO)) {
			conf.setMediaProviderAPIKey(TwitterConst.TWITGOO_API_KEY);
			mediaProv = MediaProvider.TWITGOO;

		} else if (provider.equals(MediaProvider.TWITPIC)) {
			conf.setMediaProviderAPIKey(TwitterConst.TWITPIC_API_KEY);
			mediaProv = MediaProvider.TWITPIC;

		} else if (provider.equals(MediaProvider.YFROG)) {
			conf.setMediaProviderAPIKey(TwitterConst.YFROG_API_KEY);
			mediaProv = MediaProvider.YFROG;

		} else if (provider.equals(MediaProvider.LOCKERZ)) {
			conf.setMediaProviderAPIKey(TwitterConst.LOCKERZ_API_KEY);
			mediaProv = MediaProvider.LOCKERZ;
		}

		ImageUpload imgUploader = new ImageUploadFactory(conf.build()).getInstance(mediaProv);
		File file = new File(filePath);
		// A blank message uses the one-argument upload, so no text is sent; either way the
		// uploader's returned string is passed back.
		if (StringUtil.isBlank(message)) {
			return imgUploader.upload(file);
		} else {
			return imgUploader.upload(file,message);
		}
	}


	/**
	 * 保存アカウント情報を取得する。
	 *
	 * @return このデバイスに保存されているAccount情報
	 */
	public TwitterAccount getSavedAccount() {
		TwitterAccount result = null;
		InputStream is = null;

		try {
			is = this.context.openFileInput(OAUTH_TOKEN_FILE_NAME);

			String json = IOUtil.toString(is, TwitterConst.CHARCODE);
			// An empty file also counts as no account.
			if (TextUtils.isEmpty(json)) {
				return result;
			}

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)JSON.decode(json);
			String userName = ClassUtil.adjustObjectType(map.get("userName"), String.class);
			String token = ClassUtil.adjustObjectType(map.get("token"), String.class);
			String tokenSecret = ClassUtil.adjustObjectType(map.get("tokenSecret"), String.class);
			result = new TwitterAccount(userName, token, tokenSecret);

		} catch (IOException e) {
			LogUtil.d(TAG, "トークン情報の読み込みに失敗しました", e);
			return result;

		} finally {
			// Closes the stream on every path, including the early returns.
			IOUtil.closeQuietly(is);
		}
		return result;
	}

	/**
	 * 保存されているトークン情報を削除し、Twitterのcookieも削除することで強制的にログアウト状態にする。
	 */
	public void removeSavedAccount() {

		// After this, getSavedAccount and isAvailableOAuthToken report no account. The cookies
		// below are cleared for the bare, http and https forms of both the main and api hosts.
		this.context.deleteFile(OAUTH_TOKEN_FILE_NAME);

		//cookieを削除する
		String[] urls = new String[]{
				"twitter.com",
				"http://twitter.com",
				"https://twitter.com",
				"api.twitter.com",
				"http://api.twitter.com",
				"https://api.twitter.com"
		};
		CookieUtil.removeCookies(this.context, urls);
	}

	/**
	 * AccessTokenが存在しているかどうかを判定する
	 * @return true: アクセストークンが存在する false: アクセストークンが存在しない
	 */
	public boolean isAvailableOAuthToken() {
		TwitterAccount token = this.getSavedAccount();
		// True for any saved file that decodes; the token strings themselves are not checked.
		return token != null;
	}

	/**
	 * 認証専用のダイアログを出す
	 * @param context
	 * @param listener
	 */
	public void showOAuthDialog(Context context, final SolvoriaRequestListener<Void> listener) {
		TwitterAuthorizeDialog dialog;
		try {
			// The constructor blocks while it fetches the request token; a TwitterException there
			// goes to listener.onFailure, and no dialog is shown.
			dialog = new TwitterAuthorizeDialog(context, listener);
		} catch (TwitterException e) {
			listener.onFailure(new IllegalStateException("Failed to create the Dialog.", e));
			return;
		}
		dialog.show();
	}

	/**
	 * TwitterAccountをファイルに保存する
	 * @param account
	 */
	protected void saveTwitterAccount(Context context, TwitterAccount account) {

		// Rejects a null account, or a null or empty token or secret, with
		// IllegalArgumentException; userName may be null.
		if (account == null ||
			account.token == null ||
			account.tokenSecret == null ||
			account.token.length() == 0 ||
			account.tokenSecret.length() == 0
		) {
			throw new IllegalArgumentException("アカウント情報がnullです。");
		}

		String json = JSON.encode(account);
		OutputStream os = null;

		try {
			// MODE_PRIVATE replaces any existing file, so only the latest account is kept.
			os = context.openFileOutput(OAUTH_TOKEN_FILE_NAME, Context.MODE_PRIVATE);
			IOUtil.write(json, os, TwitterConst.CHARCODE);
		} catch (IOException e) {
			// A write failure is only logged, so the caller, and through it the dialog's listener,
			// still sees success.
			LogUtil.d(TAG, "トークン情報の書き込みに失敗しました", e);

		} finally {
			IOUtil.closeQuietly(os);
		}
	}


	/**
	 * Carries only the consumer key and secret. The request-token step and both exchanges use it
	 * with no access token, and tweet supplies one through getInstance.
	 */
	protected TwitterFactory createTwitterFactory() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);

		Configuration configuration = builder.build();
		TwitterFactory factory = new TwitterFactory(configuration);
		return factory;
	}

	/**
	 * Twitterへのアクセストークンを取得する
	 */
	protected TwitterAccount getAccessTokenByOAuth(RequestToken requestToken, String pin) throws Exception {
		TwitterFactory factory = this.createTwitterFactory();

		Twitter twitter = factory.getInstance();

		// twitter4j treats the second argument as the OAuth verifier, so the PIN from the
		// authorization page serves as one. getScreenName is called only after the exchange, on
		// the same instance.
		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pin);

		String screenName = twitter.getScreenName();
		return new TwitterAccount(screenName, accessToken.getToken(), accessToken.getTokenSecret());
	}


	/**
	 * Twitterへのアクセストークンを取得する
	 */
	protected TwitterAccount getAccessTokenByOAuthCallback(RequestToken requestToken, String oauthVerifier) throws Exception {
		TwitterFactory factory = this.createTwitterFactory();

		Twitter twitter = factory.getInstance();

		// Same exchange as getAccessTokenByOAuth, with the verifier taken from the callback URL
		// instead of a typed PIN.
		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

		String screenName = twitter.getScreenName();
		return new TwitterAccount(screenName, accessToken.getToken(), accessToken.getTokenSecret());
	}
}
