/*
 * Keeps an access token, a refresh token and an expiry as final fields, so a token cannot change
 * after construction and a new expiry needs a new object.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * OAuth トークン。expire はミリ秒のエポック時刻(0 は期限なし、-1 は期限の無い Facebook トークン)。
 * JSON には accessToken / refreshToken / expire のキーで保存される。
 */
public class SolvoriaOAuthToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String accessToken;

	private final String refreshToken;

	private final long expire;

	public SolvoriaOAuthToken(String accessToken, String refreshToken, long expire) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expire = expire;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Returned as stored; this class makes no expiry check.
	 */
	public long getExpire() {
		return expire;
	}
}
