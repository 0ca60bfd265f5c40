/*
 * Signals that the user cancelled authorization. It adds no state of its own, and its four
 * constructors only forward the message and cause to SolvoriaException.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * ユーザーによって認証がキャンセルされました。
 * ブラウザでSSO認証を行なっている時に発生する例外です。
 */
public class AuthorizedCancelByUserException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public AuthorizedCancelByUserException() {
		super();
	}

	public AuthorizedCancelByUserException(String message) {
		super(message);
	}

	public AuthorizedCancelByUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthorizedCancelByUserException(Throwable cause) {
		super(cause);
	}
}
