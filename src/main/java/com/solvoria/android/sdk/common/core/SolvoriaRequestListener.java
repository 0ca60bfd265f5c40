/*
 * A callback pair that receives either the typed result or the error of one request.
 */
package com.solvoria.android.sdk.common.core;

/**
 * Web APIの処理結果を通知するコールバックです。
 */
public interface SolvoriaRequestListener<T> {

    public void onSuccess(T result);

    public void onFailure(Throwable error);
}
