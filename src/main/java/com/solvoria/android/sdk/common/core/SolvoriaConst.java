/*
 * Reads the SDK's settings once, when the class is first initialized, from two resource bundles:
 * the base bundle "solvoria" and an environment bundle chosen by its MODE key. "product",
 * "staging", "sandbox" and "dev" each map to their own environment bundle, and any other value
 * maps to staging. App switches, scheme, user agent, client settings and timeout overrides come
 * from the base bundle, while server URLs, domains and timeout defaults come from the environment
 * bundle. Several values fall back to others, so the static block's order matters: MODE is read
 * before the environment bundle, REDIRECT_URL before CONNECT_CALLBACK_URL, and APPLICATION_SCHEME
 * before MELVOZA_ONLY_APPLICATION_SCHEME. A missing required key or an unparsable number throws
 * during initialization, so the class cannot load at all.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SDK定数定義
 *
 */
public class SolvoriaConst{
	/** SSO連携を利用する/しない識別用キー */
	public static final boolean SSO_ENABLE;
	
	/** 自動的にトークンをリフレッシュするかの識別用キー */
	public static final boolean AUTO_REFRESH;
	
	/** 認証ダイアログを表示するかの識別用キー */
	public static final boolean AUTH_DISPLAY_VISIBLE;
	
	/** GET以外のHTTPメソッドの場合に認証ダイアログを表示するかの識別用キー */
	public static final boolean AUTH_DISPLAY_VISIBLE_EXCEPTING_GET;
	
	/** ホームアプリ機能を利用する/しない識別用キー */
	public static final boolean HOME_APP;
	
	/** ブートストラップを自動実行するかの識別用キー */
	public static final boolean BOOTSTRAP_AUTO_EXECUTE;
	
	/** リダイレクトURLを設定するかの識別用キー */
	public static final boolean SET_REDIRECT_URL;
	
	/** アプリの実行MODE */
	public static final String MODE;
	
	/** ApplicationScheme */
	public static final String APPLICATION_SCHEME;
	
	/** デバッグモードであるかどうかの識別用キー */
	public static final boolean IS_DEBUG;
	
	/** 認証チケット取得用のリクエストコード */
	public static final int REQUEST_CODE_AUTH_TICKET = 50001;
	
	/** 認証したユーザを識別するためのチケット(Intent受け取り時のキー) */
	public static final String MSG_AUTH_TICKET = "jp.melvoza.social.common.auth.TICKET";
	
	/** 認証したユーザを識別するためのチケット(URL受け取り時のキー) */
	public static final String PARAM_AUTH_TICKET = "AUTH_TICKET";
	
	/** OAuth 2.0 Endpoint(URL) */
	public static final String OAUTH_TOKEN_URL;
	
	/** マルチパートリクエストでファイルを指定した場合のファイルパス保持用定義 */
	public static final String KEY_MULTIPART_REQUEST_FILEPATH = "MULTIPART_REQUEST_FILEPATH";
	
	/** Amebaアプリ起動Action */
	public static final String ACTION_CALL_ACTIVITY = "CALL_ACTIVITY";
	
	/** リクエストのパラメータ文字コード */
	public static final String CHARCODE = "UTF-8";
	
	/** ホームアプリのマーケットURL */
	public static final String HOME_APP_MARKET_URL = "market://details?id=jp.melvoza";
	
	/**
	 * Not final, so other code can replace it at run time; it starts as the trimmed, required
	 * USER_AGENT key of the base bundle.
	 */
	public static String USER_AGENT;
	
	/** Amebame連携アプリ間認証サーバーURL */
	public static final String OAUTH_SERVER_URL;
	
	/** DAuth認証URL */
	public static final String DAUTH_SERVER_URL;
	
	/** MelvozaID認証URL */
	public static final String AUTHORIZE_URL;
	
	/** SSO連携用AmebaID認証URL */
	public static final String SSO_AUTHORIZE_URL;

	/** Amebame連携アプリ間認証サーバードメイン */
	public static final String OAUTH_SERVER_DOMAIN;
	
	/** DAuth認証サーバードメイン */
	public static final String DAUTH_SERVER_DOMAIN;
	
	/** Amebaユーザードメイン */
	public static final String USER_MELVOZA_DOMAIN;
	
	/** Amebaドメイン */
	public static final String MELVOZA_DOMAIN;
	
