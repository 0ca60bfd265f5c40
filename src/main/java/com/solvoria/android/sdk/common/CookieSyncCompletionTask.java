/*
 * Last step of cookie sync: completes the CookieSyncTask's callback with a null result.
 */
package com.solvoria.android.sdk.common;

class CookieSyncCompletionTask implements Runnable {
    final CookieSyncTask task;

    CookieSyncCompletionTask(CookieSyncTask task) {
        this.task = task;
    }

    public void run() {
        task.callback.onSuccess(null);
    }
}
