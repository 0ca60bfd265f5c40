/*
 * Unchecked, so callers need not declare it, and it carries no message or cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 初期化(create / open)前に呼ばれた時の例外
 */
public class UninitializedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
