package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.HandleTime;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One's own wish (WishDetail), seen by its owner Asha; Ravi lives in the same city. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailTest {

	private final UserFunctions server = new UserFunctions();
	private String owner, helper, wishId;

	@Before
	public void ownWish() throws Exception {
		installedApp();
		freshBackend();
		owner = registered("Asha", "asha@mail.example", "Pune", "India");
		helper = registered("Ravi", "ravi@mail.example", "Pune", "India");
		signedInOnScreen(owner, "Asha", "asha@mail.example");
		wishId = server.uploadWish("See the northern lights", owner, "NA", "A travel buddy", "0.0", "0.0", "Pune", "India")
				.getString("Id");
	}

	private WishDetail open(Intent intent) {
		WishDetail page = Robolectric.buildActivity(WishDetail.class, intent).setup().get();
		waitUntil("the wish", () -> !text(page, R.id.wishforsuggestion).isEmpty());
		return page;
	}

	/** As a row of one's profile opens it. */
	private WishDetail open() {
		return open(new Intent(context(), WishDetail.class).putExtra("position", 0).putExtra("color", "red")
				.putExtra("wish_id", wishId));
	}

	@Test
	public void showsOwnWishAndOpensItsPicture() throws Exception {
		server.likeWish(helper, wishId);
		server.sendassocuser(wishId, helper);
		wishPicture(wishId, 0, Color.RED);
		WishDetail page = open();
		assertEquals("See the northern lights", text(page, R.id.wishforsuggestion));
		assertTrue(text(page, R.id.wishforsuggetiontime).matches("\\d+ sec ago"));
		assertEquals("A travel buddy", text(page, R.id.kindofhelpwish));
		assertEquals("1", text(page, R.id.wishlikecountdetail));
		assertEquals("1", text(page, R.id.associatedwishuser));
		waitUntil("the thumbnail", () -> ((ImageView) page.findViewById(R.id.picture1)).getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.picture2).getVisibility());

		page.findViewById(R.id.picture1).performClick();
		ImageView pic = started(ImageClass.class).findViewById(R.id.pic);
		waitUntil("the picture", () -> pic.getDrawable() != null);
		assertTrue(hasColor(((BitmapDrawable) pic.getDrawable()).getBitmap(), Color.RED));

		// A new picture: the page opened afterwards shows what the server now serves
		wishPicture(wishId, 0, Color.BLUE);
		ImageView again = open().findViewById(R.id.picture1);
		waitUntil("the new thumbnail", () -> again.getDrawable() instanceof BitmapDrawable
				&& hasColor(((BitmapDrawable) again.getDrawable()).getBitmap(), Color.BLUE));
	}

	@Test
	public void suggestedHelperIsAskedForHelp() throws Exception {
		View[] shown = new View[1];
		// The page's server checks and the popup's requests run off the main thread, as a device needs
		mainThreadWithoutNetwork(() -> {
			WishDetail page = open();
			waitUntil("the suggestions", () -> "1".equals(text(page, R.id.peoplefound)));
			shown[0] = ((LinearLayout) page.findViewById(R.id.suggestions)).getChildAt(0);
			assertEquals("Ravi", text(shown[0], R.id.name));

			shown[0].findViewById(R.id.askforhelp).performClick();
			popupItem(0);
			waitUntil("the notification", () -> "Notification Send Successfully...".equals(getTextOfLatestToast()));
		});
		View row = shown[0];
		assertEquals(helper, server.getAssocUserList(owner).getJSONArray("user").getJSONObject(0).getString("profile_id"));

		row.findViewById(R.id.askforhelp).performClick();
		popupItem(1);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(helper + " Ravi", chat.getStringExtra("wish_profile_id") + " " + chat.getStringExtra("name"));
	}

	@Test
	public void commentsTheirLikesAndANewComment() throws Exception {
		server.storeWishComment(helper, wishId, "I can drive you north");
		WishDetail page = open();
		page.findViewById(R.id.commentbtn).performClick();
		LinearLayout list = page.findViewById(R.id.commentListView);
		waitUntil("the comments", () -> list.getChildCount() == 1);
		page.findViewById(R.id.comentclick).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentEditText)).setText("Thank you!");
		dialog.findViewById(R.id.commentDone).performClick();
		waitUntil("the new comment", () -> list.getChildCount() == 2);
		assertEquals("Thank you!", text(list.getChildAt(1), R.id.comment_item_text));
		assertEquals("2", text(page, R.id.commentcountwishdetail));

		// The older comment's like lands on that comment, not on the one just added
		View row = list.getChildAt(0);
		assertEquals("I can drive you north", text(row, R.id.comment_item_text));
		row.findViewById(R.id.comment_like).performClick();
		assertEquals("1", text(row, R.id.comment_like_count));
		waitUntil("the comment like", () -> server.getCommentData(wishId).toString().contains("\"like_count\":1"));
		JSONArray comments = server.getCommentData(wishId).getJSONArray("wish_comment"); // newest first
		assertEquals("Thank you! 0", comments.getJSONObject(0).getString("user_comment") + " " + comments.getJSONObject(0).getInt("like_count"));
		assertEquals(1, comments.getJSONObject(1).getInt("like_count"));
	}

	@Test
	public void likesAndSharesTheShownWish() {
		WishDetail page = open();
		page.findViewById(R.id.likeclick).performClick();
		assertEquals("1", text(page, R.id.wishlikecountdetail));
		waitUntil("the like", () -> server.NotificationWishdata(wishId, "0").toString().contains("\"liked_users\":1"));

		page.findViewById(R.id.shareclick).performClick();
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"See the northern lights\"."));
	}

	@Test
	public void requestsThatFailStillShowThePage() {
		serverAnswers("get_wish.php", 200, "{\"user_wish\":[]}");
		WishDetail page = Robolectric.buildActivity(WishDetail.class, new Intent(context(), WishDetail.class)
				.putExtra("wish_id", wishId)).setup().get();
		waitUntil("the suggestions", () -> "1".equals(text(page, R.id.peoplefound)));
		assertEquals(View.GONE, page.findViewById(R.id.wishkindofhhelplayout).getVisibility());

		serverAnswers("suggestion_token", 500, "");
		page.findViewById(R.id.suggestionbtn).performClick();
		waitUntil("no suggestions", () -> "0".equals(text(page, R.id.peoplefound)));
		backend.BackendStub.start();
	}

	@Test
	public void likeRepliesWithoutSuccessShowAFailure() {
		WishDetail page = open();
		serverAnswers("wish_like", 200, "{}");
		page.findViewById(R.id.likeclick).performClick();
		waitUntil("the like's failure", () -> "Like not saved...".equals(getTextOfLatestToast()));

		server.storeWishComment(helper, wishId, "I can drive you north");
		serverAnswers("comment_like", 200, "{}");
		page.findViewById(R.id.commentbtn).performClick();
		LinearLayout list = page.findViewById(R.id.commentListView);
		waitUntil("the comments", () -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.comment_like).performClick();
		waitUntil("the comment like's failure", () -> "Like not saved...".equals(getTextOfLatestToast()));
		backend.BackendStub.start();
	}

	@Test
	public void editFromPopupChangesTheWish() {
		AddWish.wishImageCounter = 0; // a new app process
		AddWish.imaageattachcheck = false;
		WishDetail page = open();
		page.findViewById(R.id.editwishdetail).performClick();
		popupItem(0);
		AddWish form = started(AddWish.class);
		assertEquals("A travel buddy", text(form, R.id.lookingfor));
		((EditText) form.findViewById(R.id.add_wish_data)).setText("See the aurora in Tromso");
		form.findViewById(R.id.wishpost).performClick();

		WishDetail edited = open(nextStarted(form));
		assertEquals("Posted Successfully...", getTextOfLatestToast());
		assertEquals("See the aurora in Tromso", text(edited, R.id.wishforsuggestion));
	}

	@Test
	public void completeShowsAchievedAndDeleteLeavesTheFeeds() throws Exception {
		WishDetail page = open();
		page.findViewById(R.id.editwishdetail).performClick();
		mainThreadWithoutNetwork(() -> popupItem(2));
		assertEquals(View.VISIBLE, page.findViewById(R.id.completeicon).getVisibility());
		waitUntil("the wish completed", () -> server.getCompleteWishes(0).optJSONArray("wishes").length() == 1);
		assertEquals(wishId, server.getCompleteWishes(0).getJSONArray("wishes").getJSONObject(0).getString("wish_id"));

		page.findViewById(R.id.editwishdetail).performClick();
		mainThreadWithoutNetwork(() -> popupItem(1));
		assertEquals(ProfileActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals(0, server.getRecentWishes(0, 20).getJSONArray("wishes").length());
		assertEquals(0, server.getCompleteWishes(0).getJSONArray("wishes").length());
	}

	@Test
	public void nobodyLikedOrHelpedYet() {
		WishDetail page = open();
		page.findViewById(R.id.wishdetaillikelist).performClick();
		started(LikeList.class);
		waitUntil("no likers", () -> "No User liked this wish".equals(getTextOfLatestToast()));
		page.findViewById(R.id.associatedwishdetail).performClick();
		started(AssociateWishUser.class);
		waitUntil("no helpers", () -> "No User associated with this profile".equals(getTextOfLatestToast()));
	}

	@Test
	public void wishTimesReadRelative() {
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		server.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		long now = System.currentTimeMillis();
		assertEquals("5 min", HandleTime.specificTime(server.format(new Date(now - 302000))));
		assertTrue(HandleTime.specificTime(server.format(new Date(now - 30 * 3600000L))).startsWith("Yesterday, "));
		assertEquals("Mar 5, 2014", HandleTime.specificTime("2014-03-05 15:00:00"));
		// "12" reads as hour 0 under "hh": twelve hours are added back
		long noon = now - 90000;
		while (!server.format(new Date(noon)).substring(11, 13).equals("12")) {
			noon -= 3600000;
		}
		long hours = (now - noon) / 3600000;
		assertEquals(hours == 0 ? "1 min" : hours + " hour", HandleTime.specificTime(server.format(new Date(noon))));
	}
}
