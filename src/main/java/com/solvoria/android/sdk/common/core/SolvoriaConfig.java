/*
 * Static-only class with a private constructor; both methods assign the given string to the shared
 * SolvoriaConst.USER_AGENT field.
 */
package com.solvoria.android.sdk.common.core;

/**
 * MelvozaSDKの環境設定集です。<br>
 */
public class SolvoriaConfig {

	private SolvoriaConfig(){
		
	}
	
	/**
	 * User-Agent変更メソッド
	 * @param userAgent
	 */
	public static void setUserAgent(String userAgent){
		SolvoriaConst.USER_AGENT = userAgent;
	}
	
	/**
	 * User-Agentを設定します
	 * @param userAgent
	 */
	public static void getUserAgent(String userAgent){
		SolvoriaConst.USER_AGENT = userAgent;
	}

}
