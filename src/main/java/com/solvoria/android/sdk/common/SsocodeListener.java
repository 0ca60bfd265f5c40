/*
 * Handles the sso/_code response requested by handleDSsoScheme. A non-empty hand_stamp loads the
 * bridge URL built from it, while an empty one or an HTTP failure falls back through
 * onLoginFailed.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;

class SsocodeListener implements AsyncResponseListener<SsocodeResponse> {
    final SsoLoginController owner;

    SsocodeListener(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SsocodeResponse result) {
        onSsocodeResponse(result);
    }

    public void onSsocodeResponse(SsocodeResponse response) {
        // The loading view shown in handleDSsoScheme is hidden first, on both the success and
        // failure paths.
        owner.dialog.hideLoading();

        AmLog.d(SsoLoginController.TAG, "sso/_code hand_stamp = %s", response.hand_stamp);

        if (TextUtils.isEmpty(response.hand_stamp)) {
            owner.onLoginFailed();
        } else {
            owner.dialog.loadUrl(UrlBuilder.buildBridgeUrl(response.hand_stamp));
        }
    }

    @Override
    public void onFailure(HttpRequestException e) {
        owner.dialog.hideLoading();
        AmLog.d(SsoLoginController.TAG, "sso/_code failure. ", e);
        owner.onLoginFailed();
    }
}
