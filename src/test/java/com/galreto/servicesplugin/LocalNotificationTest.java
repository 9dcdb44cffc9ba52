/*
 * Checks local notifications from schedule to Unity. Scheduling sets an exact RTC_WAKEUP alarm
 * that carries the id, firing it and idling shows the notification, and a tap opens
 * ServicesActivity and queues the id until flushQueue. setUp points the shared singleton at the
 * current test's application before each test.
 */
package com.galreto.servicesplugin;

import static com.galreto.pool.AndroidHost.app;
import static com.galreto.pool.AndroidHost.idle;
import static com.galreto.pool.AndroidHost.tap;
import static com.galreto.pool.AndroidHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final LocalNotificationManager manager = LocalNotificationManager.instance();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        manager.setContext(app());
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void scheduleAndFire(int id, String message) {
        // The time 5000 is an absolute wall-clock trigger and is stored unchanged, as the first
        // test checks.
        manager.schedule(id, message, "table", 5000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    private List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Reads each alarm's id back from the intent inside its PendingIntent; -1 marks an
            // alarm without one.
            ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("local_notification_id", -1));
        }
        return ids;
    }

    @Test
    public void scheduledAlarmShowsTheNotificationWhenItFires() {
        // Both %20 and + decode to a space, which gives the asserted "Hi there now".
        manager.schedule(7, "Hi%20there+now", "table", 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(5000, alarm.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        alarms.fireAlarm(alarm);
        idle();

        Notification notification = notifications.getNotification(7);
        // With labelRes set, the title is the label resource, which reads Pool.
        assertEquals("Pool", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi there now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("table", notification.getGroup());
    }

    @Test
    public void literalAppLabelIsTheTitle() {
        ApplicationInfo info = app().getApplicationInfo();
        int labelRes = info.labelRes;
        // With labelRes cleared, the title comes from nonLocalizedLabel, and the finally block
        // restores both fields so the change ends with this test.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Pool table";
        try {
            scheduleAndFire(3, "x");
            assertEquals("Pool table", notifications.getNotification(3).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            info.labelRes = labelRes;
            info.nonLocalizedLabel = null;
        }
    }

    @Test
    public void summaryComesWithTheSecondNotificationOfAGroup() {
        scheduleAndFire(1, "first");
        // 9876 is the summary's id, and a group with one notification has no summary.
        assertNull(notifications.getNotification(9876));

        scheduleAndFire(2, "second");
        Notification summary = notifications.getNotification(9876);
        // The summary's text counts the group's notifications and lists one line for each.
        assertEquals("2 new activities", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertTrue(summary.isGroupSummary());
    }

    @Test
    public void cancelRemovesTheAlarmsAndTheShownNotifications() {
        scheduleAndFire(1, "shown");
        for (int id = 10; id < 14; id++) {
            manager.schedule(id, "later", "table", 5000);
        }
        // Id 1 is now both shown and scheduled, so cancel(1) is checked against both.
        manager.schedule(1, "again", "table", 5000);

        assertTrue(manager.cancel(1));
        assertNull(notifications.getNotification(1));

        // The second argument is a count: two ids from 11 remove 11 and 12, which leaves 10 and
        // 13.
        manager.cancelAll(11, 2);
        assertEquals(Arrays.asList(10, 13), scheduledIds());
    }

    @Test
    public void callsBeforeSetContextDoNothing() {
        // With no context every call returns early, so nothing is scheduled and cancel reports
        // false.
        manager.setContext(null);
        manager.schedule(1, "never", "table", 5000);
        assertFalse(manager.cancel(1));
        manager.cancelAll(0, 5);
        manager.flushQueue();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tappedNotificationReachesUnityOnFlush() throws Exception {
        scheduleAndFire(5, "tap me");

        assertTrue(tap(notifications.getNotification(5)) instanceof ServicesActivity);
        // The tap only asks Unity to check; the id waits in the queue.
        assertEquals("Uken.Library.LocalNotificationManager.SetShouldCheckForNotifications(true)", unityMessages().get(0));

        manager.flushQueue();
        // The second flush sends nothing because the first emptied the queue, so Unity gets just
        // two messages.
        manager.flushQueue();
        assertEquals("Uken.Library.LocalNotificationManager.ReceiveNotification(5)", unityMessages().get(1));
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void broadcastWithoutIdOrOfAnotherTypeShowsNothing() {
        Intent noId = new Intent("android.media.action.DISPLAY_NOTIFICATION").setPackage(app().getPackageName())
                .putExtra("notification_type", "local").putExtra("local_notification_message", "x");
        app().sendBroadcast(noId);
        // This copy carries an id but type remote, and neither broadcast may show a notification.
        app().sendBroadcast(new Intent(noId).putExtra("notification_type", "remote").putExtra("local_notification_id", 3));
        idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
