/*
 * Stand-in for the GCM client library's GCMRegistrar, which no registry serves. The GCM service
 * itself can't be had here, so this answers as it would: register sends the app's GCM service a
 * registration intent with a fresh registration id, unregister the unregistration of that id.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static String registrationId;

    public static void register(Context context, String... senderIds) {
        registrationId = UUID.randomUUID().toString();
        answer(context, "registration_id", registrationId);
    }

    public static void unregister(Context context) {
        answer(context, "unregistered", registrationId);
        registrationId = null;
    }

    private static void answer(Context context, String key, String value) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        ServiceInfo service = context.getPackageManager().resolveService(intent, 0).serviceInfo;
        intent.setComponent(new ComponentName(service.packageName, service.name));
        context.startService(intent.putExtra(key, value));
    }
}
