/*
 * Maps the public, mutable _env selector to host names for three APIs and to a full web URL, and
 * tells whether the scheme should be https. Every getter reads _env on each call, so changing it
 * affects later requests. The development hosts and the whitelist staging host are loaded from the
 * "agp" resource bundle when the class initialises. A missing bundle or key then makes class
 * initialisation fail.
 */
package jp.co.cyberagent.agp;

import java.util.ResourceBundle;

public class URLManager {

    // 環境
    public static int _env = 0;  // 0：本番　1：ステージング 2：開発5

    public static final String AGP_AUTH_URL_PATH = "/auth/entry";
    public static final String AGP_TEXT_URL_PATH = "/tour/text";
    public static final String SG_WHITELIST_URL_PATH = "/setup/whitelist";

    private static final String AGP_AUTH_URL_OFFICIAL = "game-gateway.example";
    private static final String AGP_AUTH_URL_STAGING = "staging.game-gateway.example";
    // 開発環境のホストは設定(agp.properties)から
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("agp");
    private static final String AGP_AUTH_URL_DEVELOP = SETTINGS.getString("AGP_AUTH_URL_DEVELOP");

    private static final String AGP_TEXT_URL_OFFICIAL = "game-gateway.example";
    private static final String AGP_TEXT_URL_STAGING = "staging.game-gateway.example";
    private static final String AGP_TEXT_URL_DEVELOP = SETTINGS.getString("AGP_TEXT_URL_DEVELOP");

    /**
     * The web URLs carry a scheme and a trailing path, unlike the bare API host names that
     * HttpsRequest passes to encodedAuthority.
     */
    private static final String AGP_WEB_URL_OFFICIAL = "http://web-portal.example/tour/";
    private static final String AGP_WEB_URL_STAGING = "http://staging.web-portal.example/tour/";
    private static final String AGP_WEB_URL_DEVELOP = SETTINGS.getString("AGP_WEB_URL_DEVELOP");

    private static final String SG_WHITELIST_URL_OFFICIAL = "app-setup.example";
    private static final String SG_WHITELIST_URL_STAGING = SETTINGS.getString("SG_WHITELIST_URL_STAGING");

    /**
     * Only _env 0 counts as official, so 1 and 2 build http URLs.
     */
    public static boolean IsOfficial() {
        return (_env == 0);
    }

    public static String GetAuthAPI() {
        if (_env == 0)
            return AGP_AUTH_URL_OFFICIAL;
        else if (_env == 1)
            return AGP_AUTH_URL_STAGING;
        else if (_env == 2)
            return AGP_AUTH_URL_DEVELOP;

        return null;
    }

    /**
     * Returns a complete URL, not a host, so callers use it as is.
     */
    public static String GetRedirectURL() {
        if (_env == 0)
            return AGP_WEB_URL_OFFICIAL;
        else if (_env == 1)
            return AGP_WEB_URL_STAGING;
        else if (_env == 2)
            return AGP_WEB_URL_DEVELOP;

        return null;
    }

    public static String GetTextAPI() {
        if (_env == 0)
            return AGP_TEXT_URL_OFFICIAL;
        else if (_env == 1)
            return AGP_TEXT_URL_STAGING;
        else if (_env == 2)
            return AGP_TEXT_URL_DEVELOP;

        return null;
    }

    /**
     * Both _env 1 and 2 return the same bundle-loaded staging value.
     */
    public static String GetWhiteListAPI() {
        if (_env == 0)
            return SG_WHITELIST_URL_OFFICIAL;
        else if (_env == 1)
            return SG_WHITELIST_URL_STAGING;
        else if (_env == 2)
            return SG_WHITELIST_URL_STAGING;

        return null;
    }
}
