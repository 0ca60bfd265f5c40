package com.solvoria.android.sdk.common.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Process;

import com.solvoria.android.sdk.common.Solvoria;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OldgenRoutes;
import standin.StandInServer;

/**
 * The SSO ticket service an SSO host offers: a caller whose package the platform verifies may
 * store and read the shared ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAuthServiceTest {

    @Test
    public void verifiedCallerStoresAndReadsTheSsoTicket() throws Exception {
        // Resets the shared instance and creates it again for this test's application. The test
        // server is started first.
        StandInServer.start();
        Solvoria.destroy();
        Solvoria.create(RuntimeEnvironment.getApplication());
        // The caller (this process) as the service finds it: its running process and signature.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        // The service finds its caller through the running process list and the package's
        // signatures. Both are set here for this package and process id.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(caller));
        // These signature bytes match the ones registered for the client id below. Different bytes
        // would leave the caller unverified.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820100")};
        // the platform knows this app (package and certificate) for the client id
        OldgenRoutes.registerApp("bf-android", app.getPackageName(), new Signature("30820100").toByteArray());
        // The service is bound in-process, so asInterface wraps the local binder and each call
        // returns on this thread.
        IRemoteAuthService service = IRemoteAuthService.Stub.asInterface(
                Robolectric.setupService(RemoteAuthService.class).onBind(new Intent(IRemoteAuthService.class.getName())));

        Map set = service.setSsoTicket("bf-android", "ticket-1");
        Map get = service.getSsoTicket("bf-android");
        // A status of 0 is what a successful store answers here.
        assertEquals(0, set.get("status"));
        assertEquals("ticket-1", get.get("ticket"));
    }
}
