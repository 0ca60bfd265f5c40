/*
 * Holds the Twitter settings as static constants, each read once from the social resource bundle
 * through PropertyUtil when the class loads. Every twitter4j configuration that TwitterClient
 * builds uses the consumer key and secret. The redirect and PIN page URLs decide whether the
 * dialog scrapes the PIN page, and the per-provider API keys feed uploadFile.
 */
package com.solvoria.android.sdk.common.sns.twitter;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.ResourceBundle;

class TwitterConst {

	/**
	 * Charset for reading and writing the saved account file. Static initializers run in textual
	 * order, and a forward reference to resourceBundle would not compile, so the bundle must stay
	 * above every field that reads it.
	 */
	public static final String CHARCODE = "UTF-8";

	/**
	 * プロパティ
	 */
	private static final ResourceBundle resourceBundle = PropertyUtil.getBundle("social");

	/**
	 * Twitter接続のためのConsumerKey
	 */
	public static final String CONSUMER_KEY = PropertyUtil.getPropertyString(resourceBundle, "TWITTER_CONSUMER_KEY");

	/**
	 * Twitter接続のためのConsumerSecret
	 */
	public static final String CONSUMER_SECRET = PropertyUtil.getPropertyString(resourceBundle, "TWITTER_CONSUMER_SECRET");

	/**
	 * Twitter接続時のリダイレクト先
	 */
	public static final String REDIRECT_URL = PropertyUtil.getPropertyStringOrNull(resourceBundle, "TWITTER_REDIRECT_URL");

	/**
	 * PINコードを表示する認可ページのURL
	 */
	public static final String PINCODE_URL = PropertyUtil.getPropertyStringOrConst(resourceBundle, "TWITTER_PINCODE_URL", "https://api.twitter.com/oauth/authorize");

	/**
	 * 画像投稿に必要となるAPIKey
	 */
	public static final String IMG_LY_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "IMG_LY_API_KEY");

	/**
	 * Each of these keys is read only in its matching uploadFile branch.
	 */
	public static final String PLIXI_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "PLIXI_API_KEY");

	public static final String TWIPPLE_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "TWIPPLE_API_KEY");

	public static final String TWITGOO_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "TWITGOO_API_KEY");

	public static final String TWITPIC_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "TWITPIC_API_KEY");

	public static final String YFROG_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "YFROG_API_KEY");

	public static final String MOBYPICTURE_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MOBYPICTURE_API_KEY");

	public static final String TWIPL_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "TWIPL_API_KEY");

	public static final String POSTEROUS_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "POSTEROUS_API_KEY");

	public static final String LOCKERZ_API_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "LOCKERZ_API_KEY");

	/**
	 * コンストラクタ
	 *
	 */
	private TwitterConst() {
	}
}
