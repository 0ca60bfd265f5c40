package com.solvoria.android.sdk.common;

import net.arnx.jsonic.JSONHint;

import java.io.Serializable;

/**
 * The stored OAuth token. It is written as JSON with the keys accessToken, refreshToken and
 * expire (epoch ms; 0 never expires), as the older SolvoriaOAuthToken is.
 */
public class OAuthToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String refreshToken;
    private long expire;

    public OAuthToken() {
    }

    public OAuthToken(String accessToken, String refreshToken, long expire) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    /**
     * Expiry time for an expires_in value in seconds; a missing, unparsable or 0 value gives
     * REFRESH_INTERVAL days from now.
     */
    static long computeExpire(String expiresIn) {
        // seconds stays 0 for a null value, since Long.parseLong(null) throws
        // NumberFormatException, and for an unparsable value.
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignore) {
        }
        if (seconds == 0) {
            // With a REFRESH_INTERVAL of 30, this adds 30 × 86,400,000 = 2,592,000,000 ms.
            return System.currentTimeMillis() + Config.REFRESH_INTERVAL * 24L * 60L * 60L * 1000L;
        }
        // A negative value gives a time already past, so the token is expired at once.
        return System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * Ignored for JSON, so only the three stored keys are written.
     */
    @JSONHint(ignore = true)
    public boolean isExpired() {
        // An expire of 0 never expires, and an expire equal to now is not yet expired.
        return expire > 0 && expire < System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    @Override
    public String toString() {
        // Only expire is printed; the token strings are not part of the text.
        return "{OAuthToken expire:" + expire + "}";
    }
}
