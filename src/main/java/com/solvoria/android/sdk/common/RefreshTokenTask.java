/*
 * Runs on the thread that refreshTokenAsync starts. It calls relogin with a RefreshTokenCallback,
 * so the outcome reaches callbackId.
 */
package com.solvoria.android.sdk.common;

class RefreshTokenTask implements Runnable {
    final AuthorizationController controller;
    final long callbackId;

    RefreshTokenTask(AuthorizationController controller, long callbackId) {
        this.controller = controller;
        this.callbackId = callbackId;
    }

    public void run() {
        controller.relogin(new RefreshTokenCallback(this));
    }
}
