/*
 * Holds a process-wide list of uids from tapped notifications, which ClickThroughActivity fills
 * and other callers read or clear. It also starts the GCMJava service to register or unregister
 * the device.
 */
package com.telrovel.loop;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GCMRegistration {
    private static List<String> receivedNotifications = new ArrayList<String>();

	public static void addReceivedNotification(String uid) {
	    GCMRegistration.receivedNotifications.add(uid);
	}

	/**
	 * Returns the list itself, so changes made through it affect the stored uids.
	 */
	public static List<String> getReceivedNotifications() {
	    return GCMRegistration.receivedNotifications;
	}

	public static int receivedNotificationsCount() {
	    return GCMRegistration.receivedNotifications.size();
	}

	public static void clearReceivedNotifications() {
	    GCMRegistration.receivedNotifications.clear();
	}

	public static void RegisterDevice(Context context)
	{
		Intent startServiceIntent = new Intent(context, GCMJava.class);
		// The boolean isRegistration extra is the only difference from UnregisterDevice, which
		// sends false.
		startServiceIntent.putExtra("isRegistration", true);
		startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(startServiceIntent);
	}

	public static void UnregisterDevice(Context context)
	{
		Intent startServiceIntent = new Intent(context, GCMJava.class);
		startServiceIntent.putExtra("isRegistration", false);
		startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(startServiceIntent);
	}
}
