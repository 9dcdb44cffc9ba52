package com.galreto.servicesplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Launch activity that hands notifications it was opened with
 * to the notification queues.
 */
public class ServicesActivity extends UnityPlayerActivity {

	private static final String TAG = "ServicesActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate handles the intent of a fresh launch. onNewIntent handles taps that arrive
        // while the activity already exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String notificationType = intent.getStringExtra("notification_type");
		Log.d(TAG, "Attempting to handle intent.");

		// Not a notification
		if(notificationType == null) {
			return;
		}

		// "remote" is set by NotificationIntentService and "local" by LocalNotificationReceiver.
		// Any other type is ignored.
		if(notificationType.equals("remote")) {
			handleRemoteNotificationIntent(intent);
		}
		else if(notificationType.equals("local")) {
			handleLocalNotificationIntent(intent);
		}
	}

	private void handleRemoteNotificationIntent(Intent intent) {
		Log.d(TAG, "Handling remote notification intent.");

		// Get the notification as a JSON string
		String payload = intent.getStringExtra("uk_notification");
		// We are looking to pull a payload through the intent,
		if (payload != null && !payload.isEmpty()) {
			Log.d(TAG, "Found a notification payload in the intent. Adding it to the queue.");

			NotificationQueue.instance().put(payload);
		}
	}

	private void handleLocalNotificationIntent(Intent intent) {
		Log.d(TAG, "Handling local notification intent.");

		// Get the notification as an integer id
		int notificationId = intent.getIntExtra("local_notification_id", -1);
		// -1 marks a missing id extra, which is not queued.
		if(notificationId != -1) {
			Log.d(TAG, "Found a local notification id in the intent. Adding it to the queue.");

			LocalNotificationQueue.instance().put(notificationId);
		}
	}
}
