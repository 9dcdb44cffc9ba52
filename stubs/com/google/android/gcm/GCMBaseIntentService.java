/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves. It hands
 * the GCM registration and message intents it is started with to the subclass's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            // In this stub every registration error goes straight to onError and
            // onRecoverableError is never called, unlike the GCM library, which offers a
            // service-not-available error to onRecoverableError and retries.
            if (intent.hasExtra("error")) {
                onError(this, intent.getStringExtra("error"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(this, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(this, intent.getStringExtra("registration_id"));
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(this, intent.getIntExtra("total_deleted", 0));
            } else {
                onMessage(this, intent);
            }
        }
    }
}
