/*
 * A Runnable that starts an asynchronous SSO ticket read by binding the remote auth service with a
 * GetSsoTicketConnection, which does the call and reports to callback once connected.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ServiceConnection;

import com.solvoria.android.sdk.common.ResultCallbacks.ResultCallback;

class GetSsoTicketTask
        implements Runnable {
    final ResultCallback callback;
    final SsoTicketManager manager;

    GetSsoTicketTask(SsoTicketManager manager, ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        ServiceConnection connection = new GetSsoTicketConnection(this);
        // Binding returns at once; the ticket request runs later in the connection's
        // onServiceConnected.
        this.manager.bindRemoteService(connection);
    }
}
