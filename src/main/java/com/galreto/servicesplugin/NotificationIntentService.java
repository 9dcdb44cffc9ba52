package com.galreto.servicesplugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code IntentService} is a base class for {@link android.app.Service}s that handle
 * asynchronous requests (expressed as {@link Intent}s) on demand. Clients
 * send requests through {@link android.content.Context#startService(Intent)} calls; the
 * service is started as needed, handles each Intent in turn using a worker
 * thread, and stops itself when it runs out of work.
 */
public class NotificationIntentService extends IntentService {

	private static final String TAG = "NotificationIService";

	public NotificationIntentService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		Log.d(TAG, "created");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The payload is built from all extras before validation. This JSON string is what later
		// reaches the Unity side.
		String jsonNotification = jsonNotificationObject(intent).toString();
		Log.d(TAG, "Received a notification with JSON payload: "+jsonNotification);

		// Check if we can properly deserialize the notification
		UkenNotification ukenNotification = parseNotification(getApplicationContext(), intent);
		// Every exit path must call completeWakefulIntent, or the wake lock taken by the receiver
		// stays held.
		if(!ukenNotification.valid) {
			Log.d(TAG, "Ignoring invalid notification.");

			NotificationReceiver.completeWakefulIntent(intent);
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Place the JSON payload string in a new intent that can then be received by the Unity side
		Intent notificationIntent = getDefaultIntent();
		// The "remote" type sends the tap to NotificationQueue in ServicesActivity. The request
		// code is the current time, so each remote notification keeps its own payload.
		notificationIntent.putExtra("notification_type", "remote");
        notificationIntent.putExtra("uk_notification", jsonNotification);

		// Generate a notification intent to be fired when the user taps on something.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct a notification object to display.
		Context context = getApplicationContext();

		Notification notification = new NotificationCompat.Builder(context)
			.setContentTitle(getAppNameLabel(context))
			.setContentText(ukenNotification.message)
            .setSmallIcon(getDefaultIcon(context))
			.setContentIntent(pendingNotificationIntent)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setVibrate(new long[]{0, 250, 200, 350})
			.build();

		// Display the notification
        Log.d(TAG, "Showing "+ukenNotification);
        // The id is the current time cut to an int, so a new notification never replaces an
        // earlier one. Two arriving in the same millisecond share an id.
        notificationManager.notify((int)System.currentTimeMillis(), notification);

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NotificationReceiver.completeWakefulIntent(intent);		
	}

	Intent getDefaultIntent() {
		return getPackageManager().getLaunchIntentForPackage(getPackageName());
	}

	int getDefaultIcon(Context context) {
		String packageName = getPackageName();
		int icon = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
		if (icon != 0) {
			return icon;
		}

		PackageManager packageManager = getPackageManager();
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

	private String getAppNameLabel(Context context) {
		return LocalNotificationReceiver.getApplicationName(context);
	}

	private UkenNotification parseNotification(Context context, Intent intent) {
		UkenNotification notification = new UkenNotification();

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);

		// Skip processing if we get a non GCM notification
		if(extras.isEmpty() || !GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
			// Empty extras or a non-GCM message type return before message is set, so the message
			// check below cannot pass.
			Log.d(TAG, "discarding "+messageType);
			return notification;
		}

		// Here when we receive a notification we can preprocess it,
		// check for duplicates or other bad formatting.
		String message = intent.getStringExtra("message");
		// "alert" is used only when "message" is missing or empty.
		if(message == null || message.isEmpty()) {
			message = intent.getStringExtra("alert");
		}

		notification.title = intent.getStringExtra("title");
		notification.message = message;
		notification.notificationBadge = intent.getStringExtra("badge");

		notification.uid    = intent.getStringExtra("uid");
        notification.icon   = intent.getStringExtra("icon");
		notification.origin = intent.getStringExtra("origin");

		// Perform some duplication checking here
		boolean isDuplicate = false;

		// Only the most recent uid is kept. A, B, A shows A twice, while A, A shows it once.
		// Notifications without a uid are never treated as duplicates and leave the stored uid
		// unchanged.
		if(notification.uid != null) {
            ServicesPreferences servicesPreferences = new ServicesPreferences(context);

            // Check if the incoming notification is a duplicate!
            String lastNotificationUid = servicesPreferences.getString("last_notification_uid", null);
            if (lastNotificationUid != null && lastNotificationUid.equals(notification.uid)) {
                Log.d(TAG, "Found a notification that has already been seen: " + notification.uid);
                isDuplicate = true;
            }
            // Store the notifications uid if we need to.
            else {
                Log.d(TAG, "Storing last seen notification uid: " + notification.uid);
                // The uid is stored even if the message later proves empty.
                servicesPreferences.putString("last_notification_uid", notification.uid);
            }
        }

		// Flag the notification if it is invalid or a duplicate.
		notification.valid = notification.message != null && !notification.message.isEmpty() && !isDuplicate;

		return notification;
	}

	private JSONObject jsonNotificationObject(Intent intent) {
		JSONObject jsonNotification = new JSONObject();

		Bundle extras = intent.getExtras();
		Set<String> keys = extras.keySet();

		try {
			// The loop runs inside the try, so one value that JSONObject rejects stops all later
			// keys from being added.
			for (String key : keys) {
				jsonNotification.put(key, extras.get(key));
			}
		}
		catch(JSONException e) {
			Log.d(TAG, "Failed to create a JsonObject for the notification.");
			e.printStackTrace();
		}

		return jsonNotification;
	}
}
