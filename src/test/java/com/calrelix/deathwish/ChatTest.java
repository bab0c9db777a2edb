/*
 * Exercises the chat list and private conversation screens with one user signed in and messages
 * seeded through UserFunctions before each screen opens. Helpers join TextView texts with "|" so
 * that rows, list items and the server's stored conversation can each be compared as one string. A
 * push is simulated by setting the running task's top activity and calling the GCM service's
 * onMessage directly. Which screen is on top decides whether the push posts a notification or
 * reloads the open conversation.
 */
package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.context;
import static com.calrelix.deathwish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelix.deathwish.server.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The chat list and private messages between users of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Calls the server directly, apart from any screen, to seed chats and read them back.
	 */
	private final UserFunctions server = new UserFunctions();
	private String asha, ravi;

	@Before
	public void twoUsers() throws Exception {
		TestSupport.installedApp();
		TestSupport.freshBackend();
		asha = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		ravi = TestSupport.registered("Ravi", "ravi@mail.example", "Goa", "India");
		// Only the first user is signed in, so every screen shows chats from that user's side.
		TestSupport.signedIn(asha, "Asha", "asha@mail.example");
	}

	@Test
	public void chatListShowsEachPartnersLastMessageAndOpensTheConversation() throws Exception {
		String meera = TestSupport.registered("Meera", "meera@mail.example", "Delhi", "India");
		Date before = new Date();
		server.sendChatData(asha, ravi, "Hello Asha");
		server.sendChatData(ravi, asha, "Hi Ravi");
		server.sendChatData(asha, meera, "Lunch today?");
		Date after = new Date();
		ChatList screen = Robolectric.buildActivity(ChatList.class).setup().get();
		LinearLayout rows = screen.findViewById(R.id.messagelist);
		// Three messages but two partners: each partner gets one row holding the latest message in
		// either direction, and the partner messaged most recently comes first.
		waitUntil("the chat partners", () -> rows.getChildCount() == 2);
		assertEquals("Meera|Lunch today?", texts(rows.getChildAt(0), R.id.chatusername, R.id.message));
		assertEquals("Ravi|Hi Ravi", texts(rows.getChildAt(1), R.id.chatusername, R.id.message));
		String time = texts(rows.getChildAt(1), R.id.messagetime);
		// Rows show time only to the minute, so the send may cross a minute boundary; the time
		// formatted from before or after is accepted.
		SimpleDateFormat shown = new SimpleDateFormat("MMM d, h:mm aa");
		assertTrue(time, time.equals(shown.format(before)) || time.equals(shown.format(after)));

		// The row opens the conversation, passing the partner's profile id as wish_profile_id and
		// the signed-in user as helped_user_id.
		rows.getChildAt(1).findViewById(R.id.chatrowid).performClick();
		Intent chat = TestSupport.nextStarted(screen);
		assertEquals(PrivateMessages.class.getName(), chat.getComponent().getClassName());
		assertEquals("Ravi " + ravi + " " + asha, chat.getStringExtra("name") + " "
				+ chat.getStringExtra("wish_profile_id") + " " + chat.getStringExtra("helped_user_id"));
	}

	@Test
	public void noChatsOrNoNetworkSaySo() {
		ChatList screen = Robolectric.buildActivity(ChatList.class).setup().get();
		// With no messages the list stays empty and a toast says so.
		waitUntil("the no-chat message", () -> "No Chat Yet".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.messagelist)).getChildCount());
		TestSupport.networkOff();
		Robolectric.buildActivity(ChatList.class).setup();
		// Offline, the toast is there right after setup with no wait, so the check comes before
		// any request.
		assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatListLoadsWhenTheMainThreadMayNotUseTheNetwork() throws Exception {
		server.sendChatData(asha, ravi, "Hello Asha");
		// The main thread may not use the network here, so the row appears only if the load runs
		// off it.
		TestSupport.mainThreadWithoutNetwork(() -> {
			LinearLayout rows = Robolectric.buildActivity(ChatList.class).setup().get().findViewById(R.id.messagelist);
			waitUntil("the chat partner", () -> rows.getChildCount() == 1);
		});
	}

	@Test
	public void chatListShowsOddTimesAsTheyCameAndAReplyWithoutSuccessAsNoChat() {
		// A canned reply: one row whose update_time is not in the usual form, and one row with no
		// update_time at all.
		TestSupport.serverAnswers("chat_history", 200, "{\"success\":1,\"chat_data\":[{\"user_name\":\"Ravi\",\"profile_id\":\"" + ravi
				+ "\",\"message\":\"Hi\",\"update_time\":\"2024-05-01 10:15\"},{\"user_name\":\"Meera\",\"profile_id\":\"9\",\"message\":\"Yo\"}]}");
		LinearLayout rows = Robolectric.buildActivity(ChatList.class).setup().get().findViewById(R.id.messagelist);
		waitUntil("the chat partners", () -> rows.getChildCount() == 2);
		// The odd time is shown exactly as received, and a missing time shows as empty.
		assertEquals("Ravi|2024-05-01 10:15", texts(rows.getChildAt(0), R.id.chatusername, R.id.messagetime));
		assertEquals("Meera|", texts(rows.getChildAt(1), R.id.chatusername, R.id.messagetime));
		// An empty object and a non-numeric success are both treated as no chats.
		TestSupport.serverAnswers("chat_history", 200, "{}");
		Robolectric.buildActivity(ChatList.class).setup();
		waitUntil("the no-chat message", () -> "No Chat Yet".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the second no-chat toast is known to come from the new screen.
		ShadowToast.reset();
		TestSupport.serverAnswers("chat_history", 200, "{\"success\":\"yes\"}");
		Robolectric.buildActivity(ChatList.class).setup();
		waitUntil("the no-chat message", () -> "No Chat Yet".equals(ShadowToast.getTextOfLatestToast()));
		backend.BackendStub.start();
	}

	@Test
	public void conversationLoadsAndSentMessageShowsAtOnceAndIsStored() throws Exception {
		server.sendChatData(asha, ravi, "Hello Asha");
		PrivateMessages screen = openChat();
		assertEquals("Ravi", ((TextView) screen.findViewById(R.id.nameprivate)).getText().toString());
		ListView list = screen.findViewById(R.id.comment_list);
		waitUntil("the conversation", () -> "Hello Asha".equals(messages(list)));
		EditText box = screen.findViewById(R.id.user_comment_text);
		box.setText("Hi Ravi");
		screen.findViewById(R.id.comment_dialog_btn).performClick();
		// The sent message appears in the list at once and the box clears, before the server write
		// is checked.
		assertEquals("Hello Asha|Hi Ravi", messages(list));
		assertEquals("", box.getText().toString());
		// Ravi's side of the conversation now holds it
		waitUntil("the message to be stored", () -> "Hello Asha|Hi Ravi".equals(stored(ravi, asha)));
	}

	@Test
	public void chatPushOpensConversationReloadsItAndBackGoesHome() throws Exception {
		server.sendChatData(asha, ravi, "Are you there?");
		// Home is on top, so the push becomes a system notification.
		push(HomePageActivity.class);
		NotificationManager notifications = context().getSystemService(NotificationManager.class);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's pending intent can carry several intents; the last one opens the
		// conversation.
		Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
		ActivityController<PrivateMessages> chat = Robolectric.buildActivity(PrivateMessages.class, opens[opens.length - 1]).setup();
		PrivateMessages screen = chat.get();
		ListView list = screen.findViewById(R.id.comment_list);
		waitUntil("the conversation", () -> "Are you there?".equals(messages(list)));

		// The screen must still take pushes after a pause and resume.
		chat.pause().resume(); // another app on top for a while, then back
		server.sendChatData(asha, ravi, "Call me");
		// With the conversation on top, the push reloads it in place, and the notification count
		// stays at one.
		push(PrivateMessages.class);
		waitUntil("the reloaded conversation", () -> "Are you there?|Call me".equals(messages(list)));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// Back from a conversation opened by a notification starts the home screen.
		screen.onBackPressed();
		assertEquals(HomePageActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void oneLetterOrOfflineMessageIsNotSent() throws Exception {
		server.sendChatData(asha, ravi, "Hello Asha");
		PrivateMessages screen = openChat();
		ListView list = screen.findViewById(R.id.comment_list);
		waitUntil("the conversation", () -> "Hello Asha".equals(messages(list)));
		EditText box = screen.findViewById(R.id.user_comment_text);
		View send = screen.findViewById(R.id.comment_dialog_btn);
		box.setText("k");
		send.performClick();
		// A one-letter message is neither added to the list nor cleared from the box.
		assertEquals("Hello Asha|k", messages(list) + "|" + box.getText());
		TestSupport.networkOff();
		box.setText("ok");
		send.performClick();
		// Offline, the send is refused with a toast and the text stays in the box.
		assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
		assertEquals("Hello Asha|ok", messages(list) + "|" + box.getText());
		// The server still holds only the first message, so neither attempt was stored.
		assertEquals("Hello Asha", stored(ravi, asha));
	}

	/** Opens the conversation with Ravi as the chat list and profile pages do. */
	private PrivateMessages openChat() {
		Intent intent = new Intent(context(), PrivateMessages.class).putExtra("name", "Ravi")
				.putExtra("wish_profile_id", ravi).putExtra("helped_user_id", asha).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(PrivateMessages.class, intent).setup().get();
	}

	/** A chat push from Ravi arriving while the given screen is on top. */
	private void push(Class<?> onTop) throws Exception {
		// The service branches on the running task's top activity, set here to the given class.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context(), onTop);
		shadowOf(context().getSystemService(ActivityManager.class)).setTasks(List.of(task));
		// This JSON is itself put under the TitleMessage extra, with its own TitleMessage, chat
		// id, sender id and name.
		String payload = new JSONObject().put("TitleMessage", "Ravi sent you a message").put("chat_id", "1")
				.put("user_id", ravi).put("name", "Ravi").toString();
		// Calls onMessage directly with the intent an incoming message would carry; no broadcast
		// is sent.
		Robolectric.buildService(GCMIntentService.class).create().get()
				.onMessage(context(), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("TitleMessage", payload));
	}

	/** The conversation as the stand-in gives it to the first user. */
	private String stored(String user, String partner) {
		StringJoiner s = new StringJoiner("|");
		try {
			// Messages come back in stored order; any failure, such as no chat_data, yields null
			// so a polling caller keeps waiting.
			JSONArray rows = server.chatInitiate(user, partner).getJSONArray("chat_data");
			for (int i = 0; i < rows.length(); i++) {
				s.add(rows.getJSONObject(i).getString("message"));
			}
		} catch (Exception e) {
			return null;
		}
		return s.toString();
	}

	/** The message texts the list shows, joined by "|" (null before it has any). */
	private static String messages(ListView list) {
		// Returns null when empty, so callers polling for a joined string keep waiting.
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return null;
		}
		StringJoiner s = new StringJoiner("|");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter rather than read from visible children,
			// which an unmeasured list may not have.
			s.add(texts(list.getAdapter().getView(i, null, list), R.id.comment_item));
		}
		return s.toString();
	}

	/**
	 * Every id must name a TextView under root; the texts are joined in the order given.
	 */
	private static String texts(View root, int... ids) {
		StringJoiner s = new StringJoiner("|");
		for (int id : ids) {
			s.add(((TextView) root.findViewById(id)).getText());
		}
		return s.toString();
	}
}
