package com.solvoria.android.sdk.common.sns.facebook;

import com.solvoria.android.sdk.common.util.PropertyUtil;

import java.util.ResourceBundle;

/**
 * Facebook定数クラス
 *
 */
class FacebookConst {

    /**
     * コンストラクタ
     */
    private FacebookConst() {
    }

	/**
	 * Must stay above the fields that read it. Static initializers run in the order they are
	 * written, so moving it lower would leave it null while those fields are set.
	 */
	private static final ResourceBundle resourceBundle = PropertyUtil.getBundle("social");
	/** リダイレクトURL */
	public static final String REDIRECT_URL = PropertyUtil.getPropertyStringOrNull(FacebookConst.resourceBundle, "FACEBOOK_REDIRECT_URL");
    /** アプリケーションID */
    public static final String APP_ID = PropertyUtil.getPropertyStringOrNull(FacebookConst.resourceBundle, "FACEBOOK_APP_ID");
    /** アプリケーションシークレット */
    public static final String APP_SECRET = PropertyUtil.getPropertyStringOrNull(FacebookConst.resourceBundle, "FACEBOOK_APP_SECRET");
    /** スコープ */
    public static final String SCOPE = PropertyUtil.getPropertyStringOrNull(FacebookConst.resourceBundle, "FACEBOOK_SCOPE");
    /** GRAPH ENDPOINT URL */
    public static final String GRAPH_ENDPOINT_URL = PropertyUtil.getPropertyStringOrConst(FacebookConst.resourceBundle, "FACEBOOK_GRAPH_ENDPOINT_URL", "https://graph.facebook.com");
    /** CHARCODE */
    public static final String CHARCODE = "UTF-8";
    /** 認可URL */
    public static final String AUTHORIZE_URL = PropertyUtil.getPropertyStringOrConst(FacebookConst.resourceBundle, "FACEBOOK_AUTHORIZE_URL", "https://m.facebook.com/dialog/oauth");
    /** アクセストークン取得URL */
    public static final String API_ENDPOINT = GRAPH_ENDPOINT_URL + "/oauth/access_token";
}
