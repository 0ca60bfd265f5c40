package com.solvoria.android.sdk.common.exception;

import com.solvoria.android.sdk.common.http.HttpRequestException;

/**
 * HttpRequest での Exception
 *
 */
public class SolvoriaHttpException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	/** Http Status Code */
	public int httpStatusCode;

	/**
	 * The cause must not be null, because its status code is read right away.
	 */
	public SolvoriaHttpException(HttpRequestException e) {
		super(ErrorCode.HTTP_REQUEST, e);
		// The status code is copied at construction, so later changes to the cause do not reach
		// this exception.
		this.httpStatusCode = e.getHttpStatusCode();
	}

	public SolvoriaHttpException(String message, HttpRequestException e) {
		super(ErrorCode.HTTP_REQUEST, message, e);
		this.httpStatusCode = e.getHttpStatusCode();
	}

	/**
	 * Http Status Code を取得する
	 * 
	 *
	 * @return Http Status Code
	 */
	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
