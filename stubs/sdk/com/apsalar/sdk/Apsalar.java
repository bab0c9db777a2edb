/*
 * Stand-in for the Apsalar analytics SDK, which is not served by any registry. Analytics are not
 * rebuilt: each call only writes a line to the Android log.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public final class Apsalar {

	private static final String TAG = "Apsalar";

	private Apsalar() {
	}

	/**
	 * The context, key and secret go unused here, unlike the real SDK, which starts a tracked
	 * session with them.
	 */
	public static void startSession(Context context, String apiKey, String secret) {
		Log.d(TAG, "startSession");
	}

	public static void event(String name) {
		Log.d(TAG, "event: " + name);
	}

	public static void endSession() {
		Log.d(TAG, "endSession");
	}

	public static void unregisterApsalarReceiver() {
		Log.d(TAG, "unregisterApsalarReceiver");
	}
}