	/** 任意のリダイレクトURL(未指定の場合はOAuthサーバーURL + login_success) */
	public static String REDIRECT_URL;
	
	/** コールバックURL(未指定の場合はOAuthサーバーURL + run_success) */
	public static String CALLBACK_URL;
	
	/** Amebaコネクト用コールバックURL(指定がない場合はリダイレクトURLを使用する) */
	public static String CONNECT_CALLBACK_URL;
	
	/** API Server URL */
	public static final String API_SERVER_URL;
	
	/** Tracking Server URL */
	public static final String TRACK_SERVER_URL;
	
	/** PCフロントサーバーURL */
	public static final String FRONTEND_SERVER_URL;
	
	/**
	 * Required key from the environment bundle; if it is absent, class initialization stops.
	 */
	public static final String INTERNAL_SERVER_URL;

	/**
	 * Read from the environment bundle through PropertyUtil rather than through this class's own
	 * helpers.
	 */
	public static final String TICKET_COOKIE_NAME;

	/** 決済支払い画面URL */
	public static final String PURCHASE_URL;

	/** Ameba専用アプリケーションスキーム(未指定の場合はAPPLICATION_SCHEME) */
	public static String MELVOZA_ONLY_APPLICATION_SCHEME;
	
	/** 決済完了確認APIURL */
	public static final String PURCHASE_API_URL;

	/** 新規登録URL */
	public static final String MELVOZA_REGIST_URL;

	/** クライアントID */
	public static final String CLIENT_ID;
	
	/** スコープ指定 */
	public static final String SCOPE;
	
	/** レスポンスタイプ */
	public static final String RESPONSE_TYPE;
	
	/** Acceptヘッダ("gzip,deflate")を付加するかどうか(未指定の場合はfalse) */
	public static boolean ACCEPT_HEADER_GZIP_DEFLATE;
	
	/** WebViewのパスワード保存機能を無効にする端末一覧 */
	public static String WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL;
	
	/** コネクト接続タイムアウト */
	public static final int CONNECTION_TIMEOUT;
	
	/** コネクトソケットタイムアウト */
	public static final int SOCKET_TIMEOUT;
	
	/** API接続タイムアウト */
	public static final int API_TIMEOUT;
	
	/** リフレッシュタイムアウト */
	public static final int REFRESH_TIMEOUT;
	
	/** ログアウトタイムアウト */
	public static final int LOGOUT_TIMEOUT;
	
	/** リフレッシュ間隔 */
	public static final int REFRESH_INTERVAL;
	
	/**
	 * Each of the five footer flags below reads its own key from the base bundle. A flag is true
	 * only when the value is "true" in any letter case, and an absent key gives "false".
	 */
	public static final boolean SOLVORIA_AUTH_CLOSE_FOOTER;
	
	public static final boolean TWITTER_AUTH_CLOSE_FOOTER;
	
	public static final boolean FACEBOOK_AUTH_CLOSE_FOOTER;
	
	public static final boolean MIXI_AUTH_CLOSE_FOOTER;
	
	public static final boolean MELVOZA_AUTH_CLOSE_FOOTER;

	/**
	 * Must be initialized above the static block, which reads it, because static initializers run
	 * in textual order.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("solvoria");
	/**
	 * Chosen from MODE in the static block and used by every environment-dependent lookup after
	 * that.
	 */
	private static ResourceBundle configResourceBundle;

