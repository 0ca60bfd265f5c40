/*
 * A distinct type for server maintenance, caught like any other server-call failure.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * サーバーがメンテナンス中の時の例外
 */
public class MaintenanceException extends ServerCallException {

	private static final long serialVersionUID = 1L;
}
