package jp.melvoza.game.common.gpnoti;

import static org.junit.Assert.assertTrue;

import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiSendEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GpNotiTest {

    @Test
    public void registDeviceSavesTheClientThenTagsTheDeviceAndSendsEventsAndUserTags() throws Exception {
        StandInServer.start();
        GpNotiApi api = GpNotiApi.getInstance();
        api.initialize(RuntimeEnvironment.getApplication());
        api.setUserId("777");
        api.registDevice();

        for (int i = 0; i < 100 && !GpNoti.getInstance().isSetUserId("777"); i++) {
            Thread.sleep(50);
        }
        assertTrue(GpNoti.getInstance().isSetUserId("777"));
        GpNotiSendEvent.newRegist();
        api.setUserTag("777", null, "1", "ja"); // a null birthday is sent, not a worker-thread NPE
        for (int i = 0; i < 100 && !(PushRoutes.RECEIVED.toString().contains("BIRTHDAY")
                && PushRoutes.RECEIVED.toString().contains("/tag/device")
                && PushRoutes.RECEIVED.toString().contains("\"eventName\":\"Register\"")); i++) {
            Thread.sleep(50);
        }
        String received = PushRoutes.RECEIVED.toString();
        assertTrue(received, received.contains("POST /gpnoti/client {"));
        assertTrue(received, received.contains("POST /gpnoti/tag/device {"));
        assertTrue(received, received.contains("\"eventName\":\"Register\""));
        assertTrue(received, received.contains("\"tagName\":\"BIRTHDAY\""));
    }
}
