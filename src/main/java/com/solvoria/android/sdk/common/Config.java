/*
 * Loads the SDK settings from the "solvoria" bundle into static fields once, when the class is
 * first initialized. Field initializers run in textual order and read sConfigResource. Booleans go
 * through Boolean.parseBoolean, so anything other than a case-insensitive "true", including null,
 * becomes false. Timeouts go through Integer.parseInt, so a non-numeric value makes class
 * initialization fail. The timeout defaults and the fallback URLs come from Constants, so the
 * first use of Config also initializes Constants. The static block at the end runs after all
 * initializers and derives the three callback URLs and the gzip flag.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.ResourceUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ResourceBundle;

/**
 * Configクラスです。<br>
 * リソース「solvoria」からSDKの設定値を読み込みます。
 *
 */
public class Config {

	/**
	 * charset
	 */
	public static final String CHARCODE = "UTF-8";

	/**
	 * Declared before every field that reads it, because static initializers run in textual order
	 * and a field placed above this line would see a null bundle.
	 */
	private static final ResourceBundle sConfigResource = ResourceBundleProvider
			.getResourceBundle("solvoria");
	/**
	 * クライアントID
	 */
	public static final String CLIENT_ID = ResourceUtil.getStringOrNull(
			sConfigResource, "CLIENT_ID");
	/**
	 * ログインに必要な権限セットなど
	 */
	public static final String SCOPE = ResourceUtil.getString(sConfigResource,
			"SCOPE");
	/**
	 * 接続先Mode
	 */
	public static final String MODE = ResourceUtil
			.getString(sConfigResource, "MODE");
	/**
	 * SSO_ENABLE設定
	 */
	public static final boolean SSO_ENABLE = Boolean.parseBoolean(ResourceUtil
			.getStringOrDefault(sConfigResource, "SSO_ENABLE", "false"));

	/**
	 * アプリID
	 */
	public static final String APP_ID = ResourceUtil.getStringOrNull(
			sConfigResource, "APP_ID");

	/**
	 * サフィクス用
	 */
	public static final String SCHEME_SUFFIX = ResourceUtil.getStringOrNull(
			sConfigResource, "SCHEME_SUFFIX");

	/**
	 * HomeAppかどうかの判定
	 */
	public static final boolean HOME_APP = Boolean.parseBoolean(ResourceUtil
			.getStringOrDefault(sConfigResource, "HOME_APP", "false"));

	/**
	 * AndroidAppScheme
	 */
	public static final String APPLICATION_SCHEME = ResourceUtil.getString(
			sConfigResource, "APPLICATION_SCHEME");

	/**
	 * 	 AMEBAのUserAgent
	 */
	public static String USER_AGENT = ResourceUtil.getString(sConfigResource,
			"USER_AGENT");

	/**
	 * ログイン自動更新
	 */
	public static final boolean AUTO_REFRESH = Boolean
			.parseBoolean(ResourceUtil.getStringOrNull(sConfigResource,
					"AUTO_REFRESH"));
	/**
	 * AUTH_DISPLAY_VISIBLE設定
	 */
	public static final boolean AUTH_DISPLAY_VISIBLE = Boolean
			.parseBoolean(ResourceUtil.getStringOrNull(sConfigResource,
					"AUTH_DISPLAY_VISIBLE"));
	/**
	 * AUTH_DISPLAY_VISIBLE_EXCEPTING_GET設定
	 */
	public static final boolean AUTH_DISPLAY_VISIBLE_EXCEPTING_GET = Boolean
			.parseBoolean(ResourceUtil.getStringOrNull(sConfigResource,
					"AUTH_DISPLAY_VISIBLE_EXCEPTING_GET"));

	/**
	 * bootstrap自動実行をするか
	 */
	public static final boolean BOOTSTRAP_AUTO_EXECUTE = Boolean
			.parseBoolean(ResourceUtil.getStringOrDefault(sConfigResource,
					"BOOTSTRAP_AUTO_EXECUTE", "true"));

	/**
	 * setRedirectUrl設定
	 */
	public static final boolean SET_REDIRECT_URL = Boolean
			.parseBoolean(ResourceUtil.getStringOrDefault(sConfigResource,
					"SET_REDIRECT_URL", "true"));

	/**
	 * Log出力時の設定
	 */
	public static final boolean IS_DEBUG = Boolean
			.parseBoolean(ResourceUtil.getString(sConfigResource, "IS_DEBUG"));

	/**
	 * 画面フルスクリーン設定
	 */
	public static final boolean IS_FULL_SCREEN = Boolean
			.parseBoolean(ResourceUtil.getStringOrDefault(sConfigResource,
					"IS_FULL_SCREEN", "false"));

