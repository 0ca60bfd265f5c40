/*
 * Holds the three values of one WebView onReceivedError callback as final fields that are set once
 * in the constructor.
 */
package com.solvoria.android.sdk.common.core;

/**
 * WebView の通信エラー(onReceivedError の内容)
 */
public class NetworkError {

	public final int errorCode;

	public final String description;

	public final String failingUrl;

	public NetworkError(int errorCode, String description, String failingUrl) {
		this.errorCode = errorCode;
		this.description = description;
		this.failingUrl = failingUrl;
	}
}
