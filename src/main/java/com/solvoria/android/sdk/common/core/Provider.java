/*
 * Lists the sign-in providers; getValue returns the lower-case name sent to the server, so TWITTER
 * gives twitter.
 */
package com.solvoria.android.sdk.common.core;

/**
 * 認証プロバイダ。値は provider_id などでサーバーに渡す名前。
 */
public enum Provider {
	MELVOZA("melvoza"),
	FACEBOOK("facebook"),
	TWITTER("twitter"),
	MIXI("mixi"),
	GOOGLE("google"),
	YAHOO("yahoo");

	private final String value;

	private Provider(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
