/*
 * Handles the device SSO ticket fetch started by startSsoLogin. An empty ticket falls back to
 * browser SSO, while a non-empty one is saved and SsoTicketLoadCallback continues from there.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.message.LoginMessages;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ToastUtil;

class SsoTicketCallback implements ResultCallbacks.ResultCallback {
    final SsoLoginController owner;

    SsoTicketCallback(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String ticket) {
        AmLog.d(SsoLoginController.TAG, "startSsoLogin success. ticket : %s", ticket);

        if (TextUtils.isEmpty(ticket)) {
            // ブラウザSSO
            owner.dialog.hideLoading();
            owner.launchBrowserSso();
        } else {
            owner.authenticator.saveTicketAsync(ticket, new SsoTicketLoadCallback(this));
        }
    }

    @Override
    public void onError(Exception e) {
        owner.dialog.hideLoading();
        // A SecurityException shows the invalid-app error in the dialog without reporting failure.
        // Any other error shows a network toast and ends login with a SolvoriaException wrapping
        // the cause.
        if (e instanceof SecurityException) {
            owner.dialog.showSsoInvalidAppError();
        } else {
            ToastUtil.showToast(owner.context, LoginMessages.getNetworkErrorMessage());
            owner.onLoginFailure(new SolvoriaException("startSsoLogin failure.", e));
        }
    }
}
