/*
 * Carries the status, code and message of a 401 answer; the copy constructor copies the three
 * field references from src.
 */
package com.solvoria.android.sdk.common.core;

/**
 * 認証エラー(401)のレスポンス
 */
public class SolvoriaAuthError {

	public String status;

	public String code;

	public String message;

	public SolvoriaAuthError() {
	}

	public SolvoriaAuthError(SolvoriaAuthError src) {
		this.status = src.status;
		this.code = src.code;
		this.message = src.message;
	}
}
