/*
 * Handles the bootstrap status response for SsoLoginController. It either reports login success or
 * first issues an associate request, and a failed status call becomes a login failure.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;

class BootstrapStatusListener implements AsyncResponseListener<BootstrapStatus> {
    final SsoLoginController owner;

    BootstrapStatusListener(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(BootstrapStatus result) {
        handleBootstrapStatus(result);
    }

    public void handleBootstrapStatus(BootstrapStatus result) {
        // Boolean.parseBoolean accepts only "true", ignoring case. A null result, a missing value
        // or any other string such as "1" therefore skips the associate call and succeeds at once.
        if(result != null && result.getUnassociated() != null && Boolean.parseBoolean(result.getUnassociated())) {
            Solvoria.internalApi().bootstrapAssociate(new BootstrapAssociateListener(this));
        } else {
            owner.onLoginSuccess();
        }
    }

    @Override
    public void onFailure(HttpRequestException error) {
        owner.onLoginFailure(new SolvoriaHttpException(error));
    }
}
