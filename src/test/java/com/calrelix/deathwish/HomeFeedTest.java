/*
 * Robolectric tests that drive HomePageActivity against the local HTTP backend. TestSupport resets
 * that backend and seeds it with users and wishes; each test then polls with waitUntil until the
 * feed list reaches an exact row count before it checks row views. home() and loadedHome() build a
 * new home screen and store it in the home field, and started() reads that field to take the next
 * launched intent. Several tests replace the backend server's root handler to count or refuse
 * requests. They then call BackendStub.start() so normal answers return.
 */
package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.loading;
import static com.calrelix.deathwish.TestSupport.row;
import static com.calrelix.deathwish.TestSupport.rows;
import static com.calrelix.deathwish.TestSupport.scrollToEnd;
import static com.calrelix.deathwish.TestSupport.text;
import static com.calrelix.deathwish.TestSupport.waitUntil;
import static com.calrelix.deathwish.TestSupport.wished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrelix.deathwish.server.HttpProfilePicUpload;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.widget.SocialListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	/**
	 * Talks to the backend directly, to seed likes and completions and to read back what the
	 * screen sent.
	 */
	private final UserFunctions server = new UserFunctions();
	/**
	 * User ids returned by registration; me is the signed-in user, so her own wishes get own-wish
	 * behaviour in the feed.
	 */
	private String me, ravi;
	/**
	 * Set by every call to home(), so started() and the help-popup checks always see the most
	 * recently built screen.
	 */
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.installedApp();
		TestSupport.freshBackend();
		// A new process starts the feed state at its defaults.
		HomePageActivity.locationcheck = false;
		// The backend must be fresh before registering, so both users are the only ones and their
		// ids are predictable per test.
		me = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		ravi = TestSupport.registered("Ravi", "ravi@mail.example", "Delhi", "India");
		TestSupport.signedInOnScreen(me, "Asha", "asha@mail.example");
	}

	@Test
	public void feedsLoadEachTabAndTheNextPageOnScroll() throws Exception {
		// 24 wishes from Ravi plus one from Asha make 25, which is the first page of 20 plus a
		// second page of 5.
		for (int i = 1; i <= 24; i++) {
			wished(ravi, "Short wish " + i, "Delhi");
		}
		String longText = "Ride a motorbike across the mountains to the highest pass and camp under the stars";
		wished(me, longText, "Pune");
		// Wish id "3" is Short wish 3, which the popular tab later shows first with one like.
		server.likeWish(me, "3");
		// Wish "5" is marked achieved and becomes the only row of the achieved tab, yet it still
		// counts among the 25 recent rows.
		UserFunctions.deletewish("http://app-site.example/app/iPhone/complete_wish.php", "5", ravi);

		HomePageActivity home = home();
		SocialListView list = home.findViewById(R.id.example_swipe_lv_list);
		// Newest first: Asha's wish, posted last, is row 0 and Short wish 24 is row 1.
		waitUntil("the recent feed", () -> rows(list) == 20);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Asha", text(first, R.id.name1));
		// Text longer than 70 characters is cut at 70 and " More.." is added; short texts show
		// whole, as row 1 does.
		assertEquals(longText.substring(0, 70) + " More..", text(first, R.id.death_wish));
		assertTrue(text(first, R.id.time_wish).endsWith("sec ago"));
		assertEquals("0", text(first, R.id.likecountadapter));
		assertEquals("Short wish 24", text(second, R.id.death_wish));
		// Rows alternate sides (the avatar right, then left) and colours
		assertTrue(x(first, R.id.profile_image) > x(first, R.id.linear));
		assertTrue(x(second, R.id.profile_image) < x(second, R.id.linear));
		assertEquals(Color.rgb(255, 168, 0), color(first, R.id.linear));
		assertEquals(Color.rgb(253, 81, 43), color(second, R.id.linear));

		scrollToEnd(list);
		// Scrolling to the end asks for the next page from offset 20: 20 + 5 = 25 rows.
		waitUntil("the next page", () -> rows(list) == 25);

		home.findViewById(R.id.popular).performClick();
		// Popular orders by likes, so the one liked wish leads while the others have none.
		waitUntil("the popular feed", () -> rows(list) == 20 && "Short wish 3".equals(text(row(list, 0), R.id.death_wish)));
		assertEquals("1", text(row(list, 0), R.id.likecountadapter));

		home.findViewById(R.id.nearby).performClick();
		// In this tab time_wish shows the city, and the user's own city, Pune, comes before Delhi.
		waitUntil("the nearby feed", () -> rows(list) == 20 && "Pune".equals(text(row(list, 0), R.id.time_wish)));
		assertEquals("Delhi", text(row(list, 1), R.id.time_wish));

		home.findViewById(R.id.complete).performClick();
		waitUntil("the achieved feed", () -> rows(list) == 1);
		assertEquals("Short wish 5", text(row(list, 0), R.id.death_wish));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.completeicon).getVisibility());
	}

	@Test
	public void failedLoadMoreAddsNoRowsAndKeepsTheOffset() {
		// 29 wishes fill the first page of 20 and a second page of 9, so a third scroll has
		// nothing to load but still asks.
		for (int i = 1; i <= 29; i++) {
			wished(ravi, "Short wish " + i, "Delhi");
		}
		SocialListView list = home().findViewById(R.id.example_swipe_lv_list);
		waitUntil("the recent feed", () -> rows(list) == 20);
		scrollToEnd(list);
		waitUntil("the next page", () -> rows(list) == 29);
		// The server stops answering: every request gets an error status and no body.
		java.util.concurrent.atomic.AtomicInteger feedAsked = new java.util.concurrent.atomic.AtomicInteger();
		// The running HttpServer is published in the system properties under the BackendStub class
		// name; that is how the handler can be swapped here.
		com.sun.net.httpserver.HttpServer running = (com.sun.net.httpserver.HttpServer) System.getProperties()
				.get(backend.BackendStub.class.getName());
		running.removeContext("/");
		running.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("index1.php")) {
				feedAsked.incrementAndGet();
			}
			// Length -1 sends the status with no body at all, so the app gets neither JSON nor an
			// empty object.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		scrollToEnd(list);
		// Waiting for both the request and the cleared loading flag proves the failed load
		// finished, not that it never started.
		waitUntil("the failed load", () -> feedAsked.get() > 0 && !loading(list));
		// The normal handler returns before the asserts, so a failing assert cannot leave the
		// server refusing.
		backend.BackendStub.start();
		assertEquals(29, rows(list));
		// The offset stays at the 29 rows shown, so the next scroll asks again from 29 rather than
		// skipping ahead.
		assertEquals(29, HomePageActivity.CURRENTLOADEDDATA);
	}

	@Test
	public void homeSendsThePushIdAndLoadsMoreOffTheMainThread() {
		for (int i = 1; i <= 24; i++) {
			wished(ravi, "Short wish " + i, "Delhi");
		}
		// With this preference set, the test expects Home to send the push id exactly once.
		new Preferences(TestSupport.context()).setGCMRegistration(1);
		AtomicInteger pushIdSent = calls("store_gcm_id");
		// Inside this block, network use on the main thread fails, so both the next-page load and
		// the push id send must run off it.
		TestSupport.mainThreadWithoutNetwork(() -> {
			SocialListView list = loadedHome(20);
			scrollToEnd(list);
			// The first page holds 20 of the 24 wishes; the scroll adds the other 4.
			waitUntil("the next page", () -> rows(list) == 24);
			waitUntil("the push id on the server", () -> pushIdSent.get() == 1);
		});
		backend.BackendStub.start();
	}

	@Test
	public void tabLoadsChangeTheShownListOnTheMainThreadAndANewHomeStartsOnRecent() {
		// Ravi's hill wish is completed, so the achieved tab holds one row and the recent tab
		// still holds both.
		String hill = wished(ravi, "Climb a hill", "Delhi");
		wished(ravi, "Swim across the bay", "Delhi");
		UserFunctions.deletewish("http://app-site.example/app/iPhone/complete_wish.php", hill, ravi);
		SocialListView list = loadedHome(2);
		List<Runnable> background = new ArrayList<>();
		// AsyncTask background work is queued into the list instead of running, so the test
		// decides when it runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		home.findViewById(R.id.complete).performClick();
		// Running the queued work finishes the background part only; results reach the list when
		// the main looper is idled by waitUntil.
		background.forEach(Runnable::run);
		assertEquals("the tab's list, cleared, until the main thread takes the load", 0, rows(list));
		waitUntil("the achieved feed", () -> rows(list) == 1);
		// Puts back the default executor so later tasks in this test run on their own.
		ShadowPausedAsyncTask.overrideExecutor(null);

		// A second home opens on the recent tab: the newest wish, not yet completed, comes first
		// with the complete icon hidden.
		SocialListView again = loadedHome(2);
		assertEquals("Swim across the bay", text(row(again, 0), R.id.death_wish));
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.completeicon).getVisibility());
	}

	@Test
	public void homeRowsStayHomesAfterASearch() {
		String swim = wished(ravi, "Swim across the bay", "Delhi");
		wished(ravi, "Climb a small hill", "Delhi");
		// Newest first, so row 1 is the swim wish; it must still be Home's row after the search
		// fills its own list.
		SocialListView list = loadedHome(2);
		SearchClass search = Robolectric.buildActivity(SearchClass.class).setup().get();
		((EditText) search.findViewById(R.id.searchbar)).setText("small");
		search.findViewById(R.id.requesnow).performClick();
		waitUntil("the search's wishes", () -> ((ListView) search.findViewById(R.id.seachlist)).getAdapter() != null);
		assertEquals(2, rows(list));
		// Tapping the text of a row for another user's wish opens that wish's page with its id.
		row(list, 1).findViewById(R.id.death_wish).performClick();
		assertEquals(swim, started(SingleUserWishPage.class).getStringExtra("wish_id"));
	}

	@Test
	public void reusedRowsShowOnlyTheirOwnPictures() throws Exception {
		String treehouse = wished(ravi, "Build a treehouse", "Delhi");
		// Three blue pictures for the treehouse wish, so its row shows thumbnails.
		for (int i = 0; i < 3; i++) {
			TestSupport.wishPicture(treehouse, i, Color.BLUE);
		}
		TestSupport.sendPicture(new HttpProfilePicUpload(AllUrls.profilePicUploadURL, ravi), "1.jpg", Color.GREEN);
		wished(ravi, "Swim across the bay", "Delhi");
		wished(me, "Paint a mural", "Pune");
		// Newest first: Asha's mural is row 0, the swim wish row 1, the treehouse row 2.
		SocialListView list = loadedHome(3);
		// The wrapped adapter is used so getView takes positions without the header offset.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A null convertView makes the adapter inflate a new row, which later calls reuse.
		View row = rows.getView(2, null, list);
		waitUntil("Ravi's picture", () -> shows(row.findViewById(R.id.profile_image), Color.GREEN));

		// Asha has no picture and her wish none: the row must not keep Ravi's
		assertSame(row, rows.getView(0, row, list));
		assertNull(((ImageView) row.findViewById(R.id.profile_image)).getDrawable());
		assertEquals(View.GONE, row.findViewById(R.id.image1).getVisibility());
		// Binding the row back to the treehouse wish must show its thumbnails again, so the
		// earlier hiding did not stick.
		rows.getView(2, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
	}

	@Test
	public void noNetworkShowsTheAlternateViewAndLoadsNothing() {
		wished(ravi, "Short wish", "Delhi");
		TestSupport.networkOff();
		HomePageActivity home = home();
		// Two seconds of main-looper time let any delayed start work run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, home.findViewById(R.id.alternate).getVisibility());
		assertNull(((ListView) home.findViewById(R.id.example_swipe_lv_list)).getAdapter());
		assertFalse(home.findViewById(R.id.recent).isClickable());
	}

	@Test
	public void likeFromARowCountsOnceAndReachesTheServer() throws Exception {
		wished(ravi, "Climb a hill", "Delhi");
		wished(ravi, "Swim in a lake", "Delhi");
		SocialListView list = loadedHome(2);
		// Row 0 is the swim wish, the newer one; row 1 is the hill.
		View like = row(list, 0).findViewById(R.id.likemain);
		like.performClick();
		assertEquals("1", text(row(list, 0), R.id.likecountadapter));
		assertEquals(R.drawable.like1_press, TestSupport.backgroundRes(like));
		// feedRow reads the server's first recent wish, the same one as row 0 on screen.
		waitUntil("the like on the server", () -> feedRow(0).optInt("likes") == 1);
		assertEquals(me, feedRow(0).getString("like_user_id"));

		// A second tap on a row already liked leaves the count at 1.
		like.performClick();
		assertEquals("1", text(row(list, 0), R.id.likecountadapter));

		// A reply without a success value says the like was not saved
		TestSupport.serverAnswers("wish_like", 200, "{}");
		row(list, 1).findViewById(R.id.likemain).performClick();
		waitUntil("the like's failure", () -> "Like not saved...".equals(ShadowToast.getTextOfLatestToast()));
		// Restores the normal handler so later tests get real answers.
		backend.BackendStub.start();
	}

	@Test
	public void commentFromARowIsPostedAndCounted() throws Exception {
		String w = wished(ravi, "Climb a hill", "Delhi");
		SocialListView list = loadedHome(1);
		row(list, 0).findViewById(R.id.comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.commentEditText)).setText("Take me along");
		dialog.findViewById(R.id.commentDone).performClick();
		// The count rises on screen right away, before the server reply and its toast arrive.
		assertEquals("1", text(row(list, 0), R.id.commentcountadapter));
		assertFalse(dialog.isShowing());
		waitUntil("the toast", () -> "Comment successfully posted... ".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray comments = server.getCommentData(w).getJSONArray("wish_comment");
		assertEquals("Take me along", comments.getJSONObject(0).getString("user_comment"));
		assertEquals(me, comments.getJSONObject(0).getString("user_id"));
	}

	@Test
	public void helpPopupOffersFriendsAndSuggestionsOnOwnWishAndNotifyOrMessageOnOthers() throws Exception {
		String other = wished(ravi, "Climb a hill", "Delhi");
		String own = wished(me, "Paint a mural", "Pune");
		SocialListView list = loadedHome(2);

		// Row 0 is Asha's own mural wish, the newer one: item 0 opens the share screen with the
		// wish text, item 1 opens its detail.
		popupItem(row(list, 0), 0);
		Intent share = started(MoreList.class);
		assertEquals("share", share.getStringExtra("from"));
		assertEquals("Paint a mural", share.getStringExtra("wish"));
		popupItem(row(list, 0), 1);
		assertEquals(own, started(WishDetail.class).getStringExtra("wish_id"));

		// On Ravi's wish, item 0 notifies the owner: Asha becomes linked both to Ravi and as a
		// helper of that wish.
		PopupWindow popup = popupItem(row(list, 1), 0);
		waitUntil("the toast", () -> "Notification Send Successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(popup.isShowing());
		assertEquals(me, server.getAssocUserList(ravi).getJSONArray("user").getJSONObject(0).getString("profile_id"));
		assertEquals(me, server.getAssocWishList(other).getJSONArray("user").getJSONObject(0).getString("profile_id"));
		// Item 1 opens a private chat with the wish owner, carrying his id and name.
		popupItem(row(list, 1), 1);
		Intent chat = started(PrivateMessages.class);
		assertEquals(ravi, chat.getStringExtra("wish_profile_id"));
		assertEquals("Ravi", chat.getStringExtra("name"));
	}

	@Test
	public void helpPopupOnAnothersWishReachesTheServerOffTheMainThread() {
		String hill = wished(ravi, "Climb a hill", "Delhi");
		String swim = wished(ravi, "Swim across the bay", "Delhi");
		SocialListView list = loadedHome(2);
		// Both popup actions must send their requests off the main thread, as the block forbids
		// main-thread network use.
		TestSupport.mainThreadWithoutNetwork(() -> {
			// Row 0 is the newer swim wish, so the notify goes for it; row 1, the hill, gets the
			// chat.
			PopupWindow popup = popupItem(row(list, 0), 0);
			waitUntil("the toast", () -> "Notification Send Successfully...".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(popup.isShowing());
			popupItem(row(list, 1), 1);
		});
		assertEquals(ravi, started(PrivateMessages.class).getStringExtra("wish_profile_id"));
		// The notify has finished by the toast, so the swim wish's helper is set at once; the
		// chat's link may arrive later, so it is polled.
		assertEquals(me, helper(swim));
		waitUntil("the helper of the chat's wish", () -> me.equals(helper(hill)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowOpensWishProfilePictureAndShare() throws Exception {
		String other = wished(ravi, "Climb a hill", "Delhi");
		TestSupport.wishPicture(other, 0, Color.BLUE);
		TestSupport.sendPicture(new HttpProfilePicUpload(AllUrls.profilePicUploadURL, ravi), "1.jpg", Color.GREEN);
		String own = wished(me, "Paint a mural", "Pune");
		SocialListView list = loadedHome(2);

		// Own wish opens WishDetail, another user's opens SingleUserWishPage, and the avatar opens
		// the owner's profile.
		row(list, 0).findViewById(R.id.death_wish).performClick();
		assertEquals(own, started(WishDetail.class).getStringExtra("wish_id"));
		row(list, 1).findViewById(R.id.death_wish).performClick();
		assertEquals(other, started(SingleUserWishPage.class).getStringExtra("wish_id"));
		row(list, 1).findViewById(R.id.profile_image).performClick();
		assertEquals(ravi, started(SingleUserProfilePage.class).getStringExtra("user_id"));

		ImageView thumb = row(list, 1).findViewById(R.id.image1);
		ImageView avatar = row(list, 1).findViewById(R.id.profile_image);
		waitUntil("the thumbnail and the avatar", () -> shows(thumb, Color.BLUE) && shows(avatar, Color.GREEN));
		thumb.performClick();
		// The full picture screen is built from the intent the thumbnail launched, so it gets the
		// same extras.
		ImageView pic = Robolectric.buildActivity(ImageClass.class, started(ImageClass.class)).setup().get().findViewById(R.id.pic);
		waitUntil("the full picture", () -> shows(pic, Color.BLUE));

		row(list, 1).findViewById(R.id.sharemain).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share text starts with the wish in quotes and a full stop.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Climb a hill\"."));
	}

	@Test
	public void leavingHomeByTheTabBarOrBackWithRateThenExitDialog() {
		HomePageActivity home = home();
		// Buttons and screens pair by index; started() fails if the opened screen is of another
		// class.
		int[] buttons = { R.id.profile, R.id.addwish, R.id.notification, R.id.more, R.id.invite, R.id.search, R.id.related };
		Class<?>[] screens = { ProfileActivity.class, AddWish.class, ChatList.class, MoreList.class, MoreListOption.class,
				SearchClass.class, RelatedClass.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			started(screens[i]);
		}

		// The first back shows the rate dialog; after it is dismissed, the next back asks to exit.
		back(home);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this Application", shadowOf(rate).getTitle().toString());
		click(rate, DialogInterface.BUTTON_NEGATIVE); // Never
		back(home);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Exit ?", shadowOf(exit).getMessage().toString());
		click(exit, DialogInterface.BUTTON_NEGATIVE); // Confirm
		assertTrue(home.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private JSONObject feedRow(int i) {
		// Checked exceptions become AssertionError so waitUntil lambdas can call this.
		try {
			// First page of 20 recent wishes, newest first, the same order as the feed rows.
			return server.getRecentWishes(0, 20).getJSONArray("wishes").getJSONObject(i);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The first user the server links to the wish as a helper, or null. */
	private String helper(String wishId) {
		// optJSONArray gives null when the reply has no "user" key, so both a missing and an empty
		// list give null.
		JSONArray helpers = server.getAssocWishList(wishId).optJSONArray("user");
		return helpers == null || helpers.length() == 0 ? null : helpers.optJSONObject(0).optString("profile_id");
	}

	/** Counts the calls with that index1.php tag, each of which still reaches the stand-in, until BackendStub.start(). */
	private static AtomicInteger calls(String tag) {
		AtomicInteger count = new AtomicInteger();
		// start() gives the stub whose handler each counted request is passed on to.
		backend.BackendStub stub = backend.BackendStub.start();
		com.sun.net.httpserver.HttpServer running = (com.sun.net.httpserver.HttpServer) System.getProperties()
				.get(backend.BackendStub.class.getName());
		running.removeContext("/");
		running.createContext("/", exchange -> {
			// The form body is read whole to look for the tag, which uses up the request stream.
			byte[] form = exchange.getRequestBody().readAllBytes();
			if (new String(form, java.nio.charset.StandardCharsets.UTF_8).contains("tag=" + tag)) {
				count.incrementAndGet();
			}
			// A copy of the body replaces the used-up stream so the stub reads the same form; null
			// keeps the response stream as it was.
			exchange.setStreams(new java.io.ByteArrayInputStream(form), null);
			stub.handle(exchange);
		});
		return count;
	}

	/** The screen Home started last, checked to be of that class. */
	private Intent started(Class<?> screen) {
		// Each call takes the next started intent off the queue, so calls must match the order
		// screens were opened; if none is left, next is null and this throws.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens Home as the start screen does for a signed-in user. */
	private HomePageActivity home() {
		// ShowGuide false makes Home open straight on the feed.
		Intent intent = new Intent(TestSupport.context(), HomePageActivity.class).putExtra("ShowGuide", false);
		return home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
	}

	private SocialListView loadedHome(int count) {
		SocialListView list = home().findViewById(R.id.example_swipe_lv_list);
		// Waits for the exact count, so more rows than expected also times out.
		waitUntil("the feed", () -> rows(list) == count);
		return list;
	}

	private static boolean shows(View view, int color) {
		Drawable shown = ((ImageView) view).getDrawable();
		// False while the image is still empty or not yet a bitmap, so waitUntil keeps polling
		// until the picture loads.
		return shown instanceof BitmapDrawable && TestSupport.hasColor(((BitmapDrawable) shown).getBitmap(), color);
	}

	private static int x(View row, int id) {
		int[] at = new int[2];
		row.findViewById(id).getLocationOnScreen(at);
		// The screen x position lets the tests tell whether the avatar sits left or right of the
		// text block.
		return at[0];
	}

	private static int color(View row, int id) {
		// Throws if the background is not a plain colour.
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
	}

	/** Taps the row's help button and then the popup's item. */
	private static PopupWindow popupItem(View row, int item) {
		row.findViewById(R.id.help).performClick();
		// The help button shows a PopupWindow; the latest one the application recorded is the one
		// just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.popupaskforhelp);
		// The item's view is built from the adapter for that position and passed with position and
		// id equal to item.
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		return popup;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the click posted, such as the dismissal and the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(HomePageActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling lets the back handling show its dialog or finish before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
