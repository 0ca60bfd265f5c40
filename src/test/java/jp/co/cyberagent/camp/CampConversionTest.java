/*
 * Checks that the first-launch conversion request carries the install referrer. The referrer
 * broadcast goes to CampTrackingReceiver, the conversion is sent, and the request log in
 * PushRoutes.RECEIVED is polled for its path. The first launch must then be recorded as done.
 */
package jp.co.cyberagent.camp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import jp.co.cyberagent.camp.receiver.CampTrackingReceiver;
import jp.co.cyberagent.camp.tracking.CampCvTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CampConversionTest {

    @Test
    public void firstLaunchConversionUsesTheConfigAssetsAndCarriesTheInstallReferrer() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        new CampTrackingReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "camp_1_s45_u678"));

        CampCvTracking.sendConversionForFirstLaunch(context, 5);
        // Waits up to 100 times 50 ms, about 5 seconds, for the /camp/pg/s/1/ path to show in the
        // log.
        for (int i = 0; i < 100 && !PushRoutes.RECEIVED.toString().contains("/camp/pg/s/1/"); i++) {
            Thread.sleep(50);
        }
        String received = PushRoutes.RECEIVED.toString();
        // Example: referrer camp_1_s45_u678 gives path /camp/pg/s/1/, sbr=s45, i4u=u678 and the
        // whole string as rf, with cv=5 from the call.
        assertTrue(received, received.contains("GET /camp/pg/s/1/?cv=5&sbr=s45&i4sa="));
        assertTrue(received, received.contains("&i4u=u678&rf=camp_1_s45_u678&ver=a3.3.1&method=sendConversionForFirstLaunch"));
        assertTrue(CampCvTracking.isAlreadyLaunched(context));
    }
}
