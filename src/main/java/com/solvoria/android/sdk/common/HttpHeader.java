/*
 * Defines the HTTP header names the SDK sends and builds their values from the Solvoria instance
 * and the config. The class has only static members and a private constructor, so it is never
 * instantiated.
 */
package com.solvoria.android.sdk.common;

/**
 * User-Agentとかをつくります。
 */
public class HttpHeader {

	public static final String NAME_USER_AGENT = "User-Agent";
	public static final String NAME_ACCEPT_GZIP = "Accept-Encoding";
	public static final String NAME_AUTHORIZE = "Authorization";
	public static final String NAME_SESSION_ID = "X-SessionId";
	public static final String NAME_CLIENT_ID = "X-ClientId";
	
	private HttpHeader() {
		
	}
	
	public static String getValueUserAgent() {
		return Solvoria.getUserAgent();
	}
	
	public static String getValueAcceptGzip() {
		return "gzip,deflate";
	}
	
	/**
	 * The value is "OAuth <accessToken>_<clientId>". For example, access token "abc" and client id
	 * "42" give "OAuth abc_42". It is null when there is no instance or no token.
	 */
	public static String getValueAuthorize(Solvoria solvoria) {
		if (solvoria != null && solvoria.hasOAuthToken()) {
			return "OAuth " + solvoria.getOAuthToken().getAccessToken() + "_" + solvoria.getClientId();
		}
		return null;
	}
	
	/**
	 * A compile-time config flag decides whether callers add Accept-Encoding at all.
	 */
	public static boolean isAcceptGzip() {
		return Config.ACCEPT_HEADER_GZIP_DEFLATE;
	}
	
	public static String getValueClientId(Solvoria solvoria) {
		return solvoria == null ? null : solvoria.getClientId();
	}
	
}
