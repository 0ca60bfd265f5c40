/*
 * Unchecked ServerCallException raised when the user cancels a purchase. It stores nothing beyond
 * the message and cause passed to its parent.
 */
package com.solvoria.android.sdk.common.exception;

public class PurchaseCancelByUserException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	public PurchaseCancelByUserException() {
		super();
	}

	public PurchaseCancelByUserException(String message) {
		super(message);
	}

	public PurchaseCancelByUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public PurchaseCancelByUserException(Throwable cause) {
		super(cause);
	}
}
