/*
 * Schedules two notifications through Sdk.pushNotification and waits for the engine's GL thread to
 * finish the queued work. It then checks the stored request codes, the two alarms and the
 * notification that one alarm posts. Finally it checks that Sdk.onResume clears all of them. The
 * alarm order is not fixed, so the fired alarm may be either one, and the checks branch on its
 * title.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.belberio.plugin.Sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications as alarms that AlarmReceiver turns into notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest extends GameTestSupport {
    @Test
    public void scheduledAlarmsPostNotificationsAndAreCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Sdk.pushNotification("60", "体力已满", "快回来", "0", "0", "");
        Sdk.pushNotification("120", "活动开始", "快来参加", "1", "30", "ding");
        // Checks run only after the GL thread has drained, so the work the two calls queued there
        // is done.
        drainGLThread();
        Set<String> codes = activity.getSharedPreferences("RequestCodes", Context.MODE_PRIVATE)
                .getStringSet("RequestCode", null);
        assertEquals(2, codes.size());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        assertEquals(2, scheduled.size());
        // Each alarm has its own PendingIntent, matching the two stored request codes.
        assertNotEquals(scheduled.get(0).operation, scheduled.get(1).operation);

        PendingIntent first = scheduled.get(0).operation;
        first.send();
        // Idling the main looper delivers the broadcast so the receiver can post.
        shadowOf(Looper.getMainLooper()).idle();
        // Both notifications use the one fixed id AlarmReceiver.NOTIFICATION_FLAG.
        Notification shown = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_FLAG);
        String title = shown.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title.equals("体力已满") || title.equals("活动开始"));
        // An empty sound name gives the default-sound flag; "ding" becomes an android.resource Uri
        // under the app's package.
        if (title.equals("体力已满")) {
            assertEquals("快回来", shown.extras.getString(Notification.EXTRA_TEXT));
            assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
        } else {
            assertEquals(Uri.parse("android.resource://com.belberio.jwqy.tdsj/ding"), shown.sound);
        }
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Resuming cancels every scheduled alarm and removes the posted notification.
        Sdk.onResume();
        drainGLThread();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_FLAG));

        // A non-numeric first argument throws in the caller's thread, not later on the GL thread.
        assertThrows(NumberFormatException.class,
                () -> Sdk.pushNotification("soon", "t", "c", "0", "0", ""));
    }
}
