/*
 * Passes error and errorDescription to the parent, then sets errorCode to AUTHORIZATION_FAILURE,
 * replacing any value the parent constructor gave it.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 認証サーバーが error / error_description を返した認証失敗(PermanentUnauthorizedException の新しい名前)。
 */
public class AuthorizationException extends PermanentUnauthorizedException {

	private static final long serialVersionUID = 1L;

	public AuthorizationException(String error, String errorDescription) {
		super(error, errorDescription);
		errorCode = ErrorCode.AUTHORIZATION_FAILURE;
	}
}
