package com.solvoria.android.sdk.common.sns.mixi;

import java.io.Serializable;

/**
 * mixiアカウント情報
 *
 */
public class MixiAccount implements Serializable {
    
    /*
     * シリアライズ用
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * アクセストークン
     */
    private final String accessToken;

    /**
     * リフレッシュトークン
     */
    private final String refreshToken;

    /**
     * 有効期限
     */
    private final long expire;
    
    /**
     * コンストラクタ
     * @param accessToken アクセストークン
     * @param refreshToken リフレッシュトークン
     * @param expire 有効期限
     */
    public MixiAccount(String accessToken, String refreshToken, long expire) {
        // The expiry is an absolute epoch-millisecond time, as the OAuth manager stores it.
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // expire is stored without a check, and any value, including 0 or a negative one, passes
        // through.
        this.expire = expire;
    }

    /**
     * アクセストークンを取得する
     * @return accessToken
     */
    public String getAccessToken() {
        // The fields are final, so a changed token means building a new MixiAccount.
        return accessToken;
    }

    /**
     * リフレッシュトークンを取得する
     * @return refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * 有効期限を取得する
     * @return expire
     */
    public long getExpire() {
        return expire;
    }
    
}
