/*
 * Drives the plug-ins on Robolectric in the order a running game would. The launcher activity is
 * created first and is the context for every later call. Two local notifications are scheduled and
 * their alarms fired, then one is tapped and the queue flushed, and last the device registers for
 * push. Broadcasts and services run only when AndroidHost's idle or runStartedServices drives
 * them, so each step calls one before the next.
 */
package com.galreto.pool;

import static com.galreto.pool.AndroidHost.app;
import static com.galreto.pool.AndroidHost.idle;
import static com.galreto.pool.AndroidHost.runStartedServices;
import static com.galreto.pool.AndroidHost.tap;
import static com.galreto.pool.AndroidHost.unityMessages;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.galreto.servicesplugin.LocalNotificationManager;
import com.telrovel.loop.GCMRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Does Unity's part, and no more: Android starts the launcher activity, then the game's scripts
 * call the plug-ins as they would. Every message Unity receives is printed.
 * Run: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Context activity = AndroidHost.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));

        LocalNotificationManager notifications = LocalNotificationManager.instance();
        notifications.setContext(activity);
        long inOneMinute = System.currentTimeMillis() + 60000;
        // The message is URL-decoded when shown, so it reads "Your table is ready"; both
        // notifications share group table.
        notifications.schedule(1, "Your%20table+is+ready", "table", inOneMinute);
        notifications.schedule(2, "A+friend+joined", "table", inOneMinute);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count includes the summary that the second notification of one group brings.
        System.out.println("Shown: " + shadowOf(manager).getAllNotifications().size() + " notifications");

        tap(shadowOf(manager).getNotification(2));
        // The tap queued id 2, and this flush sends it to Unity.
        notifications.flushQueue();

        GCMRegistration.RegisterDevice(activity);
        runStartedServices();

        for (String message : unityMessages()) {
            System.out.println("Unity received: " + message);
        }
    }
}
