/*
 * Passes a refresh outcome on to the SDK's callback registry, keyed by the task's callbackId.
 * Success sends null; failure forwards the exception unchanged.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.SolvoriaException;

class RefreshTokenCallback implements Solvoria.Callback<Void> {
    final RefreshTokenTask task;

    RefreshTokenCallback(RefreshTokenTask task) {
        this.task = task;
    }

    public void onSuccess(Void response) {
        Solvoria.getInstance().notifyCallbackSuccess(task.callbackId, null);
    }

    public void onFailure(SolvoriaException e) {
        Solvoria.getInstance().notifyCallbackFailure(task.callbackId, e);
    }
}
