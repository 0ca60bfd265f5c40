package com.solvoria.android.sdk.common.http.json;

/**
 * JSON と Java オブジェクトの変換に失敗した.
 */
public class JsonConvertException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is checked, so every call site that converts JSON must handle it.
	 */
	public JsonConvertException(Throwable cause) {
		super(cause);
	}
}
