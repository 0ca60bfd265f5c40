/*
 * Signals that another authorization run was detected meanwhile. Older catch blocks for the parent
 * still match it, and the constructor sets the conflict code.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 他の認証処理が実行されている事が検知されました(AuthorizedConflictException の新しい名前)。
 */
public class ConflictAuthorizationException extends AuthorizedConflictException {

	private static final long serialVersionUID = 1L;

	public ConflictAuthorizationException(String message) {
		super(message);
		errorCode = ErrorCode.AUTHORIZATION_CONFLICT;
	}
}
