/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which is not served by any registry.
 * An IntentService that hands a received push (action com.google.android.c2dm.intent.RECEIVE, extras
 * as sent) to onMessage, and a registration result from GCMRegistrar.register to onRegistered.
 * This stand-in never produces errors or unregistrations; onError and onUnregistered exist because
 * the app's service overrides them.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService() {
		super("GCMBaseIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			// A REGISTRATION intent without registration_id is dropped here, whereas the real
			// service passes its error extra to onError and its unregistered extra to
			// onUnregistered.
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (regId != null) {
				onRegistered(context, regId);
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
