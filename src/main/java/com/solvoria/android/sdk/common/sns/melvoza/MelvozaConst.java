/*
 * Reads the Melvoza connection settings once, at class initialization, from two resource bundles.
 * The "social" bundle supplies the mode, keys, secrets and an optional redirect URL. The mode
 * selects a second bundle that supplies server URLs and scopes. Static initializers run in source
 * order, so that bundle is chosen before the fields that read it, and REDIRECT_URL is set last,
 * after AUTHORIZE_URL exists.
 */
package com.solvoria.android.sdk.common.sns.melvoza;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.ResourceBundle;

/**
 * Holds only static values; the private constructor prevents instances.
 */
public class MelvozaConst {
	/** リソースバンドル（SNS情報）. */
	private static final ResourceBundle resourceBundle = PropertyUtil.getBundle("social");

	/** 実行モード. */
	public static final String MODE = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MELVOZA_MODE");

	/** リソースバンドル（接続先設定）. */
	private static ResourceBundle configResourceBundle;
	static {
		// Unknown or missing modes fall back to the staging bundle.
		if ("product".equals(MODE)) {
			// The comparison is exact and case-sensitive, so "Product" or a missing MODE also
			// selects the staging bundle.
			configResourceBundle = ResourceBundle.getBundle("melvozaConfig_product");
		} else if ("staging".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("melvozaConfig_staging");
		} else if ("sandbox".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("melvozaConfig_sandbox");
		} else {
			// staging向けの接続先をデフォルト扱いにする
			configResourceBundle = ResourceBundle.getBundle("melvozaConfig_staging");
		}
	}

	/**************************************************
	 ** API
	 **************************************************/
	/** OAuthサーバーURL */
	public static final String AUTHORIZE_URL = PropertyUtil.getPropertyStringOrNull(configResourceBundle,
			"OAUTH_SERVER_URL");

	/** リダイレクト（認証後の受け口）URI. */
	public static String REDIRECT_URL = null;

	/** API接続先. */
	public static final String API_ENDPOINT = AUTHORIZE_URL + "token";

	/** レスポンスデータフォーマット. */
	public static final String DATA_FORMAT = "json";

	/** ConsumerKey. */
	public static final String CONSUMER_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle,
			"MELVOZA_CONSUMER_KEY");

	/** ConsumerSecret. */
	public static final String CONSUMER_SECRET = PropertyUtil.getPropertyStringOrNull(resourceBundle,
			"MELVOZA_CONSUMER_SECRET");

	/** Scope */
	public static final String SCOPE = PropertyUtil.getPropertyStringOrNull(configResourceBundle, "MELVOZA_SCOPE");

	/** MelvozaGold用ConsumerKey */
	public static final String AMEGOLD_CONSUMER_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "AMEGOLD_CONSUMER_KEY");

	/** MelvozaGold用ConsumerSecret */
	public static final String AMEGOLD_CONSUMER_SECRET = PropertyUtil.getPropertyStringOrNull(resourceBundle, "AMEGOLD_CONSUMER_SECRET");

	/** MelvozaGold用Scope */
	public static final String AMEGOLD_SCOPE = PropertyUtil.getPropertyStringOrNull(configResourceBundle, "AMEGOLD_SCOPE");

	/** Scope */
	public static final String SPPOINT_SCOPE = PropertyUtil.getPropertyStringOrNull(configResourceBundle,
			"SPPOINT_SCOPE");

	/** プラットフォームサーバーBaseURL */
	public static final String PLATFORM_SERVER_URL = PropertyUtil.getPropertyString(configResourceBundle,
			"PLATFORM_SERVER_URL");

	/** プレミアムサーバーBaseURL */
	public static final String PREMIUM_SERVER_URL = PropertyUtil.getPropertyString(configResourceBundle,
			"PREMIUM_SERVER_URL");

	/** ログサーバーBaseURL */
	public static final String LOG_SERVER_URL = PropertyUtil.getPropertyString(configResourceBundle, "LOG_SERVER_URL");

	/** エモジサーバーBaseURL */
	public static final String EMOJI_SERVER_URL = PropertyUtil.getPropertyString(configResourceBundle,
			"EMOJI_SERVER_URL");

	/** メンテナンス画面URL */
	public static final String MAINTENANCE_URL = PropertyUtil.getPropertyString(configResourceBundle, "MAINTENANCE_URL");

	static {
		// REDIRECT_URL is not final so that it can be assigned here. The dialog matches page URLs
		// against it by prefix to detect a finished login.
		String redirectUrl = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MELVOZA_REDIRECT_URL");

		// APIリクエスト用定数
		if (redirectUrl != null) {
			REDIRECT_URL = redirectUrl;
		} else {
			// Without an explicit setting, the redirect URL is derived by appending a path
			// directly to AUTHORIZE_URL, the same way API_ENDPOINT appends "token".
			REDIRECT_URL = AUTHORIZE_URL + "static/connect_authorize_success.html";
		}
	}

	/**
	 * コンストラクタ。
	 */
	private MelvozaConst() {
	}

}
