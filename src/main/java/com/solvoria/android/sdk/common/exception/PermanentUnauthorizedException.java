/*
 * Signals that the user ID has been deleted, optionally with an error code string and a
 * description. It has the same constructor layout as LogoutException, but derives from
 * SolvoriaException instead of ServerCallException.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 削除済みのユーザーIDとなった場合の例外
 */
public class PermanentUnauthorizedException extends SolvoriaException {

	private static final long serialVersionUID = 1L;


	/**
	 * Final, and null unless one of the four constructors that take error and errorDescription was
	 * used.
	 */
	protected final String error;

	protected final String errorDescription;

	public PermanentUnauthorizedException() {
		super();
		this.error = null;
		this.errorDescription = null;
	}

	public PermanentUnauthorizedException(String message) {
		super(message);
		this.error = null;
		this.errorDescription = null;
	}

	public PermanentUnauthorizedException(String message, Throwable cause) {
		super(message, cause);
		this.error = null;
		this.errorDescription = null;
	}

	public PermanentUnauthorizedException(Throwable cause) {
		super(cause);
		this.error = null;
		this.errorDescription = null;
	}

	/**
	 * Two strings mean error then description, not a message. To also set the message, use the
	 * three-string constructor, whose first argument is the message.
	 */
	public PermanentUnauthorizedException(String error, String errorDescription) {
		super();
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public PermanentUnauthorizedException(String message, String error, String errorDescription) {
		super(message);
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public PermanentUnauthorizedException(String message, Throwable cause, String error, String errorDescription) {
		super(message, cause);
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public PermanentUnauthorizedException(Throwable cause, String error, String errorDescription) {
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
