/*
 * Serializable record of one stored user (id, OAuth token object, ticket and app data), which
 * SolvoriaUserInfoDao persists in encrypted form.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * ユーザ情報を格納するクラス
 * 
 */
class SolvoriaUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** AmebaユーザーID */
    public String userId;
    /** OAuthトークン */
    public SolvoriaOAuthToken token;
    /** チケット */
    public String ticket;
    /** ゲーム内データ */
    public String appData;

}
