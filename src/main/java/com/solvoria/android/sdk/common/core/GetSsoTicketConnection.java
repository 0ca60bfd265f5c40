/*
 * Receives the bound remote auth service for a GetSsoTicketTask, asks it for the SSO ticket under
 * the manager's client id, checks the returned status, decrypts the "ticket" entry and passes it
 * to the task's callback. Any exception, including a rejected status, goes to onError instead. The
 * connection is unbound in the finally block once the call ends.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

class GetSsoTicketConnection
        implements ServiceConnection {
    final GetSsoTicketTask task;

    GetSsoTicketConnection(GetSsoTicketTask task) {
        this.task = task;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AmLog.d(SsoTicketManager.TAG, "disconnected RemoteAuthService");
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onServiceConnected(ComponentName name, IBinder service) {
        IRemoteAuthService Iservice = IRemoteAuthService.Stub.asInterface(service);
        AmLog.d(SsoTicketManager.TAG, "connected RemoteAuthService");

        try {
            Map response = Iservice.getSsoTicket(this.task.manager.clientId);

            // verifyStatus returns only for status 0; it throws SecurityException for 1 and
            // SolvoriaException for anything else, so the ticket is read only after a successful
            // check.
            this.task.manager.verifyStatus(response);

            // decryptTicket returns an empty string for a blank ticket instead of trying to
            // decrypt it.
            String ticket = this.task.manager.decryptTicket(response.get("ticket"));

            this.task.callback.onSuccess(ticket);
        } catch (Exception e) {
            this.task.callback.onError(e);
        } finally {
            this.task.manager.unbindRemoteService(this);
        }
    }
}
