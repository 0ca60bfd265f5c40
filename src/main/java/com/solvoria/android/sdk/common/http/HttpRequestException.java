/*
 * Checked exception for failed requests that can also carry the HTTP status and response body, set
 * after construction through chainable add methods; these stay 0 and null when never set.
 */
package com.solvoria.android.sdk.common.http;

public class HttpRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	private int httpStatusCode;
	private String httpEntity;

	public HttpRequestException() {
		super();
	}

	public HttpRequestException(Throwable throwable) {
		super(throwable);
	}

	public HttpRequestException(String detailMessage) {
		super(detailMessage);
	}

	public HttpRequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpRequestException addHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
		return this;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public HttpRequestException addHttpEntity(String httpEntity) {
		this.httpEntity = httpEntity;
		return this;
	}

	public String getHttpEntity() {
		return httpEntity;
	}

	@Override
	public String toString() {
		return "httpStatusCode = " + httpStatusCode + "\n" + "httpEntity = " + httpEntity + super.toString();
	}

	@Override
	public String getMessage() {
		// Always appends the status: a no-argument instance given status 404 reports "null, Http
		// Status Code = 404".
		return super.getMessage() + ", Http Status Code = " + httpStatusCode;
	}
}
