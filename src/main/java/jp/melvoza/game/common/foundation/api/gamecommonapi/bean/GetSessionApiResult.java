/*
 * Mutable holder for the session API's response fields. Setters store values as given and getters
 * return them, with no checks. Until they are set, the numeric fields read as 0 and the strings as
 * null.
 */
package jp.melvoza.game.common.foundation.api.gamecommonapi.bean;

/**
 * セッション取得APIの結果.
 */
public class GetSessionApiResult {
    private String accessToken;
    private String asId;
    /**
     * This is a primitive long, so an id that was never set reads as 0, not null.
     */
    private long asUserId;
    private long expireDate;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAsId() {
        return asId;
    }

    public void setAsId(String asId) {
        this.asId = asId;
    }

    public long getAsUserId() {
        return asUserId;
    }

    public void setAsUserId(long asUserId) {
        this.asUserId = asUserId;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }
}
