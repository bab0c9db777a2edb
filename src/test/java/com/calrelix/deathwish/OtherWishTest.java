/*
 * Robolectric tests of SingleUserWishPage as seen by a signed-in user who does not own the wish.
 * Before each test the backend is reset, two users are registered, the second is signed in on
 * screen, and the first uploads a wish with one comment through UserFunctions; owner, me and
 * wishId carry those ids into every test. Each test opens the page through open(Intent, comments),
 * which waits until the comment list has the expected row count, then clicks views and checks
 * texts, toasts and the intents taken from next(). Likes, comments and helper links reach the
 * server asynchronously, so stored results are polled with waitUntil.
 */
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
import org.robolectric.shadows.ShadowToast;

/** Another user's wish (SingleUserWishPage): Asha's wish, seen by Ravi. */
@RunWith(RobolectricTestRunner.class)
public class OtherWishTest {

	/**
	 * Set in othersWish: owner is the wish owner's id, me the signed-in viewer's id, wishId the id
	 * uploadWish returned.
	 */
	private String owner, me, wishId;

	@Before
	public void othersWish() throws Exception {
		installedApp();
		// The backend is reset before either user registers, so each test starts with only these
		// two users, one wish and one comment.
		freshBackend();
		owner = registered("Asha", "asha@mail.example", "Pune", "India");
		me = registered("Ravi", "ravi@mail.example", "Mumbai", "India");
		signedInOnScreen(me, "Ravi", "ravi@mail.example");
		UserFunctions server = new UserFunctions();
		// The "Id" field of uploadWish's reply is the wish id that every page intent below carries
		// as "wish_id".
		wishId = server.uploadWish("See the northern lights", owner, "NA", "A travel buddy", "0.0", "0.0", "Pune", "India")
				.getString("Id");
		// A single comment by the owner, which is why open() waits for exactly one comment row.
		server.storeWishComment(owner, wishId, "Anyone been to Tromso?");
	}

	/** Opens the page and waits for its comments. */
	private static SingleUserWishPage open(Intent intent, int comments) {
		SingleUserWishPage page = Robolectric.buildActivity(SingleUserWishPage.class, intent).setup().get();
		// Comments arrive after setup() returns, so the page is returned only once the list holds
		// the expected number of rows.
		waitUntil("the comments", () -> ((LinearLayout) page.findViewById(R.id.commentListView)).getChildCount() == comments);
		return page;
	}

