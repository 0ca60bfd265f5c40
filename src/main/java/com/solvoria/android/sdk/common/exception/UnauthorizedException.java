/*
 * Raised when no valid token is present. Every constructor fixes the code to the unauthorized
 * value, so callers can branch on getErrorCode() without checking the type.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 未認証状態(トークンが無い、または無効)の例外
 */
public class UnauthorizedException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(ErrorCode.UNAUTHORIZE, message);
	}

	public UnauthorizedException(String message, Throwable cause) {
		super(ErrorCode.UNAUTHORIZE, message, cause);
	}

	public UnauthorizedException(Throwable cause) {
		super(ErrorCode.UNAUTHORIZE, cause);
	}
}
