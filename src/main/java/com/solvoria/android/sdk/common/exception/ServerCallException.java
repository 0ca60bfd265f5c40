package com.solvoria.android.sdk.common.exception;

/**
 * Exception for when an invalid response was returned in SSO communication.
 */
public class ServerCallException extends RuntimeException {

	/**
	 * Base of most exceptions in this package; being unchecked, callers are not forced to handle
	 * it.
	 */
	private static final long serialVersionUID = 1L;

	public ServerCallException() {
		super();
	}


	public ServerCallException(String message) {
		super(message);
	}

	public ServerCallException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerCallException(Throwable cause) {
		super(cause);
	}
}
