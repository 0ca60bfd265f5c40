/*
 * Holds only the code of an API error answer and extends Loggable.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * API のエラーレスポンス({"code":"auth.notRegistered"} など)
 */
public class ErrorObject extends Loggable {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
