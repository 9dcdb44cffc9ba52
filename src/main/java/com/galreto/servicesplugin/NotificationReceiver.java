package com.galreto.servicesplugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM message broadcast and hands it, holding a wake lock, to
 * NotificationIntentService, which releases the lock through completeWakefulIntent.
 */
public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(intent).setClass(context, NotificationIntentService.class));
    }
}
