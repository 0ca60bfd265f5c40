package com.solvoria.android.sdk.common.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SSO ticket service an SSO host app offers to the other apps (IRemoteAuthService); every
 * call is checked in RemoteAuthBinder.
 */
public class RemoteAuthService extends Service {

    static final String TAG = RemoteAuthService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The binder keeps this service as its context. Android calls onBind once per distinct
        // intent and reuses the binder it returns.
        return new RemoteAuthBinder(this);
    }
}
