/*
 * Plain holder for a screen name and an access token and secret, which TwitterClient saves and
 * reloads as JSON.
 */
package com.solvoria.android.sdk.common.sns.twitter;

public class TwitterAccount {

	public String userName;
	public String token;
	public String tokenSecret;

	public TwitterAccount(String userName, String token, String tokenSecret) {
		this.userName = userName;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}
}
