/*
 * Selects one environment bundle from the MODE setting and reads server URLs, cookie and file
 * names, and default timeout strings from it into static fields. It then fills byte-array and
 * string fields from accessor methods on AesCipher, CryptoKeys and CryptoHelper. All of this
 * happens during class initialization, in textual order: the mode-selecting static block runs
 * first, the field initializers after it read the chosen bundle, and the later static blocks
 * assign the blank finals. Config uses these values as fallbacks and parses the timeout strings
 * itself, so a non-numeric timeout here fails Config's initialization.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.util.ResourceBundle;

public class Constants {

	static final String AUTHORIZE_WEBVIEW_USERAGENT = "";
	static final String HOME_APP_MARKET_URL = "market://details?id=jp.melvoza";
	static final String ID_FILE_NAME_PREFIX = "Id_";
	static final String OAUTH_TOKEN_FILE_NAME_PREFIX = "Solvoria_OAuthToken_";

	/**
	 * Set once by the first static block below. Any field initializer that reads it must stay
	 * textually after that block, or it reads null.
	 */
	private static ResourceBundle sConstantsResource;

	static {
		// MODEに応じて接続先設定のリソースを切り替える
		// (MODE is read from the bundle here, not from Config, whose defaults come from this
		// class: reading Config first would leave those defaults null.)
		final String mode = ResourceUtil.getString(ResourceBundleProvider.getResourceBundle("solvoria"), "MODE");
		// The comparisons are case-sensitive and null-safe: a missing MODE gives null, which
		// matches no branch, and "Product" also falls through to the staging bundle.
		if ("product".equals(mode)) {
			sConstantsResource = ResourceBundleProvider
					.getResourceBundle("solvoriaConfig_product");
		} else if ("staging".equals(mode)) {
			sConstantsResource = ResourceBundleProvider
					.getResourceBundle("solvoriaConfig_staging");
		} else if ("sandbox".equals(mode)) {
			sConstantsResource = ResourceBundleProvider
					.getResourceBundle("solvoriaConfig_sandbox");
		} else if ("dev".equals(mode)) {
			sConstantsResource = ResourceBundleProvider
					.getResourceBundle("solvoriaConfig_dev");
		} else {
			// Any unmatched mode uses the same bundle as "staging".
			sConstantsResource = ResourceBundleProvider
					.getResourceBundle("solvoriaConfig_staging");
		}
	}

	/**
	 * Base for Config's fallback redirect and callback URLs, which append a path segment to it
	 * directly.
	 */
	static final String OAUTH_SERVER_URL = ResourceUtil.getString(
			sConstantsResource, "OAUTH_SERVER_URL");
	static final String DAUTH_SERVER_URL = ResourceUtil.getString(
			sConstantsResource, "DAUTH_SERVER_URL");
	static final String OAUTH_SERVER_DOMAIN = ResourceUtil.getString(
			sConstantsResource, "OAUTH_SERVER_DOMAIN");
	static final String DAUTH_SERVER_DOMAIN = ResourceUtil.getString(
			sConstantsResource, "DAUTH_SERVER_DOMAIN");
	static final String USER_MELVOZA_DOMAIN = ResourceUtil.getString(
			sConstantsResource, "USER_MELVOZA_DOMAIN");
	static final String MELVOZA_DOMAIN = ResourceUtil.getString(
			sConstantsResource, "MELVOZA_DOMAIN");
	static final String DSSO_SERVER_URL = ResourceUtil.getString(
			sConstantsResource, "DSSO_SERVER_URL");
	static final String DSSO_DOMAIN = ResourceUtil.getString(
			sConstantsResource, "DSSO_DOMAIN");
	static final String DSSO_CLIENT_ID = ResourceUtil.getString(
			sConstantsResource, "DSSO_CLIENT_ID");


	/**
	 * Blank final: assigned in the static block further down, which the compiler requires to
	 * happen exactly once before initialization ends.
	 */
	public static final String API_SERVER_URL;
	public static final String TRACK_SERVER_URL = ResourceUtil.getString(
			sConstantsResource, "TRACK_SERVER_URL");
	public static final String FRONTEND_SERVER_URL = ResourceUtil.getString(
			sConstantsResource, "FRONTEND_SERVER_URL");
	static final String INTERNAL_SERVER_URL;

    public static final String PURCHASE_URL = ResourceUtil.getString(sConstantsResource, "PURCHASE_URL");
    public static final String PURCHASE_API_URL = ResourceUtil.getString(sConstantsResource, "PURCHASE_API_URL");

    static final String MELVOZA_REGIST_URL = ResourceUtil.getString(sConstantsResource,"MELVOZA_REGIST_URL");
	static final String TICKET_COOKIE_NAME = ResourceUtil.getString(sConstantsResource,"TICKET_COOKIE_NAME");
	static {
		API_SERVER_URL = ResourceUtil.getString(sConstantsResource,
				"API_SERVER_URL");
		INTERNAL_SERVER_URL = ResourceUtil.getString(sConstantsResource,
				"INTERNAL_SERVER_URL");
	}

	/**
	 * accessTokenリフレッシュインターバル
	 */
	static final String DEFAULT_REFRESH_INTERVAL = ResourceUtil.getString(
			sConstantsResource, "REFRESH_INTERVAL");

	/**
	 * コネクションタイムアウト
	 */
	static final String DEFAULT_CONNECTION_TIMEOUT = ResourceUtil.getString(
			sConstantsResource, "DEFAULT_CONNECTION_TIMEOUT");

	/**
	 * ソケットタイムアウト
	 */
	static final String DEFAULT_SOCKET_TIMEOUT = ResourceUtil.getString(
			sConstantsResource, "DEFAULT_SOCKET_TIMEOUT");

	/**
	 * APIタイムアウト
	 */
	static final String DEFAULT_API_TIMEOUT = ResourceUtil.getString(
			sConstantsResource, "DEFAULT_API_TIMEOUT");

	/**
	 * リフレッシュタイムアウト
	 */
	static final String DEFAULT_REFRESH_TIMEOUT = ResourceUtil.getString(
			sConstantsResource, "DEFAULT_REFRESH_TIMEOUT");

	/**
	 * ログアウトタイムアウト
	 */
	static final String DEFAULT_LOGOUT_TIMEOUT = ResourceUtil.getString(
			sConstantsResource, "DEFAULT_LOGOUT_TIMEOUT");

	/**
	 * These arrays and the encodedValue strings below are blank finals, each filled once by the
	 * last static block from an accessor call.
	 */
	static final byte[] signingKeyBytes;
	static final byte[] hashKeyBytes;

	static final byte[] cipherKeyBytes;
	static final byte[] macKeyBytes;
	static final byte[] ivBytes;

	/**
	 * The numbers in these field names do not follow the getters that fill them (encodedValue3
	 * comes from getAppInfo2, encodedValue2 from getAppInfo5), so read the mapping from the static
	 * block.
	 */
	static final String encodedValue3;
	static final String encodedValue2;
	static final String encodedValue4;
	static final String encodedValue5;
	static final String encodedValue6;
	static final String encodedValue7;
	static final String encodedValue8;
	static final String encodedValue9;
	static final String encodedValue10;
	static final String encodedValue11;
	static final String encodedValue12;
	static final String encodedValue13;

	static {
		// signingKeyBytes comes from AesCipher, while the other four arrays come from CryptoKeys.
		signingKeyBytes = AesCipher.getDefaultKey();
		hashKeyBytes = CryptoKeys.getKeyQuinary();
		cipherKeyBytes = CryptoKeys.getKeyTertiary();
		macKeyBytes = CryptoKeys.getKeySecondary();
		ivBytes = CryptoKeys.getKeyQuaternary();

		encodedValue3 = CryptoHelper.getAppInfo2();
		encodedValue2 = CryptoHelper.getAppInfo5();
		encodedValue4 = CryptoHelper.getAppInfo6();
		encodedValue5 = CryptoHelper.getAppInfo8();
		encodedValue6 = CryptoHelper.getAppInfo10();
        encodedValue7 = CryptoHelper.getAppInfo9();

		// The last six strings come from AesCipher getters rather than from CryptoHelper.
		encodedValue8 = AesCipher.getAesCbcPkcs5Transformation();
		encodedValue9 = AesCipher.getAesAlgorithm();
        encodedValue10 = AesCipher.getDesAlgorithm();
        encodedValue11 = AesCipher.getDesTransformation();
        encodedValue12 = AesCipher.getAesCbcIso10126Transformation();
        encodedValue13 = AesCipher.getBlowfishAlgorithm();
	}

	/**
	 * Private: Constants exposes only static fields.
	 */
	private Constants() {
	}
}
