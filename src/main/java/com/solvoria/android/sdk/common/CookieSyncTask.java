/*
 * Copies the HTTP client's cookies into app storage through AppInfoProvider, on the thread started
 * by syncCookies. It then posts CookieSyncCompletionTask, which reports success.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.http.HttpRequester;

class CookieSyncTask implements Runnable {
    final AuthorizationController controller;
    final Solvoria.Callback callback;

    CookieSyncTask(AuthorizationController controller, Solvoria.Callback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public void run() {
        AppInfoProvider.setAuthCookies(controller.appContext, HttpRequester.getCookie());
        // The callback only fires after the cookies have been stored.
        controller.runOnUiThread(new CookieSyncCompletionTask(this));
    }
}