	static {
		
		// Required key: if it is absent, getPropertyString throws MissingResourceException and the
		// class fails to initialize.
		MODE = getPropertyString(resourceBundle, "MODE");

		// 動的切替えするモード判定
		if("product".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_product");
		} else if("staging".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_staging");
		} else if("sandbox".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_sandbox");
		} else if("dev".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_dev");
		} else {
			configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_staging");
		}
		
		// getPropertyStringOrConst uses its default only when the key is absent; a present but
		// empty value stays "" and parses to false.
		SSO_ENABLE = Boolean.parseBoolean(getPropertyStringOrConst(resourceBundle, "SSO_ENABLE", "false"));
		HOME_APP = Boolean.parseBoolean(getPropertyStringOrConst(resourceBundle, "HOME_APP", "false"));
		// These three switches have no default: an absent key yields null, and
		// Boolean.parseBoolean(null) returns false.
		AUTO_REFRESH = Boolean.parseBoolean(getPropertyStringOrNull(resourceBundle, "AUTO_REFRESH"));
		AUTH_DISPLAY_VISIBLE = Boolean.parseBoolean(getPropertyStringOrNull(resourceBundle, "AUTH_DISPLAY_VISIBLE"));
		AUTH_DISPLAY_VISIBLE_EXCEPTING_GET = Boolean.parseBoolean(getPropertyStringOrNull(resourceBundle, "AUTH_DISPLAY_VISIBLE_EXCEPTING_GET"));
		// Example of the default rule: with no BOOTSTRAP_AUTO_EXECUTE key the value is "true" and
		// the flag is true, while "BOOTSTRAP_AUTO_EXECUTE=" gives "" and false.
		BOOTSTRAP_AUTO_EXECUTE = Boolean.parseBoolean(getPropertyStringOrConst(resourceBundle, "BOOTSTRAP_AUTO_EXECUTE", "true"));
		SET_REDIRECT_URL = Boolean.parseBoolean(getPropertyStringOrConst(resourceBundle, "SET_REDIRECT_URL", "true"));
		
		// Required, unlike the switches above; any value other than "true" in some letter case
		// leaves debug mode off.
		IS_DEBUG = Boolean.parseBoolean(getPropertyString(resourceBundle, "IS_DEBUG"));
		AUTHORIZE_URL = PropertyUtil.getPropertyStringOrNull(resourceBundle, "AUTHORIZE_URL");
		SSO_AUTHORIZE_URL = PropertyUtil.getPropertyStringOrNull(resourceBundle, "SSO_AUTHORIZE_URL");
		
		// Assigned before MELVOZA_ONLY_APPLICATION_SCHEME, which copies this value when its own
		// key is unset.
		APPLICATION_SCHEME = getPropertyString(resourceBundle, "APPLICATION_SCHEME");
		
		String redirectUrl = PropertyUtil.getPropertyStringOrNull(resourceBundle, "REDIRECT_URL");
		// Null and empty both count as unset. The fallback appends "login_success" straight onto
		// the environment's OAUTH_SERVER_URL with no separator, so a base value "X/" yields
		// "X/login_success".
		if ( redirectUrl != null && !redirectUrl.equals("") ) {
			REDIRECT_URL = redirectUrl;
		} else {
			// The key is read directly here because the final OAUTH_SERVER_URL field is only
			// assigned further down.
			REDIRECT_URL = getPropertyString(configResourceBundle, "OAUTH_SERVER_URL") + "login_success";
		}
		
		String callbackUrl = PropertyUtil.getPropertyStringOrNull(resourceBundle, "CALLBACK_URL");
		// Same rule as the redirect URL, but "run_success" is appended to the same server URL.
		if ( callbackUrl != null && !callbackUrl.equals("") ) {
			CALLBACK_URL = callbackUrl;
		} else {
			CALLBACK_URL = getPropertyString(configResourceBundle, "OAUTH_SERVER_URL") + "run_success";
		}

        /*
           CONNECT_CALLBACK_URLがない場合のみ
           コールバック --> 任意のリダイレクトURL で処理を行う
        */
        String connectCallbackUrl = PropertyUtil.getPropertyStringOrNull(resourceBundle, "CONNECT_CALLBACK_URL");
        // Unlike the two URLs above, the fallback here is the already resolved REDIRECT_URL, which
        // may itself be the derived login_success URL.
        if ( connectCallbackUrl != null && !connectCallbackUrl.equals("") ) {
            CONNECT_CALLBACK_URL = connectCallbackUrl;
        } else {
            CONNECT_CALLBACK_URL = REDIRECT_URL;
        }

		// デバッグモード設定
		if(IS_DEBUG == true){
			
			/* wireのログをコンソールに出力するかどうか */
			Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
			
			/* ヘッダのログをコンソール出力するかどうか */
			Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
			
			// These system properties are process-wide: they select the commons-logging SimpleLog
			// with timestamps and set the HTTP client loggers to debug. They are set only in debug
			// mode and are never reset here.
			System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
			
			/* wireのログをコンソールに出力するかどうか */
			System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire","debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http","debug");
			
			/* ヘッダのログをコンソール出力するかどうか */
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug");
		}
		
		// WEBViewの保存機能を無効にするTerminal一覧
		String webViweSavePasswdFalseTerminal = PropertyUtil.getPropertyStringOrNull(configResourceBundle, "WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL");
		// Read from the environment bundle, not the base one. An absent or empty value becomes "",
		// so the field is non-null once the block has run.
		if(webViweSavePasswdFalseTerminal != null && !webViweSavePasswdFalseTerminal.equals("")){
			WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL = webViweSavePasswdFalseTerminal;
		}else{
			WEBVIEW_SAVE_PASSWORD_FALSE_TERMINAL = "";
		}

		// Acceptヘッダ(gzip,deflate)を付加するかどうか
		String strAcceptHeaderGzipDeflate = getPropertyStringOrNull(resourceBundle, "ACCEPT_HEADER_GZIP_DEFLATE");

		// An absent or empty value leaves the flag false; any other value except "true" in some
		// letter case also gives false.
		if(strAcceptHeaderGzipDeflate != null && !strAcceptHeaderGzipDeflate.equals("")){
			ACCEPT_HEADER_GZIP_DEFLATE = Boolean.parseBoolean(strAcceptHeaderGzipDeflate);
		}else{
			ACCEPT_HEADER_GZIP_DEFLATE = false;
		}
		
		String strMelvozaOnlyApplicationAchema = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MELVOZA_ONLY_APPLICATION_SCHEME");
		// An absent or empty key falls back to APPLICATION_SCHEME, so the two schemes are equal
		// unless this key is set.
		if(strMelvozaOnlyApplicationAchema != null && !strMelvozaOnlyApplicationAchema.equals("")){
			MELVOZA_ONLY_APPLICATION_SCHEME = strMelvozaOnlyApplicationAchema;
		}else{
			MELVOZA_ONLY_APPLICATION_SCHEME = APPLICATION_SCHEME;
		}
		
		// Required key, trimmed like every other value read here.
		USER_AGENT = getPropertyString(resourceBundle, "USER_AGENT");
		
		// From here on, the environment bundle supplies required server URLs and domains; each
		// absent key throws and stops initialization.
		OAUTH_SERVER_URL = getPropertyString(configResourceBundle, "OAUTH_SERVER_URL");
		DAUTH_SERVER_URL = getPropertyString(configResourceBundle, "DAUTH_SERVER_URL");
		OAUTH_SERVER_DOMAIN = getPropertyString(configResourceBundle, "OAUTH_SERVER_DOMAIN");
		DAUTH_SERVER_DOMAIN = getPropertyString(configResourceBundle, "DAUTH_SERVER_DOMAIN");
		USER_MELVOZA_DOMAIN = getPropertyString(configResourceBundle, "USER_MELVOZA_DOMAIN");
		MELVOZA_DOMAIN = getPropertyString(configResourceBundle, "MELVOZA_DOMAIN");
		// Plain concatenation: the environment's OAUTH_TOKEN_URL value is appended to
		// OAUTH_SERVER_URL, so "A/" and "token" give "A/token".
		OAUTH_TOKEN_URL = OAUTH_SERVER_URL + getPropertyString(configResourceBundle, "OAUTH_TOKEN_URL");
		API_SERVER_URL = getPropertyString(configResourceBundle, "API_SERVER_URL");
		TRACK_SERVER_URL = getPropertyString(configResourceBundle, "TRACK_SERVER_URL");
		FRONTEND_SERVER_URL = getPropertyString(configResourceBundle, "FRONTEND_SERVER_URL");
		INTERNAL_SERVER_URL = getPropertyString(configResourceBundle, "INTERNAL_SERVER_URL");
		PURCHASE_URL = getPropertyString(configResourceBundle, "PURCHASE_URL");
		PURCHASE_API_URL = getPropertyString(configResourceBundle, "PURCHASE_API_URL");
		MELVOZA_REGIST_URL = getPropertyString(configResourceBundle, "MELVOZA_REGIST_URL");
		TICKET_COOKIE_NAME = PropertyUtil.getPropertyString(configResourceBundle, "TICKET_COOKIE_NAME");
		
		// May be null, since an absent key is not replaced by any default.
		CLIENT_ID = getPropertyStringOrNull(resourceBundle, "CLIENT_ID");
		// Required, unlike CLIENT_ID.
		SCOPE = getPropertyString(resourceBundle, "SCOPE");
		// "token" is used only when the key is absent.
		RESPONSE_TYPE = getPropertyStringOrConst(resourceBundle, "RESPONSE_TYPE", "token");

		// The default argument is evaluated before the call, so the environment's
		// DEFAULT_CONNECTION_TIMEOUT key is required even when the base bundle overrides it. For
		// example, base CONNECTION_TIMEOUT=15000 gives 15000, and no base key gives the
		// environment default. A non-numeric or empty value throws NumberFormatException.
		CONNECTION_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "CONNECTION_TIMEOUT", getPropertyString(configResourceBundle, "DEFAULT_CONNECTION_TIMEOUT")));
		SOCKET_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "SOCKET_TIMEOUT", getPropertyString(configResourceBundle, "DEFAULT_SOCKET_TIMEOUT")));
		API_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "API_TIMEOUT", getPropertyString(configResourceBundle, "DEFAULT_API_TIMEOUT")));
		REFRESH_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "REFRESH_TIMEOUT", getPropertyString(configResourceBundle, "DEFAULT_REFRESH_TIMEOUT")));
		LOGOUT_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "LOGOUT_TIMEOUT", getPropertyString(configResourceBundle, "DEFAULT_LOGOUT_TIMEOUT")));

		SOLVORIA_AUTH_CLOSE_FOOTER = Boolean.valueOf(getPropertyStringOrConst(resourceBundle, "SOLVORIA_AUTH_CLOSE_FOOTER", Boolean.FALSE.toString()));
		TWITTER_AUTH_CLOSE_FOOTER = Boolean.valueOf(getPropertyStringOrConst(resourceBundle, "TWITTER_AUTH_CLOSE_FOOTER", Boolean.FALSE.toString()));
		FACEBOOK_AUTH_CLOSE_FOOTER = Boolean.valueOf(getPropertyStringOrConst(resourceBundle, "FACEBOOK_AUTH_CLOSE_FOOTER", Boolean.FALSE.toString()));
		MIXI_AUTH_CLOSE_FOOTER = Boolean.valueOf(getPropertyStringOrConst(resourceBundle, "MIXI_AUTH_CLOSE_FOOTER", Boolean.FALSE.toString()));
		MELVOZA_AUTH_CLOSE_FOOTER = Boolean.valueOf(getPropertyStringOrConst(resourceBundle, "MELVOZA_AUTH_CLOSE_FOOTER", Boolean.FALSE.toString()));
		
		// Same override pattern as the timeouts, except the environment default key is
		// REFRESH_INTERVAL itself, with no DEFAULT_ prefix.
		REFRESH_INTERVAL = Integer.parseInt(getPropertyStringOrConst(resourceBundle, "REFRESH_INTERVAL", getPropertyString(configResourceBundle, "REFRESH_INTERVAL")));

	}
	
	/**
	 * Private, so the class is never instantiated and its fields are read statically.
	 */
	private SolvoriaConst() {
	}
	
	/**
	 * Used for required keys: ResourceBundle.getString throws MissingResourceException when the
	 * key is absent, and the value is trimmed.
	 */
	private static String getPropertyString(ResourceBundle resourceBundle, String key) {
		return resourceBundle.getString(key).trim();
	}

	/**
	 * Turns an absent key into null; a present key holding only spaces comes back as "".
	 */
	private static String getPropertyStringOrNull(ResourceBundle resourceBundle, String key) {
		String value = null;
		try {
			value = resourceBundle.getString(key).trim();
		} catch (MissingResourceException ex) {
			// nop
		}
		
		return value;
	}
	
	/**
	 * Decodes the trimmed value through SolvoriaCryptor.decrypt with the native key. Any
	 * Exception, from a missing key to bad hex or failed decryption, yields null, while Errors
	 * such as a native library load failure still propagate.
	 */
	private static String getPropertyEncryptStringOrNull(ResourceBundle resourceBundle, String key) {
		String value = null;
		try {
			String property = resourceBundle.getString(key).trim();
			value = SolvoriaCryptor.decrypt(property);
		} catch (Exception e) {
			// nop
		}
		
		return value;
	}
	
	/**
	 * The default replaces only null, that is, an absent key; an empty value is returned as "".
	 */
	private static String getPropertyStringOrConst(ResourceBundle resourceBundle, String key, String defaultValue) {
		String value = getPropertyStringOrNull(resourceBundle, key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Same rule applied to the decrypted value, so a value that fails to decrypt also gets the
	 * default.
	 */
	private static String getPropertyEncryptStringOrConst(ResourceBundle resourceBundle, String key, String defaultValue) {
		String value = getPropertyEncryptStringOrNull(resourceBundle, key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

}
