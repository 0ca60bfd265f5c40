package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

/**
 * Shows WebLogoutDialogFragment under "dialog_tag", which showRegisterDialog checks for.
 */
class RegisterDialogTask implements Runnable {
    final AuthorizationController controller;

    final boolean flag;
    final long callbackId;
    final FragmentManager fragmentManager;

    RegisterDialogTask(AuthorizationController controller, boolean flag, long callbackId, FragmentManager fragmentManager) {
        this.controller = controller;
        this.flag = flag;
        this.callbackId = callbackId;
        this.fragmentManager = fragmentManager;
    }

    public void run() {
        WebLogoutDialogFragment.newInstance(flag, callbackId).show(fragmentManager, "dialog_tag");
    }
}
