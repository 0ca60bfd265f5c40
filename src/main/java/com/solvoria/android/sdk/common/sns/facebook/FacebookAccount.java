package com.solvoria.android.sdk.common.sns.facebook;

import java.io.Serializable;

/**
 * Facebookアカウント情報
 *
 */
public class FacebookAccount implements Serializable {
    
    /*
     * シリアライズ用
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * アクセストークン
     */
    private final String accessToken;

    /**
     * 有効期限
     */
    private final long expire;
    
    /**
     * コンストラクタ
     * @param accessToken アクセストークン
     * @param expire 有効期限
     */
    public FacebookAccount(String accessToken, long expire) {
        // The expiry is an absolute epoch-millisecond time, not a lifetime; the dialog stores the
        // current time plus the granted seconds times 1000.
        this.accessToken = accessToken;
        this.expire = expire;
    }

    /**
     * アクセストークンを取得する
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 有効期限を取得する
     * @return expire
     */
    public long getExpire() {
        return expire;
    }
    
}
