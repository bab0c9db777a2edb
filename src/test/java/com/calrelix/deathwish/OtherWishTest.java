package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.HttpProfilePicUpload;
import com.calrelix.deathwish.server.UserFunctions;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another user's wish (SingleUserWishPage): Asha's wish, seen by Ravi. */
@RunWith(RobolectricTestRunner.class)
public class OtherWishTest {

	private String owner, me, wishId;

	@Before
	public void othersWish() throws Exception {
		installedApp();
		freshBackend();
		owner = registered("Asha", "asha@mail.example", "Pune", "India");
		me = registered("Ravi", "ravi@mail.example", "Mumbai", "India");
		signedInOnScreen(me, "Ravi", "ravi@mail.example");
		UserFunctions server = new UserFunctions();
		wishId = server.uploadWish("See the northern lights", owner, "NA", "A travel buddy", "0.0", "0.0", "Pune", "India")
				.getString("Id");
		server.storeWishComment(owner, wishId, "Anyone been to Tromso?");
	}

	/** Opens the page and waits for its comments. */
	private static SingleUserWishPage open(Intent intent, int comments) {
		SingleUserWishPage page = Robolectric.buildActivity(SingleUserWishPage.class, intent).setup().get();
		waitUntil("the comments", () -> ((LinearLayout) page.findViewById(R.id.commentListView)).getChildCount() == comments);
		return page;
	}

	/** As a row of the home feed opens it. */
	private SingleUserWishPage open() {
		return open(new Intent(context(), SingleUserWishPage.class).putExtra("color", "brown").putExtra("position", 1)
				.putExtra("wish_id", wishId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static View firstRow(Activity page, int list) {
		return ((LinearLayout) page.findViewById(list)).getChildAt(0);
	}

	@Test
	public void showsTheWishItsPicturesAndOwner() throws Exception {
		wishPicture(wishId, 0, Color.RED);
		wishPicture(wishId, 1, Color.GREEN);
		wishPicture(wishId, 2, Color.BLUE);
		SingleUserWishPage page = open();
		assertEquals("Asha", text(page, R.id.name));
		assertEquals("See the northern lights", text(page, R.id.wish));
		assertTrue(text(page, R.id.wishtime).matches("\\d+ sec ago"));
		assertEquals("A travel buddy", text(page, R.id.kindofhelp));
		assertEquals("Anyone been to Tromso?", text(firstRow(page, R.id.commentListView), R.id.comment_item_text));

		page.findViewById(R.id.wishpicture3).performClick();
		ImageView pic = started(ImageClass.class).findViewById(R.id.pic);
		waitUntil("the third picture", () -> pic.getDrawable() != null);
		assertTrue(hasColor(((BitmapDrawable) pic.getDrawable()).getBitmap(), Color.BLUE));

		page.findViewById(R.id.iconpic).performClick();
		assertEquals(owner, next().getStringExtra("user_id"));
	}

	@Test
	public void likesTheWishAndACommentAndComments() {
		SingleUserWishPage page = open();
		page.findViewById(R.id.likeclick).performClick();
		assertEquals("1", text(page, R.id.wishlikecount1));
		View comment = firstRow(page, R.id.commentListView);
		comment.findViewById(R.id.comment_like).performClick();
		assertEquals("1", text(comment, R.id.comment_like_count));

		page.findViewById(R.id.singlewishlikelistLL).performClick();
		Activity likers = started(LikeList.class);
		waitUntil("the likers", () -> firstRow(likers, R.id.likelayout) != null);
		assertEquals("Ravi", text(firstRow(likers, R.id.likelayout), R.id.likename));
		waitUntil("the comment like", () -> new UserFunctions().getCommentData(wishId).toString().contains("\"like_count\":1"));

		page.findViewById(R.id.comentclick).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentEditText)).setText("I went last year!");
		dialog.findViewById(R.id.commentDone).performClick();
		waitUntil("the comment", () -> "Comment added successfully.".equals(getTextOfLatestToast()));
		// the page opens itself again, with the new comment on top
		View mine = firstRow(open(next(), 2), R.id.commentListView);
		assertEquals("I went last year!", text(mine, R.id.comment_item_text));
		// its like is sent though the comment loaded last (Asha's) is liked already
		mine.findViewById(R.id.comment_like).performClick();
		assertEquals("1", text(mine, R.id.comment_like_count));
		waitUntil("the new comment's like", () -> new UserFunctions().getCommentData(wishId)
				.optJSONArray("wish_comment").optJSONObject(0).optInt("like_count") == 1);
	}

	@Test
	public void offersHelpAndIsListedAsHelper() throws Exception {
		sendPicture(new HttpProfilePicUpload(AllUrls.profilePicUploadURL, me), "face.jpg", Color.GREEN);
		SingleUserWishPage page = open();
		page.findViewById(R.id.addwish).performClick();
		popupItem(0);
		assertEquals("Notification Send Successfully...", getTextOfLatestToast());

		page.findViewById(R.id.associatesingleuserwish).performClick();
		Activity helpers = started(AssociateWishUser.class);
		waitUntil("the helper's picture", () -> firstRow(helpers, R.id.likelayout) != null
				&& ((ImageView) firstRow(helpers, R.id.likelayout).findViewById(R.id.user_like_image)).getDrawable() != null);
		assertEquals("Ravi", text(firstRow(helpers, R.id.likelayout), R.id.likename));
		assertEquals("Mumbai India", text(firstRow(helpers, R.id.likelayout), R.id.likelocation));

		page.findViewById(R.id.addwish).performClick();
		popupItem(1);
		Intent chat = next();
		assertEquals(PrivateMessages.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner, chat.getStringExtra("wish_profile_id"));
	}

	@Test
	public void pushOpensTheWishAndBackGoesHome() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("TitleMessage", "{\"TitleMessage\":\"Asha needs help\",\"wish_id\":\"" + wishId + "\"}");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = context().getSystemService(NotificationManager.class);
		waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Intent[] opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();

		SingleUserWishPage page = open(opens[opens.length - 1], 1);
		assertEquals("See the northern lights", text(page, R.id.wish));
		page.onBackPressed();
		assertEquals(HomePageActivity.class.getName(), next().getComponent().getClassName());
	}
}
