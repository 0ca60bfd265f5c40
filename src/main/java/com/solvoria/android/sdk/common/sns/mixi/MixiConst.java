/*
 * Holds the mixi endpoint and client settings, read once from the "social" bundle through
 * PropertyUtil when the class loads. The authorize URL and the token endpoint fall back to
 * built-in defaults. The redirect URL, consumer key, secret and scope get no default here, and the
 * dialog refuses to go on when the redirect URL is null or empty.
 */
package com.solvoria.android.sdk.common.sns.mixi;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.ResourceBundle;

/**
 * MixiSDKの定数.
 */
class MixiConst {

    private static final ResourceBundle resourceBundle = PropertyUtil.getBundle("social");

    public static final String AUTHORIZE_URL = PropertyUtil.getPropertyStringOrConst(resourceBundle, "MIXI_AUTHORIZE_URL", "https://mixi.jp/connect_authorize.pl");
    public static final String API_ENDPOINT = PropertyUtil.getPropertyStringOrConst(resourceBundle, "MIXI_API_ENDPOINT", "https://secure.mixi-platform.com/2/token");

    public static final String REDIRECT_URL = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_REDIRECT_URL");
    public static final String CONSUMER_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_CONSUMER_KEY");
    public static final String CONSUMER_SECRET = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_CONSUMER_SECRET");
    public static final String SCOPE = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_SCOPE");

    private MixiConst() {
    }

}
