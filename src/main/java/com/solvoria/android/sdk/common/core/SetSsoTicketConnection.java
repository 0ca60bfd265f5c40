/*
 * Once the remote auth service is bound for a SetSsoTicketTask, encrypts the task's ticket with
 * TicketCipher and sends it under the manager's client id. It then reports success with a null
 * result, or the thrown exception, to the callback. The connection is unbound in the finally block
 * in either case.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.util.AmLog;

class SetSsoTicketConnection
        implements ServiceConnection {
    final SetSsoTicketTask task;

    SetSsoTicketConnection(SetSsoTicketTask task) {
        this.task = task;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AmLog.d(SsoTicketManager.TAG, "disconnected RemoteAuthService");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IRemoteAuthService Iservice = IRemoteAuthService.Stub.asInterface(service);
        AmLog.d(SsoTicketManager.TAG, "connected RemoteAuthService");

        try {
            // Only ciphertext reaches the service; GetSsoTicketConnection later decrypts what the
            // service returns.
            String encryptedTicket = TicketCipher.encrypt(this.task.ssoTicket);
            Iservice.setSsoTicket(this.task.manager.clientId, encryptedTicket);
            this.task.callback.onSuccess(null);
        } catch (Exception e) {
            this.task.callback.onError(e);
        } finally {
            // Unbinding in finally releases the binding after success or failure alike.
            this.task.manager.unbindRemoteService(this);
        }
    }
}
