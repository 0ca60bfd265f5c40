/*
 * Continues the change-user flow once the device SSO ticket has been removed, by loading the
 * default authorize URL. A removal error leaves the dialog where it is.
 */
package com.solvoria.android.sdk.common;

class HookSsoChangeUserCallback implements ResultCallbacks.ResultCallback {
    final SsoLoginController owner;

    HookSsoChangeUserCallback(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String ticket) {
        owner.dialog.loadUrl(UrlBuilder.buildDefaultAuthorizeUrl());
    }

    @Override
    public void onError(Exception e) {
        // なにも処理しない
    }
}
