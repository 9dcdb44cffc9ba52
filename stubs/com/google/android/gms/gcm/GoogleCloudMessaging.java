/*
 * Stand-in for Play services' GoogleCloudMessaging, which no registry serves. It tells the type of
 * a GCM message intent: the type the intent names, or a plain message when it names none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_GCM = "gcm";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_GCM : messageType;
    }
}
