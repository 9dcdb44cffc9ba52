/*
 * Turns the broadcast fired by a scheduled local-notification alarm into a status-bar
 * notification, then posts a group summary when several members of the group are showing.
 * onReceive accepts only intents whose notification_type extra is local and that carry a
 * local_notification_id. It decodes the URL-encoded message and posts it under that id, with a tap
 * action that opens the app's launch activity with the type and id attached.
 * sendStackNotificationIfNeeded then counts the active notifications in the same group and, on
 * Android M and later, posts one summary under a fixed id. Title and icon come from the helpers at
 * the end, which have fallbacks when the app provides none.
 */
package com.galreto.servicesplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LocalNotificationReceiver extends BroadcastReceiver {

    private final static String TAG = "LocalNotificationReceiver";
    /**
     * Fixed id of the group summary. It is skipped when counting group members, so the summary
     * never counts itself.
     */
    private static final int STACKING_NOTIFICATION_ID = 9876;

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the literal label from the
        // manifest is used instead of a lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
	public void onReceive(Context context, Intent intent) {


        String notificationType = intent.getStringExtra("notification_type");
        // The null check sends intents without a type to the log in the else branch.
        if (notificationType != null && notificationType.equals("local")) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // -1 is the sentinel for a missing id. Any other int, including 0, is accepted.
            int notificationId = intent.getIntExtra("local_notification_id", -1);

            String group = intent.getStringExtra("local_notification_group");
            // Without a group extra, notifications fall back to one shared default group, so they
            // still stack together.
            if (group == null) {
                group = "uken";
            }

            if (notificationId == -1) {
                Log.d(TAG, "Received a notification but it did not have a valid local_notification_id.");
                return;
            }

            // Extract the notification payload message
            String message = intent.getStringExtra("local_notification_message");
            try {
                // Decoding turns + into spaces and %XX sequences into UTF-8 characters. UTF-8 is
                // always supported by Java, so the catch block is not reached for this charset.
                message = URLDecoder.decode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }

            // Place the notification type and id in a new intent
            // that can then be received by the launch activity
            Intent notificationIntent = getDefaultIntent(context);
            notificationIntent.putExtra("notification_type", notificationType);
            notificationIntent.putExtra("local_notification_id", notificationId);

            // Generate a notification intent to be fired when the user taps on something.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, notificationId,
                    notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            // Construct a notification object to display.
            Log.d(TAG, "Showing local notification!");
            // Posting under notificationId means a later alarm with the same id replaces the shown
            // notification instead of adding another. The same id is the request code of the tap
            // PendingIntent, so each notification keeps its own extras.
            notificationManager.notify(
                    notificationId,
                    new NotificationCompat.Builder(context)
			        .setContentTitle(getAppNameLabel(context))
                    .setContentText(message)
                    .setSmallIcon(getDefaultIcon(context))
                    .setContentIntent(pendingNotificationIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setGroup(group)
                    .setVibrate(new long[]{0, 250, 200, 350})
                    .build()
            );

            // Called after notify so the notification just posted can be part of the group count.
            sendStackNotificationIfNeeded(context, group, getApplicationName(context));
        }
        else {
            Log.d(TAG, "Received a notification but it was not of type local.");
        }
    }

    private void sendStackNotificationIfNeeded(Context context, String group, String title) {
        // getActiveNotifications is only available on VERSION_CODES.M+
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // Check if we have two or more notifications in the group, and send one that is
            // the summary if we do
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ArrayList<StatusBarNotification> filteredNotifications = new ArrayList<StatusBarNotification>();

            StatusBarNotification activeNotifications[] = notificationManager.getActiveNotifications();
            // getActiveNotifications returns only this app's own notifications, so the group
            // filter works within the app.
            for (StatusBarNotification notification : activeNotifications) {
                if (group != null && group.equals(notification.getNotification().getGroup())) {

                    if (notification.getId() != STACKING_NOTIFICATION_ID) {
                        filteredNotifications.add(notification);
                    }
                }
            }

            // A summary is posted only when two or more members are showing. For example, with ids
            // 5 and 7 active in the group, the text reads 2 new activities and the inbox lists
            // both messages.
            if(filteredNotifications.size() > 1) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(String.format("%d new activities", filteredNotifications.size()));

                NotificationCompat.InboxStyle inboxStyle =
                        new NotificationCompat.InboxStyle();

                // Add the text of each grouped notification as a line
                for (StatusBarNotification statusBarNotification : filteredNotifications) {
                    // onReceive stores its text under EXTRA_TEXT. Members without text add no line
                    // but still count toward the total.
                    String message = (String)statusBarNotification.getNotification().extras.get(Notification.EXTRA_TEXT);
                    if(message != null) {
                        inboxStyle.addLine(message);
                    }
                }

                // Moves events into the expanded layout
                inboxStyle.setSummaryText(String.format("%d new activities", filteredNotifications.size()));

                notificationBuilder.setStyle(inboxStyle);

                // Giving the summary the same group and flagging it as the summary lets the system
                // collapse the members under it.
                notificationBuilder.setGroup(group).setGroupSummary(true);
                notificationBuilder.setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setSmallIcon(getDefaultIcon(context));
                // The tap opens the launch activity without notification extras, so it points to
                // no single notification, and FLAG_ONE_SHOT lets it be sent only once.
                notificationBuilder.setContentIntent(
                        PendingIntent.getActivity(context,
                                (int)System.currentTimeMillis() / 1000,
                                getDefaultIntent(context),
                                PendingIntent.FLAG_ONE_SHOT));

                // Build the notification, setting the group appropriately
                Notification notification = notificationBuilder.build();
                notification.defaults = Notification.DEFAULT_ALL;

                // Reusing the fixed id replaces any earlier summary instead of stacking several
                // summaries.
                notificationManager.notify(STACKING_NOTIFICATION_ID, notification);
            }
        }
    }

    private Intent getDefaultIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	private String getAppNameLabel(Context context) {
		return getApplicationName(context);
	}

	private int getDefaultIcon(Context context) {
		String packageName = context.getPackageName();
		// Lookup order is a drawable named notification_icon in the app package, then the app's
		// own icon, then the platform default app icon. getIdentifier returns 0 when the name is
		// missing.
		int icon = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
		if (icon != 0) {
			return icon;
		}

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) { }

		if (applicationInfo != null) {
			return applicationInfo.icon;
		}

		return android.R.drawable.sym_def_app_icon;
	}
}
