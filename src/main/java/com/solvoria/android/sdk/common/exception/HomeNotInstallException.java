/*
 * Unchecked exception for when the home application is not installed. It extends RuntimeException
 * directly, so callers need not declare it, and it only forwards the message and cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * Exception for when the home application is not installed.
 */
public class HomeNotInstallException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HomeNotInstallException() {
		super();
	}

	public HomeNotInstallException(String message) {
		super(message);
	}

	public HomeNotInstallException(String message, Throwable cause) {
		super(message, cause);
	}

	public HomeNotInstallException(Throwable cause) {
		super(cause);
	}
}
