/*
 * Handles the sso/_lg response requested by handleSsoBrowserLaunch by opening the returned URL in
 * an external browser. If the browser cannot be opened, or the request fails, the controller falls
 * back to the normal login page with a toast.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.BrowserUtil;

class SsolgListener implements AsyncResponseListener<SsolgResponse> {
    final SsoLoginController owner;

    SsolgListener(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SsolgResponse result) {
        onSsolgResponse(result);
    }

    public void onSsolgResponse(SsolgResponse response) {
        // Hides the loading view shown in handleSsoBrowserLaunch before the browser is opened.
        owner.dialog.hideLoading();
        AmLog.d(SsoLoginController.TAG, "sso/_lg url = %s", response.url);
        boolean result = BrowserUtil.openBrowser(owner.context, response.url);
        if (!result) {
            owner.onLoginFailed();
        }
    }

    @Override
    public void onFailure(HttpRequestException e) {
        owner.dialog.hideLoading();
        AmLog.d(SsoLoginController.TAG, "sso/_lg failure. ", e);
        owner.onLoginFailed();
    }
}
