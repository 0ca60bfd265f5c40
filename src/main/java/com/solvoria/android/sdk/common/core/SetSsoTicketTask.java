/*
 * A Runnable carrying a ticket and a callback for an asynchronous SSO ticket write. Its run method
 * binds the remote auth service through the manager with a SetSsoTicketConnection, which performs
 * the write once connected.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ServiceConnection;

import com.solvoria.android.sdk.common.ResultCallbacks.ResultCallback;

class SetSsoTicketTask
        implements Runnable {
    final String ssoTicket;
    final ResultCallback callback;
    final SsoTicketManager manager;

    SetSsoTicketTask(SsoTicketManager manager, String ssoticket, ResultCallback callback) {
        this.manager = manager;
        this.ssoTicket = ssoticket;
        this.callback = callback;
    }

    @Override
    public void run() {
        ServiceConnection connection = new SetSsoTicketConnection(this);
        // The bind call returns at once; encryption and the remote call happen later in
        // onServiceConnected.
        this.manager.bindRemoteService(connection);
    }
}
