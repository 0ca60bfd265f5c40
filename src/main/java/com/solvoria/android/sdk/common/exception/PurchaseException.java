/*
 * Server-call failure of a billing step, built from a message with or without the underlying
 * cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 課金処理の失敗
 */
public class PurchaseException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public PurchaseException(String message) {
		super(message);
	}

	public PurchaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
