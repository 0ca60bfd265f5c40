/*
 * Unchecked wrapper for an encryption or decryption failure that keeps the underlying cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 暗号化・復号化に失敗した時の例外
 */
public class CryptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CryptException(Throwable cause) {
		super(cause);
	}
}