	/**
	 * コネクションタイムアウト
	 */
	public static final int CONNECTION_TIMEOUT = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"CONNECTION_TIMEOUT", Constants.DEFAULT_CONNECTION_TIMEOUT));

	/**
	 * ソケットタイムアウト
	 */
	public static final int SOCKET_TIMEOUT = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"SOCKET_TIMEOUT", Constants.DEFAULT_SOCKET_TIMEOUT));

	/**
	 * APIタイムアウト
	 */
	public static final int API_TIMEOUT = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"API_TIMEOUT", Constants.DEFAULT_API_TIMEOUT));

	/**
	 * リフレッシュタイムアウト
	 */
	public static final int REFRESH_TIMEOUT = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"REFRESH_TIMEOUT", Constants.DEFAULT_REFRESH_TIMEOUT));

	/**
	 * ログアウトタイムアウト
	 */
	public static final int LOGOUT_TIMEOUT = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"LOGOUT_TIMEOUT", Constants.DEFAULT_LOGOUT_TIMEOUT));

	/**
	 * accessTokenリフレッシュインターバル
	 */
	public static final int REFRESH_INTERVAL = Integer
			.parseInt(ResourceUtil.getStringOrDefault(sConfigResource,
					"REFRESH_INTERVAL", Constants.DEFAULT_REFRESH_INTERVAL));

	/**
	 * AMEBAアカウント認可URL
	 */
	public static final String AUTHORIZE_URL = ResourceUtil.getStringOrNull(
			sConfigResource, "AUTHORIZE_URL");
	/**
	 * SSOAMEBAアカウント認可URL
	 */
	public static final String SSO_AUTHORIZE_URL = ResourceUtil
			.getStringOrNull(sConfigResource, "SSO_AUTHORIZE_URL");

	/**
	 * リダイレクトURI
	 */
	public static String REDIRECT_URL;
	/**
	 * サーバコールバックURI
	 */
	public static String CALLBACK_URL;
	/**
	 * Connectのリダイレクト
	 */
	public static String CONNECT_CALLBACK_URL;
	/**
	 * AcceptEncording
	 */
	public static boolean ACCEPT_HEADER_GZIP_DEFLATE;

	/**
	 * Private: Config exposes only static values and has no instances outside this class.
	 */
	private Config() {
	}

	static {
		/*
		 * REDIRECT_URL
		 */
		final String redirectUrl = ResourceUtil.getStringOrNull(
				sConfigResource, "REDIRECT_URL");

		// A missing or blank REDIRECT_URL falls back to OAUTH_SERVER_URL with "login_success"
		// appended. No separator is inserted, so a server URL value "S/" gives "S/login_success",
		// and a value without the trailing slash would run the two together.
		if (StringUtil.isNotBlank(redirectUrl)) {
			REDIRECT_URL = redirectUrl;
		} else {
			REDIRECT_URL = Constants.OAUTH_SERVER_URL + "login_success";
		}

		/*
		 * CALLBACK_URL
		 */
		final String callbackUrl = ResourceUtil.getStringOrNull(
				sConfigResource, "CALLBACK_URL");

		// Same fallback rule as REDIRECT_URL, with "run_success" appended to OAUTH_SERVER_URL.
		if (StringUtil.isNotBlank(callbackUrl)) {
			CALLBACK_URL = callbackUrl;
		} else {
			CALLBACK_URL = Constants.OAUTH_SERVER_URL + "run_success";
		}

		/*
		 * CONNECT_CALLBACK_URL
		 */
		final String connectCallbackUrl = ResourceUtil.getStringOrNull(
				sConfigResource, "CONNECT_CALLBACK_URL");

		// Must stay after the REDIRECT_URL branch: a blank CONNECT_CALLBACK_URL copies
		// REDIRECT_URL, which would still be null if this ran first.
		if (StringUtil.isNotBlank(connectCallbackUrl)) {
			CONNECT_CALLBACK_URL = connectCallbackUrl;
		} else {
			CONNECT_CALLBACK_URL = REDIRECT_URL;
		}

		/*
		 * ACCEPT_HEADER_GZIP_DEFLATE
		 */
		final String acceptGzip = ResourceUtil.getStringOrNull(
				sConfigResource, "ACCEPT_HEADER_GZIP_DEFLATE");

		// The Api constructor reads this flag to request gzip encoding. A blank or missing value
		// leaves it false, and any non-blank value other than a case-insensitive "true" also
		// parses to false.
		if (StringUtil.isNotBlank(acceptGzip)) {
			ACCEPT_HEADER_GZIP_DEFLATE = Boolean
					.parseBoolean(acceptGzip);
		} else {
			ACCEPT_HEADER_GZIP_DEFLATE = false;
		}
	}
}
