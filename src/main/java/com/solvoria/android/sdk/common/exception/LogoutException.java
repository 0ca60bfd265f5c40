/*
 * Reports a forced logout by the SSO identity provider, optionally with an error code string and a
 * description. The first four constructors leave both fields null. The last four store them
 * alongside whatever message or cause they pass to ServerCallException.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * SSO-IdPによる強制ログアウト処理が行われました。
 */
public class LogoutException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, and read only through getError and getErrorDescription. It is null when any of the
	 * first four constructors was used.
	 */
	protected final String error;

	protected final String errorDescription;

	public LogoutException() {
		super();
		this.error = null;
		this.errorDescription = null;
	}

	public LogoutException(String message) {
		super(message);
		this.error = null;
		this.errorDescription = null;
	}

	public LogoutException(String message, Throwable cause) {
		super(message, cause);
		this.error = null;
		this.errorDescription = null;
	}

	public LogoutException(Throwable cause) {
		super(cause);
		this.error = null;
		this.errorDescription = null;
	}

	/**
	 * The two strings here are error then description, not a message. super() leaves getMessage
	 * null, so this text is reachable only through the getters.
	 */
	public LogoutException(String error, String errorDescription) {
		super();
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public LogoutException(String message, String error, String errorDescription) {
		super(message);
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public LogoutException(String message, Throwable cause, String error, String errorDescription) {
		super(message, cause);
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public LogoutException(Throwable cause, String error, String errorDescription) {
		super(cause);
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

}
