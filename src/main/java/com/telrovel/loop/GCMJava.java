package com.telrovel.loop;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

/**
 * Started by GCMRegistration: registers the device with GCM for GCMIntentService's sender ids, or
 * unregisters it. GCM answers through GCMIntentService.
 */
public class GCMJava extends IntentService {

	public GCMJava() {
		super("GCMJava");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getBooleanExtra("isRegistration", true)) {
			GCMRegistrar.register(this, new GCMIntentService().getSenderIds(this));
		} else {
			GCMRegistrar.unregister(this);
		}
	}
}
