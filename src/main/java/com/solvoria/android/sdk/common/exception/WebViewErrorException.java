/*
 * Wraps a WebView load failure as WEBVIEW_ERROR; the WebView's own error code, description and URL
 * go only into the message text.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * WebView でのエラー
 *
 */
public class WebViewErrorException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public WebViewErrorException(int errorCode, String description, String failingUrl) {
		super(ErrorCode.WEBVIEW_ERROR, "WebViewReceivedError errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
	}

}
