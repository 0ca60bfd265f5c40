/*
 * Checked exception that wraps the cause of a failed response conversion, kept for getCause.
 */
package com.solvoria.android.sdk.common.http;

/**
 * レスポンス返却のExceptionを定義する。<br>
 * 内部的にはHttpのパース処理のエラーが発生する
 *
 */
public class HttpResponseConvertException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpResponseConvertException(Throwable e) {
		super(e);
	}
}
