/*
 * Checks MelvozaApiMaintenanceListener. When the server's maintenance switch is on, its 503
 * reaches maintenanceAction, and a dialog shows a WebView loaded with
 * MelvozaConst.MAINTENANCE_URL. A 404 instead reaches onFailure and opens no dialog. Users sign in
 * through SolvoriaGraphUserClientTest.signedIn. switchMaintenance turns the server-wide switch on
 * or off with a POST.
 */
package com.solvoria.android.sdk.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.sns.DialogDriver;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.graph.user.SolvoriaGraphUserClientTest;
import com.solvoria.android.sdk.melvoza.blog.GetBlogInfoResult;
import com.solvoria.android.sdk.melvoza.blog.MelvozaApiBlogClient;
import com.solvoria.android.sdk.melvoza.profile.image.ChangeImageResult;
import com.solvoria.android.sdk.melvoza.profile.image.MelvozaApiProfileImageClient;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MelvozaApiMaintenanceListenerTest {

    @Test
    public void a503OpensTheMaintenancePage() throws Exception {
        SolvoriaManagerImpl manager = SolvoriaGraphUserClientTest.signedIn("maintained");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous subclass write a result the test thread reads; 0
        // means maintenanceAction has not run yet.
        final int[] code = new int[1];
        MelvozaApiMaintenanceListener<GetBlogInfoResult> listener = new MelvozaApiMaintenanceListener<GetBlogInfoResult>(activity) {
            @Override
            public void onSuccess(GetBlogInfoResult result) {
            }

            @Override
            protected void maintenanceAction(BadResponseCodeException exception) {
                // The code is recorded before the default action, which opens the dialog inspected
                // below.
                code[0] = exception.getResponseCode();
                super.maintenanceAction(exception);
            }
        };

        // The switch is turned on before the call, and finally turns it off even if the wait
        // throws, so later requests are not answered with 503.
        switchMaintenance(1);
        try {
            new MelvozaApiBlogClient(manager).getBlogInfo(SolvoriaApiSetting.getDefault(), listener);
            // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds,
            // until maintenanceAction has run.
            for (int i = 0; i < 1000 && code[0] == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            switchMaintenance(0);
        }

        assertEquals(503, code[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = DialogDriver.webView();
        assertEquals(MelvozaConst.MAINTENANCE_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void otherFailuresOpenNoMaintenancePage() throws Exception {
        SolvoriaManagerImpl manager = SolvoriaGraphUserClientTest.signedIn("not-maintained");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Throwable[] failure = new Throwable[1];
        MelvozaApiMaintenanceListener<ChangeImageResult> listener = new MelvozaApiMaintenanceListener<ChangeImageResult>(activity) {
            @Override
            public void onSuccess(ChangeImageResult result) {
            }

            @Override
            public void onFailure(Throwable exception) {
                failure[0] = exception;
                // The failure is recorded, then the default handling still runs, and that handling
                // must show no dialog.
                super.onFailure(exception);
            }
        };

        // The id names no picture the server knows, and the test expects the answer to be 404.
        new MelvozaApiProfileImageClient(manager).changeImage("no-such-picture", SolvoriaApiSetting.getDefault(), listener);
        for (int i = 0; i < 1000 && failure[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(404, ((BadResponseCodeException) failure[0]).getResponseCode());
        // No dialog has been recorded, so the 404 opened no maintenance page.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void switchMaintenance(int on) throws Exception {
        // on=1 turns maintenance on and on=0 turns it off; asserting 200 makes a failed switch
        // fail the test at once.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + "melvoza/maintenance/switch?on=" + on).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }
}
