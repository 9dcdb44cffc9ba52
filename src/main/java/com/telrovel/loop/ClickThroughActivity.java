/*
 * Handles a tap on a message notification: it records the notification_uid extra in
 * GCMRegistration when that extra is present and non-empty, then starts the app's own launcher
 * activity.
 */
package com.telrovel.loop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ClickThroughActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String notificationUid = getIntent().getStringExtra("notification_uid");
		if (notificationUid != null && !notificationUid.isEmpty()) {
			GCMRegistration.addReceivedNotification(notificationUid);
		}
		Intent intent = new Intent();
	    // NEW_TASK is needed because the start goes through the application context, not through
	    // an activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    String packageName = this.getApplicationContext().getPackageName();
	    intent.setPackage(packageName);
	    this.getApplicationContext().startActivity(intent);
	}

}
