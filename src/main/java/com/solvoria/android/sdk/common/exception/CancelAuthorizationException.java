/*
 * Marks an authorization the user cancelled. Catch blocks for the older parent type still match
 * it, and the constructor overwrites the inherited error code.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * ユーザーによって認証がキャンセルされました(AuthorizedCancelByUserException の新しい名前)。
 */
public class CancelAuthorizationException extends AuthorizedCancelByUserException {

	private static final long serialVersionUID = 1L;

	public CancelAuthorizationException(String message) {
		super(message);
		errorCode = ErrorCode.AUTHORIZATION_CANCEL_BY_USER;
	}
}
