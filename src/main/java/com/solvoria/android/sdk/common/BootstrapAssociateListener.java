/*
 * Receives the result of the bootstrap associate request started by BootstrapStatusListener and
 * reports it to the SsoLoginController that listener holds. Any success response completes login,
 * and an HTTP failure is wrapped in SolvoriaHttpException and reported as a login failure.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;

class BootstrapAssociateListener implements AsyncResponseListener<Response> {
    final BootstrapStatusListener owner;

    BootstrapAssociateListener(BootstrapStatusListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Response result) {
        onAssociated(result);
    }

    public void onAssociated(Response response) {
        owner.owner.onLoginSuccess();
    }

    @Override
    public void onFailure(HttpRequestException error) {
        owner.owner.onLoginFailure(new SolvoriaHttpException(error));
    }
}
