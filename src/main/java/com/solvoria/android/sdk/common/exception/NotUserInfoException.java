/*
 * Unchecked ServerCallException for when user information cannot be obtained or fails a required
 * condition. It holds nothing beyond the message and cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * ユーザー情報が取得できない場合(条件を満たさない場合)の例外
 */
public class NotUserInfoException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public NotUserInfoException() {
		super();
	}

	public NotUserInfoException(String message) {
		super(message);
	}

	public NotUserInfoException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotUserInfoException(Throwable cause) {
		super(cause);
	}
}
