/*
 * Runs on the worker thread started by launchBrowserSso. It stores a fresh session key in the
 * controller, sets cookies built from that key, and then posts LoadLoginUrlRunnable to the main
 * thread.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Browser-SSOでclient KEYを生成して、appInfo2を取得
 */
class ClientKeyRunnable implements Runnable {
    final SsoLoginController owner;

    ClientKeyRunnable(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // ClientKeyを生成
        owner.clientKey = CryptoHelper.generateSessionKey();

        // AppInfo2を取得
        AppInfoProvider.setDssoCookies(owner.context, CryptoHelper.buildRequestParams(owner.clientKey));

        // UI threadへ
        new Handler(Looper.getMainLooper()).post(new LoadLoginUrlRunnable(this));
    }
}
