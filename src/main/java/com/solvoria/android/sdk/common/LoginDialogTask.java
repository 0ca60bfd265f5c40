/*
 * Shows the login web dialog for a provider, using a start URL from UrlBuilder.buildLoginUrl.
 * showLoginDialogOnUi posts it after marking the dialog as shown.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

class LoginDialogTask implements Runnable {
    final AuthorizationController controller;

    final int providerType;
    final Map extraParams;
    final long callbackId;
    final CustomWebDialog dialog;
    /**
     * Receives showLoginDialog's accountPicker argument.
     */
    final boolean sso;
    /**
     * Receives showLoginDialog's forceWebView argument.
     */
    final boolean allowBack;
    final android.support.v4.app.FragmentManager fragmentManager;

    LoginDialogTask(AuthorizationController controller, int providerType, Map extraParams, long callbackId, CustomWebDialog dialog, boolean sso, boolean allowBack, FragmentManager fragmentManager) {
        this.controller = controller;
        this.providerType = providerType;
        this.extraParams = extraParams;
        this.callbackId = callbackId;
        this.dialog = dialog;
        this.sso = sso;
        this.allowBack = allowBack;
        this.fragmentManager = fragmentManager;
    }

    public void run() {
        // In the SSO host app, a stored ticket is set as a cookie first, so it is in place before
        // the dialog loads the start URL. Other apps skip this step.
        if (SsoUtil.isSsoHostApp(controller.appContext)) {
            Solvoria client = Solvoria.getInstance();
            ResultCallbacks resultCallbacks = new ResultCallbacks(controller.appContext, client);
            if (resultCallbacks.hasTicket()) {
                AppInfoProvider.setTicketCookie(controller.appContext, resultCallbacks.loadTicket());
            }
        }

        // buildLoginUrl may change the provider, or add type=sso_app to extraParams, depending on
        // the SSO setting.
        final String startUrl = UrlBuilder.buildLoginUrl(controller.appContext, providerType, extraParams);
        AmLog.d(AuthorizationController.TAG, "showLogin startUrl : %s", startUrl);

        LoginWebDialogFragment.newInstance(startUrl, callbackId, dialog, sso, allowBack).show(fragmentManager, "dialog_tag");
    }
}