	/** As a row of the home feed opens it. */
	private SingleUserWishPage open() {
		// The extras copy what a home-feed row sends: a colour, position 1, the wish id and
		// FLAG_ACTIVITY_CLEAR_TOP.
		return open(new Intent(context(), SingleUserWishPage.class).putExtra("color", "brown").putExtra("position", 1)
				.putExtra("wish_id", wishId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
	}

	private static Intent next() {
		// Robolectric removes each intent as it is returned, so successive calls yield activities
		// in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static View firstRow(Activity page, int list) {
		// ViewGroup.getChildAt returns null for an empty list, which lets the waits below test a
		// row against null.
		return ((LinearLayout) page.findViewById(list)).getChildAt(0);
	}

	@Test
	public void showsTheWishItsPicturesAndOwner() throws Exception {
		// Three distinct colours, so the picture shown in the large view identifies which index
		// was opened.
		wishPicture(wishId, 0, Color.RED);
		wishPicture(wishId, 1, Color.GREEN);
		wishPicture(wishId, 2, Color.BLUE);
		SingleUserWishPage page = open();
		assertEquals("Asha", text(page, R.id.name));
		assertEquals("See the northern lights", text(page, R.id.wish));
		// The time is relative; a wish uploaded moments ago reads as a number of seconds.
		assertTrue(text(page, R.id.wishtime).matches("\\d+ sec ago"));
		assertEquals("A travel buddy", text(page, R.id.kindofhelp));
		assertEquals("Anyone been to Tromso?", text(firstRow(page, R.id.commentListView), R.id.comment_item_text));

		// The third picture is index 2, the blue one.
		page.findViewById(R.id.wishpicture3).performClick();
		ImageClass[] big = new ImageClass[1];
		// The one-element array carries the started activity out of the lambda, since a lambda
		// cannot assign a local variable.
		mainThreadWithoutNetwork(() -> big[0] = started(ImageClass.class)); // its server check runs off the main thread
		ImageView pic = big[0].findViewById(R.id.pic);
		waitUntil("the third picture", () -> pic.getDrawable() != null);
		assertTrue(hasColor(((BitmapDrawable) pic.getDrawable()).getBitmap(), Color.BLUE));

		page.findViewById(R.id.iconpic).performClick();
		// The owner's picture opens that user's profile, passing the owner's id as "user_id".
		assertEquals(owner, next().getStringExtra("user_id"));
	}

	@Test
	public void likesTheWishAndACommentAndComments() {
		SingleUserWishPage page = open();
		page.findViewById(R.id.likeclick).performClick();
		// The count changes as soon as the click is handled, before the server's reply is checked.
		assertEquals("1", text(page, R.id.wishlikecount1));
		View comment = firstRow(page, R.id.commentListView);
		comment.findViewById(R.id.comment_like).performClick();
		assertEquals("1", text(comment, R.id.comment_like_count));

		page.findViewById(R.id.singlewishlikelistLL).performClick();
		Activity likers = started(LikeList.class);
		waitUntil("the likers", () -> firstRow(likers, R.id.likelayout) != null);
		assertEquals("Ravi", text(firstRow(likers, R.id.likelayout), R.id.likename));
		// The comment like is sent asynchronously, so the stored comment data is polled until it
		// shows a like count of 1.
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
		// Index 0 is the new comment, so a count of 1 there shows the like went to it and not to
		// the older comment.
		waitUntil("the new comment's like", () -> new UserFunctions().getCommentData(wishId)
				.optJSONArray("wish_comment").optJSONObject(0).optInt("like_count") == 1);
	}

	@Test
	public void offersHelpAndIsListedAsHelper() throws Exception {
		// The viewer gets a profile picture so the helper row below has an image to wait for.
		sendPicture(new HttpProfilePicUpload(AllUrls.profilePicUploadURL, me), "face.jpg", Color.GREEN);
		SingleUserWishPage page = open();
		// Both popup items send their requests off the main thread, as a device needs
		page.findViewById(R.id.addwish).performClick();
		// Popup item 1 offers help: it opens a private chat with the owner and links the viewer as
		// a helper.
		mainThreadWithoutNetwork(() -> popupItem(1));
		Intent chat = next();
		assertEquals(PrivateMessages.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner, chat.getStringExtra("wish_profile_id"));
		waitUntil("the helper's link", () -> new UserFunctions().getAssocUserList(owner).optJSONArray("user").length() == 1);

		page.findViewById(R.id.associatesingleuserwish).performClick();
		Activity helpers = started(AssociateWishUser.class);
		waitUntil("the helper's picture", () -> firstRow(helpers, R.id.likelayout) != null
				&& ((ImageView) firstRow(helpers, R.id.likelayout).findViewById(R.id.user_like_image)).getDrawable() != null);
		assertEquals("Ravi", text(firstRow(helpers, R.id.likelayout), R.id.likename));
		assertEquals("Mumbai India", text(firstRow(helpers, R.id.likelayout), R.id.likelocation));

		page.findViewById(R.id.addwish).performClick();
		// Popup item 0 sends the owner a notification, confirmed by a toast.
		mainThreadWithoutNetwork(() -> popupItem(0));
		waitUntil("the notification", () -> "Notification Send Successfully...".equals(getTextOfLatestToast()));
	}

	@Test
	public void helpPopupBeforeTheWishHasLoaded() {
		// With the network off the wish never loads, so the popup is used before any wish data
		// exists and must stay showing.
		networkOff();
		SingleUserWishPage page = Robolectric.buildActivity(SingleUserWishPage.class,
				new Intent(context(), SingleUserWishPage.class).putExtra("wish_id", wishId)).setup().get();
		page.findViewById(R.id.addwish).performClick();
		popupItem(0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void anotherWishOpenedMeanwhileKeepsItsOwnCommentsAndLikes() throws Exception {
		UserFunctions server = new UserFunctions();
		// A second wish by the same owner, already commented on and liked by the viewer, so its
		// values differ from the first wish's.
		String other = server.uploadWish("Learn to sail", owner, "NA", "", "0.0", "0.0", "Pune", "India").getString("Id");
		server.storeWishComment(me, other, "I sail every weekend");
		server.likeWish(me, other);
		SingleUserWishPage page = open();
		open(new Intent(context(), SingleUserWishPage.class).putExtra("wish_id", other), 1);
		// back on the first page
		firstRow(page, R.id.commentListView).findViewById(R.id.user_comment_image).performClick();
		assertEquals(owner, next().getStringExtra("user_id"));
		page.findViewById(R.id.likeclick).performClick();
		// The first wish's count goes from 0 to 1; a count taken from the other wish, already
		// liked, would not give 1.
		assertEquals("1", text(page, R.id.wishlikecount1));
	}

	@Test
	public void repliesWithoutSuccessAreNotShownAsSuccess() {
		SingleUserWishPage page = open();
		// A 200 reply without a success value must bring the failure toast; the toast counts of 1
		// and 2 show each failure is reported once.
		serverAnswers("wish_like", 200, "{}");
		page.findViewById(R.id.likeclick).performClick();
		waitUntil("the like's failure", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("Like not saved...", getTextOfLatestToast());
		serverAnswers("comment_like", 200, "{}");
		firstRow(page, R.id.commentListView).findViewById(R.id.comment_like).performClick();
		waitUntil("the comment like's failure", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Like not saved...", getTextOfLatestToast());

		// A success of 0 for the comment; once the page has started its next activity the count is
		// still 2, so no success toast was added.
		serverAnswers("insert_wish_comment", 200, "{\"success\":0}");
		page.findViewById(R.id.comentclick).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentEditText)).setText("I went last year!");
		dialog.findViewById(R.id.commentDone).performClick();
		nextStarted(page);
		assertEquals(2, ShadowToast.shownToastCount());
		backend.BackendStub.start();
	}

	@Test
	public void pushOpensTheWishAndBackGoesHome() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("TitleMessage", "{\"TitleMessage\":\"Asha needs help\",\"wish_id\":\"" + wishId + "\"}");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = context().getSystemService(NotificationManager.class);
		waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// The saved intents of the notification's PendingIntent; the last one is the page the
		// notification opens.
		Intent[] opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();

		SingleUserWishPage page = open(opens[opens.length - 1], 1);
		assertEquals("See the northern lights", text(page, R.id.wish));
		page.onBackPressed();
		// A page opened from a push goes back to the home screen rather than finishing to nothing.
		assertEquals(HomePageActivity.class.getName(), next().getComponent().getClassName());
	}
}
