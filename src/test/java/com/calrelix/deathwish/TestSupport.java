package com.calrelix.deathwish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: the backend stand-in, waiting for the app's background work, signing in. */
final class TestSupport {

	private TestSupport() {
	}

	/** As on a device, the installed package carries a signing certificate (the app prints its hash at start). */
	static void installedApp() {
		PackageInfo info = shadowOf(context().getPackageManager())
				.getInternalMutablePackageInfo(context().getPackageName());
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
	}

	/** Starts the backend stand-in (once per JVM) with no data. */
	static void freshBackend() {
		BackendStub.start();
		BackendStub.reset();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks run on real threads meanwhile. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity to start another one and returns that intent. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The resource id a view's background was loaded from. */
	static int backgroundRes(View view) {
		Drawable background = view.getBackground();
		return background == null ? 0 : shadowOf(background).getCreatedFromResId();
	}

	/** Saves a signed-in user in Preferences, as sign-in does. */
	static void signedIn(String profileId, String name, String email) {
		Preferences preferences = new Preferences(context());
		preferences.setProfileId(profileId);
		preferences.setUserName(name);
		preferences.setUserEmail(email);
		preferences.setGCMId("device-gcm-id");
	}
}
