/*
 * Tests that each kind of GCM push makes a notification, and that tapping it opens the matching
 * screen with the right extras. push builds the GCM receive intent with the JSON string under
 * "TitleMessage" and checks that the manifest resolves it to GCMIntentService. It then runs the
 * service once on the test thread. notificationOpens finds the posted notification by its text and
 * returns the intent its tap would show. onTop fakes the foreground task before the pushes, and
 * the last test leaves it unset. Every test first signs in through TestSupport.signedIn.
 */
package com.calrelix.deathwish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pushes handed to GCMIntentService as the GCM client hands them: each kind's notification and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushesNotifyAndOpenTheirPages() {
		TestSupport.signedIn("1", "Asha", "asha@mail.example");
		onTop(HomePageActivity.class);
		// The JSON keys pick the kind of push: chat_id with user_id and name opens
		// PrivateMessages, wish_id opens SingleUserWishPage, a bare user_id opens
		// SingleUserProfilePage, and a title alone opens RegisterLoginSame.
		push("{\"TitleMessage\":\"Bela sent you a message\",\"chat_id\":\"9\",\"user_id\":\"2\",\"name\":\"Bela\"}");
		Intent chat = notificationOpens("Bela sent you a message");
		assertEquals(PrivateMessages.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("wish_profile_id"));
		assertEquals("Bela", chat.getStringExtra("name"));
		// helped_user_id is "1", the signed-in profile id, which the push itself never carries.
		assertEquals("1", chat.getStringExtra("helped_user_id"));

		push("{\"TitleMessage\":\"Bela liked your wish\",\"wish_id\":\"5\",\"user_id\":\"2\"}");
		Intent wish = notificationOpens("Bela liked your wish");
		assertEquals(SingleUserWishPage.class.getName(), wish.getComponent().getClassName());
		assertEquals("5", wish.getStringExtra("wish_id"));

		push("{\"TitleMessage\":\"Bela offers help\",\"user_id\":\"2\"}");
		Intent user = notificationOpens("Bela offers help");
		assertEquals(SingleUserProfilePage.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("user_id"));

		push("{\"TitleMessage\":\"New wishes today\"}");
		assertEquals(RegisterLoginSame.class.getName(), notificationOpens("New wishes today").getComponent().getClassName());
	}

	@Test
	public void eachNotificationOpensWhatItTellsOf() {
		TestSupport.signedIn("1", "Asha", "asha@mail.example");
		onTop(HomePageActivity.class);
		push("{\"TitleMessage\":\"Bela sent you a message\",\"chat_id\":\"9\",\"user_id\":\"2\",\"name\":\"Bela\"}");
		push("{\"TitleMessage\":\"Chen sent you a message\",\"chat_id\":\"9\",\"user_id\":\"3\",\"name\":\"Chen\"}");
		push("{\"TitleMessage\":\"Bela liked your wish\",\"wish_id\":\"5\",\"user_id\":\"2\"}");
		push("{\"TitleMessage\":\"Chen liked your wish\",\"wish_id\":\"6\",\"user_id\":\"3\"}");
		push("{\"TitleMessage\":\"Bela offers help\",\"user_id\":\"2\"}");
		push("{\"TitleMessage\":\"Chen offers help\",\"user_id\":\"3\"}");
		// After Chen's pushes of the same kinds, Bela's notifications must still carry Bela's ids,
		// so a later push may not replace an earlier one's intent.
		assertEquals("2", notificationOpens("Bela sent you a message").getStringExtra("wish_profile_id"));
		assertEquals("5", notificationOpens("Bela liked your wish").getStringExtra("wish_id"));
		assertEquals("2", notificationOpens("Bela offers help").getStringExtra("user_id"));
	}

	@Test
	public void chatPushWithTheAppClosedNotifies() {
		TestSupport.signedIn("1", "Asha", "asha@mail.example");
		push("{\"TitleMessage\":\"Bela sent you a message\",\"chat_id\":\"9\",\"user_id\":\"2\",\"name\":\"Bela\"}");
		assertEquals("2", notificationOpens("Bela sent you a message").getStringExtra("wish_profile_id"));
	}

	/** Hands the push to the service the manifest names for GCM's receive action, as the GCM client does. */
	private static void push(String titleMessage) {
		Context context = TestSupport.context();
		// setPackage limits the lookup to this app's own components.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
				.putExtra("TitleMessage", titleMessage);
		ResolveInfo service = context.getPackageManager().resolveService(push, 0);
		// Checking the resolved name fails the test if the manifest stops routing GCM's receive
		// action to GCMIntentService.
		assertEquals(GCMIntentService.class.getName(), service.serviceInfo.name);
		// create() and then handleIntent() run the service's work synchronously, so the
		// notification is already posted when push returns.
		Robolectric.buildIntentService(GCMIntentService.class, push.setClassName(context, service.serviceInfo.name))
				.create().handleIntent();
	}

	/** The top activity of the foreground task, as a device's ActivityManager reports it. */
	private static void onTop(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(TestSupport.context(), activity);
		// setTasks replaces the task list with this single task.
		shadowOf((ActivityManager) TestSupport.context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The screen the notification with that text opens. */
	private static Intent notificationOpens(String text) {
		for (Notification notification : notifications().getAllNotifications()) {
			// String.valueOf turns missing text into "null", so a notification without text
			// matches no real message.
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
				// getSavedIntents holds the whole stack the PendingIntent launches, and the last
				// entry is the activity that ends up on top.
				return stack[stack.length - 1];
			}
		}
		throw new AssertionError("no notification says " + text);
	}
}
