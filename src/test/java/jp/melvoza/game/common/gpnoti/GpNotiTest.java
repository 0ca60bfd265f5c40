package jp.melvoza.game.common.gpnoti;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import jp.melvoza.game.common.gpnoti.model.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GpNotiTest {

    @Test
    public void registerSavesTheClientThenTagsTheDeviceAndSendsEvents() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        GpNoti gpNoti = GpNoti.getInstance().initialize(context, StandInServer.BASE_URL + "gpnoti",
                "game1", "0123456789abcdefKEY", "secret", Environment.development, true);
        gpNoti.setUserId("777");
        gpNoti.register("sender-1");

        for (int i = 0; i < 100 && !gpNoti.isSetUserId("777"); i++) {
            Thread.sleep(50);
        }
        assertTrue(gpNoti.isSetUserId("777"));
        gpNoti.trackEvent("Register");
        gpNoti.setTag("GENDER", null); // a null value is sent, not a worker-thread NPE
        for (int i = 0; i < 100 && !(PushRoutes.RECEIVED.toString().contains("GENDER")
                && PushRoutes.RECEIVED.toString().contains("/tag/device")); i++) {
            Thread.sleep(50);
        }
        String received = PushRoutes.RECEIVED.toString();
        assertTrue(received, received.contains("POST /gpnoti/client {"));
        assertTrue(received, received.contains("POST /gpnoti/tag/device {"));
        assertTrue(received, received.contains("\"eventName\":\"Register\""));
        assertTrue(received, received.contains("\"tagName\":\"GENDER\""));
    }
}
