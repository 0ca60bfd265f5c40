/*
 * Unchecked ServerCallException that carries the server response code judged bad, plus an optional
 * result object attached after construction.
 */
package com.solvoria.android.sdk.common.exception;

public class BadResponseCodeException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set by every constructor. No setter exists, so the code cannot change after the
	 * exception is created.
	 */
	protected final int responseCode;

	/**
	 * Mutable and untyped; it stays null until setResult is called. getResult hands it back
	 * uncast, so callers must know its type.
	 */
	protected Object result;

	/**
	 * Uses the parent's no-argument constructor, so the message and cause stay null.
	 */
	public BadResponseCodeException(int responseCode) {
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String message, int responseCode) {
		super(message);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(String message, Throwable cause, int responseCode) {
		super(message, cause);
		this.responseCode = responseCode;
	}

	public BadResponseCodeException(Throwable cause, int responseCode) {
		super(cause);
		this.responseCode = responseCode;
	}

	/**
	 * @return responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Exceptionに付随する結果をセットします。
	 *
	 * @param result Exceptionに付随する結果
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Exceptionに付随する結果を取得します。
	 * 当メソッドでは指定された返り値のキャストを行いません。
	 * 結果の型に注意してください。
	 *
	 * @return Exceptionに付随する結果
	 */
	public Object getResult() {
		return this.result;
	}
}
