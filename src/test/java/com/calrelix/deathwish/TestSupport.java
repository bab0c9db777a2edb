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

/** Shared steps of the tests: the backend stand-in, waiting for the app's background work, signing in. */
final class TestSupport {

	private TestSupport() {
	}

	/** As on a device, the installed package carries a signing certificate (the app prints its hash at start). */
	static void installedApp() {
		PackageInfo info = shadowOf(context().getPackageManager())
				.getInternalMutablePackageInfo(context().getPackageName());
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
	}

	/**
	 * Starts the backend stand-in (once per JVM) with no data, and lets the app start as a new process would:
	 * no LocalBroadcastManager bound to an earlier test's main looper (support-v4 keeps it in a static that
	 * Robolectric does not reset).
	 */
	static void freshBackend() {
		BackendStub.start();
		BackendStub.reset();
		try {
			java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			broadcasts.setAccessible(true);
			broadcasts.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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

	/** Registers a user on the stand-in through the app's own call and returns the profile id. */
	static String registered(String name, String email, String city, String country) throws org.json.JSONException {
		return new com.calrelix.deathwish.server.UserFunctions()
				.registerUserthoughapp(name, email, "gcm-" + email, "0.0", "0.0", city, country, "1").getString("profile_id");
	}

	/** signedIn, plus the screen size sign-in keeps (the app sizes pictures and popups by it). */
	static void signedInOnScreen(String profileId, String name, String email) {
		signedIn(profileId, name, email);
		android.util.DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		Preferences preferences = new Preferences(context());
		preferences.setScreenWidth(metrics.widthPixels);
		preferences.setScreenHeight(metrics.heightPixels);
	}

	/** A one-colour picture. */
	static android.graphics.Bitmap picture(int color) {
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return picture;
	}

	/** Sends a one-colour JPEG through the app's uploader. */
	static void sendPicture(com.calrelix.deathwish.server.HttpFileUpload upload, String name, int color) throws java.io.IOException {
		java.io.File file = new java.io.File(context().getCacheDir(), "upload.jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			picture(color).compress(android.graphics.Bitmap.CompressFormat.JPEG, 50, out);
		}
		upload.Send_Now(new java.io.FileInputStream(file), name);
	}

	/** Sends a one-colour picture as picture i of a wish, as AddWish does. */
	static void wishPicture(String wishId, int i, int color) throws java.io.IOException {
		sendPicture(new com.calrelix.deathwish.server.HttpFileUpload(com.calrelix.deathwish.model.AllUrls.wishUploadURL, wishId),
				"images" + i, color);
	}

	/** Whether the middle of the picture has (about) the colour; JPEG shifts colours a little. */
	static boolean hasColor(android.graphics.Bitmap picture, int color) {
		int p = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		return Math.abs(android.graphics.Color.red(p) - android.graphics.Color.red(color)) < 40
				&& Math.abs(android.graphics.Color.green(p) - android.graphics.Color.green(color)) < 40
				&& Math.abs(android.graphics.Color.blue(p) - android.graphics.Color.blue(color)) < 40;
	}

	/** Wifi and mobile are there but not connected, as in flight mode. */
	static void networkOff() {
		android.net.ConnectivityManager cm = context().getSystemService(android.net.ConnectivityManager.class);
		for (int type : new int[] { android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Starts the activity the app asked for last, after checking it is that screen. */
	static <T extends Activity> T started(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks an item of the list in the popup window shown last (the app's help and edit popups). */
	static void popupItem(int position) {
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView list = popup.getContentView().findViewById(R.id.popuplistview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of a TextView under root. */
	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Uploads a wish (no position, "Company" wanted) through the app's own call and returns its id. */
	static String wished(String owner, String wish, String city) {
		try {
			return new com.calrelix.deathwish.server.UserFunctions()
					.uploadWish(wish, owner, "NA", "Company", "0.0", "0.0", city, "India").getString("Id");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The list row on screen at that adapter position, after a layout pass. */
	static View row(android.widget.ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}
	/**
	 * Runs the steps as a device does under StrictMode's default policy: a connection (or a host name
	 * look-up) made on the main thread throws NetworkOnMainThreadException in that thread.
	 */
	@SuppressWarnings("removal")
	static void mainThreadWithoutNetwork(Runnable steps) {
		Thread main = Looper.getMainLooper().getThread();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkConnect(String host, int port) {
				if (Thread.currentThread() == main) {
					throw new android.os.NetworkOnMainThreadException();
				}
			}
		});
		try {
			steps.run();
		} finally {
			System.setSecurityManager(before);
		}
	}

	/**
	 * Until BackendStub.start() is called again, the server answers one call (an index1.php tag, or the end of
	 * a path) with that status and body (none when empty); every other call reaches the stand-in as before.
	 */
	static void serverAnswers(String call, int status, String body) {
		backend.BackendStub stub = backend.BackendStub.start();
		com.sun.net.httpserver.HttpServer running = (com.sun.net.httpserver.HttpServer) System.getProperties()
				.get(backend.BackendStub.class.getName());
		running.removeContext("/");
		running.createContext("/", exchange -> {
			byte[] form = exchange.getRequestBody().readAllBytes();
			String fields = "&" + new String(form, java.nio.charset.StandardCharsets.UTF_8) + "&";
			if (exchange.getRequestURI().getPath().endsWith(call) || fields.contains("&tag=" + call + "&")) {
				byte[] answer = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			} else {
				exchange.setStreams(new java.io.ByteArrayInputStream(form), null);
				stub.handle(exchange);
			}
		});
	}

	/** The rows the list's adapter holds. */
	static int rows(android.widget.ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether the list's footer shows a load-more under way. */
	static boolean loading(android.widget.ListView list) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		list.findViewsWithText(found, "Loading...", View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Jumps to the end of the list, then drags its last row upwards as a finger does. */
	static void scrollToEnd(android.widget.ListView list) {
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		View last = list.getChildAt(list.getChildCount() - list.getFooterViewsCount() - 1);
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 6 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, 100, (last.getTop() + last.getBottom()) / 2f - i * 20, 0));
		}
	}
}
