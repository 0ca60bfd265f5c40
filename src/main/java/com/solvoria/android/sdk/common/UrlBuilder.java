/*
 * Builds and recognises the URLs of the sign-in web flows: authorize, SSO, bridge, registration,
 * connect and logout. Builders combine server roots from Constants with app settings from Config
 * and the client id and scope of the Solvoria instance. The is* checks are prefix matches that the
 * web dialogs and the refresh listener use to classify a loaded or redirected URL.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class UrlBuilder {

    private static String PROVIDER_ID_PARAM = "provider_id";
    private static String FRAME_ID_PARAM = "frm_id";

    /**
     * Returns the authorize URL, choosing the provider by the SSO setting.
     */
    public static String buildLoginUrl(Context context, int providerType, Map<String, String> options) {
        String startUrl;
        if (Config.SSO_ENABLE) {
            if (SsoUtil.isSsoHostApp(context)) {
                startUrl = UrlBuilder.buildAuthorizeUrl(providerType, options);
            } else if (SsoUtil.isOfficialAppInstalled(context)) {
                if (options == null) {
                    options = new HashMap<String, String>();
                }
                options.put("type", "sso_app");
                startUrl = UrlBuilder.buildAuthorizeUrl(providerType, options);
            } else {
                // Provider 0 matches no case in buildAuthorizeQuery, so no provider_id or frm_id
                // is sent.
                startUrl = UrlBuilder.buildAuthorizeUrl(0, options);
            }
        } else {
            startUrl = UrlBuilder.buildAuthorizeUrl(providerType, options);
        }
        return startUrl;
    }

    public static String buildAuthorizeUrl(int providerType, Map<String, String> options) {
        return getAuthorizeBaseUrl() + "?" + buildAuthorizeQuery(providerType, options);
    }

    /**
     * Fixed user/check path under the DAuth server, with client_id and scope appended as they are.
     */
    public static String buildUserCheckUrl() {
        Solvoria client = Solvoria.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.DAUTH_SERVER_URL);
        builder.append("user/check");
        builder.append("?client_id=").append(client.getClientId());
        builder.append("&scope=").append(client.getScope());
        return builder.toString();
    }

    public static String getAuthorizeBaseUrl() {
        // A non-empty Config.AUTHORIZE_URL overrides the default. A null or empty value falls back
        // to the DAuth server plus "authorize".
        String url = Config.AUTHORIZE_URL;
        if (TextUtils.isEmpty(url)) {
            url = Constants.DAUTH_SERVER_URL + "authorize";
        }
        return url;
    }

    public static String buildSsoTopUrl(String callbackUrl) {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.DSSO_SERVER_URL);
        builder.append("sso/top");
        // If urlEncode returns null, the whole query is left out and the bare sso/top URL is
        // returned.
        String encode = UrlUtil.urlEncode(callbackUrl, "UTF-8");
        if (encode != null) {
            builder.append("?");
            builder.append("callback=");
            builder.append(encode);
        }

        return builder.toString();
    }

    public static String buildBridgeUrl(String hand_stamp) {
        Solvoria client = Solvoria.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.DAUTH_SERVER_URL);
        builder.append("bridge");

        // A null hand_stamp yields the bare bridge URL. Otherwise the SSO client id goes in
        // client_id and this app's client id in callback_client.
        if (hand_stamp != null) {
            builder.append("?");
            builder.append("hand_stamp=").append(hand_stamp);
            builder.append("&client_id=").append(Constants.DSSO_CLIENT_ID);
            builder.append("&callback_client=").append(client.getClientId());
            builder.append("&callback=").append(UrlUtil.urlEncode(Config.REDIRECT_URL, "UTF-8"));
        }
        return builder.toString();
    }

    public static boolean isSsoLoginUrl(String url) {
        return url.startsWith(Constants.DSSO_SERVER_URL + "sso/login");
    }

    public static boolean isSsoChangeUserUrl(String url) {
        return url.startsWith(Constants.DSSO_SERVER_URL + "sso/change/user");
    }

    /**
     * Accepts the path under either the OAuth server or the DAuth server.
     */
    public static boolean isChangeUserUrl(String url) {
        return url.startsWith(Constants.OAUTH_SERVER_URL + "sso/change/user") || url.startsWith(Constants.DAUTH_SERVER_URL + "sso/change/user");
    }

    /**
     * Same as buildAuthorizeUrl(0, null): base parameters only, with no provider.
     */
    static String buildDefaultAuthorizeUrl() {
        return getAuthorizeBaseUrl() + "?" + buildAuthorizeQuery(0, null);
    }

    public static boolean isSsoDownloadUrl(String url) {
        return url.startsWith(Constants.OAUTH_SERVER_URL + "sso/download") || url.startsWith(Constants.DAUTH_SERVER_URL + "sso/download");
    }

    /*
        * 認証画面URL生成
        */
    public static String buildAuthorizeQuery(int providerType, Map<String, String> options) {
        // Builds the base parameters first, then any provider fields, then the caller's options.
        // For providerType 2 with HOME_APP set, the query has provider_id=facebook plus that
        // case's fixed frm_id.
        Solvoria client = Solvoria.getInstance();

        Map<String, String> params = new HashMap<String, String>();

        params.put("client_id", client.getClientId());
        params.put("scope", client.getScope());
        // redirect_uri is sent only when the flag is set and the URL is non-empty.
        if (Config.SET_REDIRECT_URL && !TextUtils.isEmpty(Config.REDIRECT_URL)) {
            params.put("redirect_uri", Config.REDIRECT_URL);
        }
        params.put("response_type", "token");

        // Any type outside 1 to 6, such as 0, adds no provider fields.
        switch (providerType) {
            case 1:
                params.put(PROVIDER_ID_PARAM, "melvoza");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-home_r.amm-login");
                }
                break;
            case 2:
                params.put(PROVIDER_ID_PARAM, "facebook");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-connect_r.amm-fb");
                }
                break;
            case 3:
                params.put(PROVIDER_ID_PARAM, "twitter");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-connect_r.amm-tw");
                }
                break;
            case 4:
                params.put(PROVIDER_ID_PARAM, "mixi");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-connect_r.amm-mx");
                }
                break;
            case 5:
                params.put(PROVIDER_ID_PARAM, "google");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-connect_r.amm-gl");
                }
                break;
            case 6:
                params.put(PROVIDER_ID_PARAM, "yahoo");
                if (Config.HOME_APP) {
                    params.put(FRAME_ID_PARAM, "c.amm-app_l.dr-connect_r.amm-yh");
                }
                break;
        }
        // Options are applied last, so they can replace any earlier key, including client_id or
        // response_type.
        if (options != null && !options.isEmpty()) {
            params.putAll(options);
        }
        // Parameters sit in a HashMap, so their order in the query is not fixed.
        return UrlUtil.convertMapToQueryString(params, "UTF-8");
    }

    /*
      *  登録画面URL判定
      */
    public static boolean isMailtoRegistUrl(String url) {
        return url.startsWith("mailto:registsp-");
    }

    /*
     *  登録用メールアドレス変換
     */
    public static String convertMailtoRegistUrl(String url) {
        // The url must contain "@", or substring throws. For "mailto:registsp-abc@host" the parts
        // are "mailto:registsp" and "abc", and the result is "mailto:registsp-3419-" + scheme +
        // "@host". A local part with a different number of hyphens is kept unchanged.
        String localPart = url.substring(0, url.indexOf("@"));
        String[] parts = localPart.split("-");
        if (parts.length == 2) {
            parts[1] = "3419";
            localPart = parts[0] + "-" + parts[1];
        }
        // The domain part keeps its leading "@".
        String domainPart = url.substring(url.indexOf("@"), url.length());
        return localPart + "-" + Config.APPLICATION_SCHEME + domainPart;
    }

    /*
     *  登録画面URL判定
     */
    public static boolean isRegistUrl(String url) {
        return url.startsWith(Constants.MELVOZA_REGIST_URL);
    }

    /*
     *  登録画面URL生成
     */
    public static String buildRegistUrl() {
        // Registration page with a fixed frmid and the app scheme as ex2.
        return Constants.MELVOZA_REGIST_URL + "?frmid=3419&ex2=" + Config.APPLICATION_SCHEME;
    }

    /*
     *  リダイレクトURL判定
     */
    public static boolean isRedirectUrl(String url) {
        // Prefix match against the configured redirect URL, used when scanning the refresh
        // redirect chain.
        return url.startsWith(Config.REDIRECT_URL);
    }

    /*
     *  コールバックURL判定（WebDialog用）
     */
    public static boolean isCallbackUrl(String url) {
        return url.startsWith(Config.CALLBACK_URL);
    }

    /*
    *  コールバックURL判定（SDK連携用）
    */
    public static boolean isConnectCallbackUrl(String url) {
        return url.startsWith(Config.CONNECT_CALLBACK_URL);
    }

    /*
    *  メール登録画面URL生成
    */
    public static String buildRegisterPageUrl() {
        return Constants.FRONTEND_SERVER_URL + "#register?callback=" + Config.CALLBACK_URL;
    }

    /*
    *  連携追加URL生成
    */
    public static String buildConnectAddUrl(Solvoria client, int providerType) {
        // The path is DAuth + "connect/add/" + provider + "/" + the URL-encoded client id.
        // Provider 3 with client "abc" gives ".../connect/add/twitter/abc". An unknown type leaves
        // the provider segment empty, giving "connect/add//abc".
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.DAUTH_SERVER_URL);
        builder.append("connect/add/");

        switch (providerType) {
            case 1:
                builder.append("melvoza");
                break;
            case 2:
                builder.append("facebook");
                break;
            case 3:
                builder.append("twitter");
                break;
            case 4:
                builder.append("mixi");
                break;
            case 5:
                builder.append("google");
                break;
            case 6:
                builder.append("yahoo");
                break;
        }
        builder.append("/");
        try {
            builder.append(URLEncoder.encode(client.getClientId(), "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }

        return builder.toString();
    }


    /*
     *  oauthコールバックURL判定（WebDialog用）
     */
    static boolean isOAuthCallbackUrl(String url) {
        // Matches the https form of the frontend root, even when FRONTEND_SERVER_URL starts with
        // http:.
        return url.startsWith(Constants.FRONTEND_SERVER_URL.replace("http:", "https:") + "oauth/melvoza/callback");
    }

    /*
    *  ログアウトURL生成
    */
    static String buildLogoutUrl(String callbackUrl) {
        // The callback URL is URL-encoded. If encoding throws, the result ends in "?callback=".
        StringBuffer buffer = new StringBuffer();
        buffer.append(Constants.FRONTEND_SERVER_URL);
        buffer.append("logout");
        try {
            buffer.append("?callback=");
            buffer.append(URLEncoder.encode(callbackUrl, "UTF-8"));
        } catch (UnsupportedEncodingException ignore) {
        }
        return buffer.toString();
    }
}
