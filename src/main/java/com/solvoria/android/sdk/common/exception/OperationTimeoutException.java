/*
 * Server-call failure for an operation that ran out of time, carrying only a message.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 処理がタイムアウトした時の例外
 */
public class OperationTimeoutException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public OperationTimeoutException(String message) {
		super(message);
	}
}
