/*
 * Unchecked ServerCallException for operations that need the user to log in again. It carries the
 * SolvoriaAuthError that caused it.
 */
package com.solvoria.android.sdk.common.exception;

import com.solvoria.android.sdk.common.core.SolvoriaAuthError;

/**
 * 再ログインが必要な処理によって発生した例外
 */
public class NeedReLoginException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	protected final SolvoriaAuthError authError;

	/**
	 * Takes the exception message from authError.message, so a null authError throws
	 * NullPointerException here. The other constructors store null as given.
	 */
	public NeedReLoginException(SolvoriaAuthError authError) {
		super(authError.message);
		this.authError = authError;
	}

	public NeedReLoginException(String message, SolvoriaAuthError authError) {
		super(message);
		this.authError = authError;
	}

	public NeedReLoginException(String message, Throwable cause, SolvoriaAuthError authError) {
		super(message, cause);
		this.authError = authError;
	}

	public NeedReLoginException(Throwable cause, SolvoriaAuthError authError) {
		super(cause);
		this.authError = authError;
	}

	/**
	 * @return authError
	 */
	public SolvoriaAuthError getAuthError() {
		return this.authError;
	}
}
