package jp.co.cyberagent.camp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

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

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void firstLaunchConversionCarriesTheInstallReferrer() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        CampCvTracking.setConfigData(context, hex("camp_12_apl"), hex("applicationId_34_sdk"),
                StandInServer.BASE_URL + "camp/act/s/", StandInServer.BASE_URL + "camp/act/s/");
        new CampTrackingReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "camp_12_s45_u678"));

        CampCvTracking.sendConversionForFirstLaunch(context, 5);
        for (int i = 0; i < 100 && !PushRoutes.RECEIVED.toString().contains("/camp/pg/s/12/"); i++) {
            Thread.sleep(50);
        }
        String received = PushRoutes.RECEIVED.toString();
        assertTrue(received, received.contains("GET /camp/pg/s/12/?cv=5&sbr=s45&i4sa="));
        assertTrue(received, received.contains("&i4u=u678&rf=camp_12_s45_u678&ver=a3.3.1&method=sendConversionForFirstLaunch"));
        assertTrue(CampCvTracking.isAlreadyLaunched(context));
    }
}
