package com.solvoria.android.sdk.common.sns.mixi;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.ResourceBundle;

/**
 * MixiSDKの定数.
 */
class MixiConst {

    public static final String AUTHORIZE_URL = "https://mixi.jp/connect_authorize.pl";
    public static final String API_ENDPOINT = "https://secure.mixi-platform.com/2/token";

    private static final ResourceBundle resourceBundle = PropertyUtil.getBundle("social");

    /**
     * These values are read once from the "social" bundle at class load; a missing key leaves
     * null, which the dialog checks only for REDIRECT_URL.
     */
    public static final String REDIRECT_URL = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_REDIRECT_URL");
    public static final String CONSUMER_KEY = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_CONSUMER_KEY");
    public static final String CONSUMER_SECRET = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_CONSUMER_SECRET");
    public static final String SCOPE = PropertyUtil.getPropertyStringOrNull(resourceBundle, "MIXI_SCOPE");

    private MixiConst() {
    }

}
