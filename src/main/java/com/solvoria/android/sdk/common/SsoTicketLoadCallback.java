/*
 * After the ticket is saved, hides the loading view and loads the user-check URL. A save error is
 * ignored, which leaves the loading view shown.
 */
package com.solvoria.android.sdk.common;

class SsoTicketLoadCallback implements ResultCallbacks.ResultCallback {
    final SsoTicketCallback owner;

    SsoTicketLoadCallback(SsoTicketCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String ticket) {
        owner.owner.dialog.hideLoading();
        owner.owner.dialog.loadUrl(UrlBuilder.buildUserCheckUrl());
    }

    @Override
    public void onError(Exception e) {
        // なにも処理しない
    }

}
