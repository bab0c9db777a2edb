/*
 * Stand-in for the GCM client library's GCMRegistrar, which is not served by any registry. The push
 * service is not rebuilt: the device checks pass, and register() makes this device's registration id
 * itself (from a random UUID), keeps it in SharedPreferences and hands it to the app's
 * <package>.GCMIntentService, whose GCMBaseIntentService passes it to onRegistered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device can use this stand-in, so there is nothing to reject. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no manifest entries beyond the app's service, so there is nothing to reject. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the device has not registered yet. */
	public static String getRegistrationId(Context context) {
		// The real library also returns "" after an app upgrade; this stub never does.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * senderIds is ignored; the real library sends them to the GCM servers.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
