/*
 * Base SDK exception that pairs the usual message and cause with an integer error code.
 * Constructors without a code keep the field's default, which subclasses may overwrite after
 * calling super, and the others store the code given. Because it extends the server-call
 * exception, older code that catches that type also receives these.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * SDK の例外。エラーコード(ErrorCode)を持つ。
 * ServerCallException の一員なので、旧世代の処理からも同じように扱われる。
 */
public class SolvoriaException extends ServerCallException {

	private static final long serialVersionUID = 1L;

	/** エラーコード(ErrorCode) */
	protected int errorCode = ErrorCode.OTHER;

	public SolvoriaException() {
		super();
	}

	public SolvoriaException(String message) {
		super(message);
	}

	public SolvoriaException(String message, Throwable cause) {
		super(message, cause);
	}

	public SolvoriaException(Throwable cause) {
		super(cause);
	}

	public SolvoriaException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public SolvoriaException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public SolvoriaException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public SolvoriaException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
