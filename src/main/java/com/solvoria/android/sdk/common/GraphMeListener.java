/*
 * Completes the access-token step of login by handling the graph/me response. It records the user
 * id, clears the device SSO ticket when SSO was involved, and then either checks bootstrap or
 * reports success. On failure, a not-registered error sends the dialog to the registration page
 * instead of failing. Every other error, like a null response, deletes the stored OAuth token and
 * reports a login failure.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ErrorUtil;

class GraphMeListener implements AsyncResponseListener<GraphObject> {
    final SsoLoginController owner;

    GraphMeListener(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(GraphObject result) {
        handleGraphMe(result);
    }

    public void handleGraphMe(GraphObject result) {

        // A null body gives no user id, so the token that handleRedirectUrl stored before calling
        // graph/me is deleted before reporting failure.
        if (result == null) {
            Solvoria.getInstance().deleteOAuthToken();
            owner.onLoginFailure(new UnauthorizedException("graph/me response is null!"));
        } else {
            Solvoria solvoria = Solvoria.getInstance();
            solvoria.setLoginUserId(result.id);

            // The ticket is cleared when browser SSO is required, or when this login ran in SSO
            // mode with the official app installed.
            if (SsoUtil.isBrowserSsoRequired(owner.context) ||
                    (owner.ssoActive && SsoUtil.isOfficialAppInstalled(owner.context))) {
                // SSOの取得状態を初期化
                owner.authenticator.clearTicket();
            }

            AmLog.d(SsoLoginController.TAG, "onHookRedirectUrl request graph/me response : %s", result);

            if (Config.BOOTSTRAP_AUTO_EXECUTE) {
                owner.checkBootstrap();
            } else {
                owner.onLoginSuccess();
            }
        }
    }

    @Override
    public void onFailure(HttpRequestException error) {
        ErrorObject errorObj = ErrorUtil.parseErrorObject(error);

        if (errorObj != null && "auth.notRegistered".equals(errorObj.getCode())) {
            owner.dialog.loadUrl(UrlBuilder.buildRegisterPageUrl());
            AmLog.d(SsoLoginController.TAG, "auth.notRegistered and loadUrl #register.");
            KpiTracker.trackProfile(KpiTracker.KpiAction.PROFILE_ENTRY);
        } else {
            Solvoria.getInstance().deleteOAuthToken();
            owner.onLoginFailure(new SolvoriaHttpException(error));
        }
    }
}
