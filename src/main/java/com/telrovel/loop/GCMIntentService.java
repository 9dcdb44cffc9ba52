/*
 * Receives push messages through the GCM base service, passes registration ids to Unity and shows
 * each message as a notification. onMessage extracts the text and uid and hands them to
 * generateNotification, which posts the work to a handler. The posted task builds a notification
 * whose tap opens ClickThroughActivity with the uid, then calls sendStackNotificationIfNeeded.
 * From Android M on, that method posts or replaces one summary under a fixed id once two or more
 * notifications with the shared group key are showing.
 */
package com.telrovel.loop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
    /**
     * Returned as the only entry by getSenderIds, which the GCM base class registers against.
     */
    private static final String SENDER_ID = "";
    /**
     * Set on every message notification and on the summary; sendStackNotificationIfNeeded selects
     * active notifications by this key.
     */
    private static final String GROUP_KEY_POOL ="group_com.galreto.pool";
    /**
     * Fixed id for the summary: posting under it replaces the previous summary, and the group
     * filter skips it so the summary never counts itself.
     */
    private static final int STACKING_NOTIFICATION_ID = 0xDEADBEEF;
    /**
     * Written by generateNotification; the posted Runnable uses its own message and uid.
     */
    public static String message = "";
    public static String notificationUid = "";
	/**
	 * Created in the constructor, so posted work runs on the looper of the thread that constructed
	 * the service.
	 */
	private Handler handler;
	
	public GCMIntentService() {
		handler = new Handler();
	}

    @Override
    protected String[] getSenderIds(Context context) {
		return new String[] { SENDER_ID };
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(TAG, "Device registered: regId = " + regId);
		UnityPlayer.UnitySendMessage("PushNotifications", "RegisterAndroidDevice", regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(TAG, "Device unregistered");
		UnityPlayer.UnitySendMessage("PushNotifications", "UnregisterAndroidDevice", regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
	    String message = intent.getExtras().getString("notification_message");
	    String notificationUid = intent.getExtras().getString("uid");
		Log.i(TAG, "Received message, uid: " + notificationUid);
		if (message != null && !message.isEmpty()) {
            generateNotification(context, message, notificationUid);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

    /**
     * Building and posting happen in a Runnable on the handler's thread, not on the calling
     * thread; the Runnable reads the captured message and uid parameters.
     */
    private void generateNotification(Context context, String message, String uid) {
        GCMIntentService.message = message;
        GCMIntentService.notificationUid = uid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = GCMIntentService.this;
                // Looks up the launcher icon by name at runtime; getIdentifier returns 0 when no
                // drawable named ic_launcher exists.
                int resourceId = getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
                long when = System.currentTimeMillis();

                // Tapping the notification opens ClickThroughActivity, which reads the
                // notification_uid extra and then starts the launcher activity.
                Intent notificationIntent = new Intent(GCMIntentService.this, ClickThroughActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("notification_uid", uid);
                // The request code is the post time, so each message notification keeps its own
                // PendingIntent and uid extra.
                PendingIntent intent = PendingIntent.getActivity(context, (int) when, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                ApplicationInfo applicationInfo = context.getApplicationInfo();
                CharSequence applicationLabel = applicationInfo.loadLabel(context.getPackageManager());

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                // Auto-cancel removes the notification when it is tapped. The vibration pattern
                // waits 0 ms, vibrates 250 ms, pauses 200 ms, then vibrates 350 ms. The group key
                // lets the summary bundle it.
                Notification notification = new NotificationCompat.Builder(GCMIntentService.this)
                        .setContentTitle(applicationLabel)
                        .setContentText(message)
                        .setSmallIcon(resourceId)
                        .setContentIntent(intent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setVibrate(new long[] {0, 250, 200, 350})
                        .setGroup(GROUP_KEY_POOL)
                        .build();

                // The id is the current time truncated to int, so each message gets its own
                // notification instead of replacing the last one; two posted in the same
                // millisecond would share an id.
                notificationManager.notify((int) System.currentTimeMillis(), notification);
                // Runs after notify so that the notification just posted is among the active ones
                // counted.
                sendStackNotificationIfNeeded(context, GROUP_KEY_POOL, getApplicationName(context), resourceId);
            }
        });
    }

    private void sendStackNotificationIfNeeded(Context context, String groupName,
        String appName, int smallIconId) {

        // getActiveNotifications exists only from API 23, so older devices get no summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        NotificationManager notificationManager = 
            (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<StatusBarNotification> groupNotifications = new ArrayList<StatusBarNotification>();
        StatusBarNotification[] activeNotifications = notificationManager
            .getActiveNotifications();

        //Filter the notifications by groupName, omitting the stacking notification
        for (StatusBarNotification notification : activeNotifications) {
            Notification notif = notification.getNotification();
            // Keeps notifications in the given group and excludes the summary by its id; a null
            // groupName matches nothing.
            if (groupName != null && groupName.equals(notif.getGroup()) && notification.getId() != STACKING_NOTIFICATION_ID) {
                groupNotifications.add(notification);
            }
        }

        // A single grouped notification gets no summary. With three active, the text reads "3 new
        // activities" and the inbox shows up to three preview lines.
        if (groupNotifications.size() > 1) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

                builder.setContentTitle(appName)
                .setContentText(String.format("%d new activities",groupNotifications.size()));

                //Style the notification and add preview lines
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                
                for (StatusBarNotification notification : groupNotifications) {
                    // this is the notification text.
                    final String lineText = (String) notification.getNotification().extras.get(Notification.EXTRA_TEXT);
                    if (lineText != null) inboxStyle.addLine(lineText);
                }
                inboxStyle.setSummaryText(String.format("%d new activities",groupNotifications.size()));

                builder.setStyle(inboxStyle);

                builder.setGroup(groupName);
                builder.setGroupSummary(true);

                builder.setAutoCancel(true);
                builder.setPriority(Notification.PRIORITY_HIGH);


                //Tapping the summary opens the app's launch intent
                builder.setSmallIcon(smallIconId);
                // Tapping the summary starts the package's launch intent once, because of
                // FLAG_ONE_SHOT.
                builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis() / 1000,
                    getDefaultIntent(context), PendingIntent.FLAG_ONE_SHOT));


                Notification stackingNotification = builder.build();
                // DEFAULT_ALL applies the default sound, vibration and lights to the summary.
                stackingNotification.defaults = Notification.DEFAULT_ALL;

                //Send the notification, overwriting an already sent notification
                notificationManager.notify(STACKING_NOTIFICATION_ID, stackingNotification);
        }
    }

    /**
     * A labelRes of 0 means the label is a literal, so nonLocalizedLabel is used; otherwise the
     * string resource is resolved in the current locale.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        if (stringId == 0) {
            return context.getApplicationInfo().nonLocalizedLabel.toString();
        } else {
            return context.getString(stringId);
        }
    }

    private Intent getDefaultIntent(Context context) {
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(pkgName);
    }

    private String getAppNameLabel(Context context) {
        return getApplicationName(context);
    }
}
