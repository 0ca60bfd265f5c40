/*
 * Sets a local notification with LocalNotificationManager, checks the RTC_WAKEUP alarm it
 * schedules, fires the alarm's PendingIntent by hand, and then reads the posted notification. The
 * message goes in URL-encoded and comes out decoded: "Stamina%20is%20full" is shown as "Stamina is
 * full".
 */
package jp.melvoza.game.common.foundation.localNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void alarmFiringPostsItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One minute ahead; the alarm's trigger time must equal this value exactly.
        long at = System.currentTimeMillis() + 60000;
        LocalNotificationManager.setLocalNotification(7, "Stamina%20is%20full", at, null, app);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        // Sending the alarm's operation acts as the alarm going off, and idling runs whatever it
        // targets.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first active notification, so this relies on it being the only one posted.
        assertEquals("Stamina is full", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }
}
