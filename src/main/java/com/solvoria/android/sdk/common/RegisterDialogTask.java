/*
 * Posted by showRegisterDialog. It shows a WebLogoutDialogFragment with the allLogout flag and the
 * callback id, under "dialog_tag", the tag the show methods check for conflicts.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

class RegisterDialogTask implements Runnable {
    final AuthorizationController controller;

    final boolean allLogout;
    final long callbackId;
    final FragmentManager fragmentManager;

    RegisterDialogTask(AuthorizationController controller, boolean allLogout, long callbackId, FragmentManager fragmentManager) {
        this.controller = controller;
        this.allLogout = allLogout;
        this.callbackId = callbackId;
        this.fragmentManager = fragmentManager;
    }

    public void run() {
        WebLogoutDialogFragment.newInstance(allLogout, callbackId).show(fragmentManager, "dialog_tag");
    }
}
