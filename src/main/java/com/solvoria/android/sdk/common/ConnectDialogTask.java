/*
 * Builds the connect-add URL for one provider and shows a ConnectWebDialog with it, reporting
 * through callbackId. AuthorizationController.showConnectDialogOnUi posts this task.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

class ConnectDialogTask implements Runnable {
    final AuthorizationController controller;

    final Solvoria client;
    final int providerType;
    final long callbackId;
    final CustomWebDialog dialog;
    final FragmentManager fragmentManager;

    ConnectDialogTask(AuthorizationController controller, Solvoria client, int providerType, long callbackId, CustomWebDialog dialog, FragmentManager fragmentManager) {
        this.controller = controller;
        this.client = client;
        this.providerType = providerType;
        this.callbackId = callbackId;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    public void run() {
        final String startUrl = UrlBuilder.buildConnectAddUrl(client, providerType);
        AmLog.d(AuthorizationController.TAG, "showAddConnect startUrl :%s", startUrl);

        // "dialog_tag" is the tag the show methods look for when they reject a conflicting dialog.
        ConnectWebDialog.newInstance(startUrl, callbackId, dialog).show(fragmentManager, "dialog_tag");
    }
}
