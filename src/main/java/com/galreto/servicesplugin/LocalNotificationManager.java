/*
 * Schedules, cancels and flushes local notifications through one shared instance. A context must
 * be set with setContext before any other call. Each public method checks for it and does nothing
 * without it, and cancel returns false in that case. schedule registers a wake-up alarm that
 * carries a broadcast PendingIntent, whose extras hold the id, message and group. The cancel
 * methods rebuild a PendingIntent with the same action, package and request code, so the alarm
 * system treats it as the one that was scheduled. flushQueue hands off to the local notification
 * queue.
 */
package com.galreto.servicesplugin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalNotificationManager {
    public static final String TARGET_MONOBEHAVIOUR = "Uken.Library.LocalNotificationManager";
    public static final String TARGET_MONOMETHOD_RECEIVE = "ReceiveNotification";
    public static final String TARGET_MONOMETHOD_CHECK = "SetShouldCheckForNotifications";

    private static final String TAG = "LocalNotificationManager";
    private Context context;
    /**
     * Created eagerly, so the instance exists from class load, but its context stays null until
     * setContext runs.
     */
    public static LocalNotificationManager instance = new LocalNotificationManager();

    public static LocalNotificationManager instance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Cancel the local notification */
    public boolean cancel(int notificationId) {
        if(!contextExists()) { return false; }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent.setPackage(context.getPackageName());

        // Extras are not part of PendingIntent matching, so this bare intent matches the one built
        // in schedule whenever notificationId equals the request code used there.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel for the AlarmManager
        alarmManager.cancel(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes the notification from the status bar in case the alarm already fired and
        // the receiver posted it under the same id.
        notificationManager.cancel(notificationId);

        Log.d(TAG, "Cancelled notification with id: " + notificationId);

        return true;
    }


    public void cancelAll(int startId, int count) {
        if(!contextExists()) { return; }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Cancel the PendingIntents for count ids starting at startId
        int i = startId;
        // Covers ids startId through startId + count - 1: for example, startId 10 with count 3
        // cancels 10, 11 and 12. A count of zero or less cancels no alarms, but the status bar is
        // still cleared below.
        while(i < startId + count) {
            // Re-create the PendingIntent for the given id so we can cancel that
            // specific PendingIntent.
            Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
            i++;
        }

        // Clear all notifications that might be in the notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Log.d(TAG, "Cancelled all outstanding notifications.");

    }

    public void schedule(int id, String message, String group, long time) {
        if(!contextExists()) { return; }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("notification_type", "local");
        intent.putExtra("local_notification_id", id);
        intent.putExtra("local_notification_message", message);
        intent.putExtra("local_notification_group", group);

        // The id doubles as the request code. Scheduling again with the same id updates the extras
        // through FLAG_UPDATE_CURRENT and replaces the earlier alarm, because the PendingIntents
        // are equal.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, plain set may be deferred and batched by the system, so setExact is
        // used. time is a wall-clock value in milliseconds since the epoch, matching RTC_WAKEUP
        // and the currentTimeMillis value logged below.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }

        Log.d(TAG, "Scheduled a local notification with id: "+id+" at time: "+time+". The current time is: "+System.currentTimeMillis());
    }

    public void flushQueue() {
        if(!contextExists()) { return; }

        // The queue singleton may be absent, in which case only a log line is written and nothing
        // is flushed.
        if (LocalNotificationQueue.instance() == null ) {
            Log.d(TAG, "Notificaiton Queue is null.");
        } else {
            LocalNotificationQueue.instance().flush();
        }
    }

    private boolean contextExists() {
        if(context == null) {
            Log.d(TAG, "An android context did not exist when it was required.");
            return false;
        }

        return true;
    }
}
