/*
 * Signals that another authorization process was detected as running. It only forwards an optional
 * message and cause to SolvoriaException.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 他の認証処理が実行されている事が検知されました。
 */
public class AuthorizedConflictException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public AuthorizedConflictException() {
		super();
	}

	public AuthorizedConflictException(String message) {
		super(message);
	}

	public AuthorizedConflictException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthorizedConflictException(Throwable cause) {
		super(cause);
	}
}
