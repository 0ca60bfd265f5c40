/*
 * Checked exception wrapping a NetworkError that describes a communication failure. Unlike the
 * ServerCallException family, callers must catch or declare it.
 */
package com.solvoria.android.sdk.common.exception;

import com.solvoria.android.sdk.common.core.NetworkError;

/**
 * 通信に関わるエラーによって発生した例外
 */
public class NetworkErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by every constructor and stored exactly as given, including null.
	 */
	protected final NetworkError networkError;

	public NetworkErrorException(NetworkError networkError) {
		super();
		this.networkError = networkError;
	}

	public NetworkErrorException(String message, NetworkError networkError) {
		super(message);
		this.networkError = networkError;
	}

	public NetworkErrorException(String message, Throwable cause, NetworkError networkError) {
		super(message, cause);
		this.networkError = networkError;
	}

	public NetworkErrorException(Throwable cause, NetworkError networkError) {
		super(cause);
		this.networkError = networkError;
	}

	/**
	 * @return networkError
	 */
	public NetworkError getNetworkError() {
		return networkError;
	}
}
