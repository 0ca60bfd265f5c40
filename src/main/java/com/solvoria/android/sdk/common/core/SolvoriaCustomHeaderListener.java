/*
 * Callback interface with two methods that each receive a request HttpMessage, on which an
 * implementation can set headers.
 */
package com.solvoria.android.sdk.common.core;

import org.apache.http.HttpMessage;

/**
 * ヘッダーをカスタマイズするためのリスナー。
 */

public interface SolvoriaCustomHeaderListener {
	
	public void setHeader(HttpMessage request);
	
	public void setOAuthHeader(HttpMessage request);
	
}
