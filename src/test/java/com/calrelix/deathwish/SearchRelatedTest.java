/*
 * Tests the search and related screens against a fresh backend stub holding three users: Asha,
 * Ravi in Pune, and Kim in Seoul, with Asha signed in. A search reads the searchbar when requesnow
 * is clicked and fills two lists, people (contentItem) and wishes (seachlist), and the wish/people
 * buttons switch which one is visible. Results arrive asynchronously, so the tests poll with
 * waitUntil. One test takes over the AsyncTask executor to check that a search's results reach the
 * lists only through the main thread. Related fills the same view ids from the signed-in user's
 * place. Server state is read back directly through UserFunctions.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calrelix.deathwish.server.UserFunctions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchRelatedTest {

	/**
	 * Reads what the screens wrote to the backend, such as associations and likes, without going
	 * through any UI.
	 */
	private final UserFunctions server = new UserFunctions();
	private String me, ravi, kim;

	@Before
	public void setUp() throws Exception {
		TestSupport.installedApp();
		// The backend has to be fresh before the users are registered, so ids and wishes never
		// carry over from another test.
		TestSupport.freshBackend();
		// A new process starts with the list state at its defaults.
		HomePageActivity.locationcheck = false;
		SearchClass.CURRENTLOADEDDATA = 0;
		RelatedClass.CURRENTLOADEDDATA = 0;
		// registered returns the new profile id, which the tests compare against intent extras and
		// server replies.
		me = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		ravi = TestSupport.registered("Ravi Rao", "ravi@mail.example", "Pune", "India");
		kim = TestSupport.registered("Kim", "kim@mail.example", "Seoul", "Korea");
		TestSupport.signedInOnScreen(me, "Asha", "asha@mail.example");
	}

	@Test
	public void searchFindsWishesAndPeopleAndPersonRowsAct() throws Exception {
		// "ravi" matches Ravi's name and his wish text, and matches nothing of Kim's, so each list
		// gets exactly one row.
		wished(ravi, "Dance to a Ravi Shankar raga", "Pune");
		wished(kim, "Swim with whales", "Pune");
		SearchClass search = Robolectric.buildActivity(SearchClass.class,
				new Intent(TestSupport.context(), SearchClass.class)).setup().get();
		((EditText) search.findViewById(R.id.searchbar)).setText("ravi");
		search.findViewById(R.id.requesnow).performClick();
		ListView people = search.findViewById(R.id.contentItem);
		ListView wishes = search.findViewById(R.id.seachlist);
		// The people adapter is set only when the results come back, which marks the end of the
		// search.
		waitUntil("the results", () -> people.getAdapter() != null);
		assertEquals(1, people.getAdapter().getCount());
		View person = row(people, 0);
		assertEquals("Ravi Rao", text(person, R.id.name));
		assertEquals("Pune", text(person, R.id.city));

		search.findViewById(R.id.wish).performClick();
		assertEquals(View.VISIBLE, wishes.getVisibility());
		assertEquals(View.GONE, people.getVisibility());
		// Footer views, such as the load-more row, count in getCount(), so they are subtracted to
		// get the number of wishes.
		assertEquals(1, wishes.getCount() - wishes.getFooterViewsCount());
		assertEquals("Dance to a Ravi Shankar raga", text(row(wishes, 0), R.id.death_wish));
		search.findViewById(R.id.people).performClick();
		assertEquals(View.GONE, wishes.getVisibility());

		person = row(people, 0);
		person.findViewById(R.id.imageLL).performClick();
		Intent profile = started(shadowOf(search).getNextStartedActivity(), SingleUserProfilePage.class);
		assertEquals(ravi, profile.getStringExtra("user_id"));

		person.findViewById(R.id.askforhelp).performClick();
		// Popup item 0 sends a help request, which the server then records as an association of
		// Ravi with Asha.
		TestSupport.popupItem(0);
		waitUntil("the toast", () -> "Notification Send Successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me, server.getAssocUserList(ravi).getJSONArray("user").getJSONObject(0).getString("profile_id"));
		person.findViewById(R.id.askforhelp).performClick();
		TestSupport.popupItem(1);
		// The chat screen is started from the application context, not from the activity, so it is
		// read from the application's shadow.
		Intent chat = started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), PrivateMessages.class);
		assertEquals(ravi, chat.getStringExtra("wish_profile_id"));
	}

	@Test
	public void eachSearchReplacesTheListsOnTheMainThreadAndPagesOnFromItsOwnWishes() {
		wished(ravi, "Dance to a Ravi Shankar raga", "Pune");
		wished(kim, "Swim with whales", "Pune");
		wished(kim, "Swim with dolphins", "Pune");
		SearchClass search = Robolectric.buildActivity(SearchClass.class,
				new Intent(TestSupport.context(), SearchClass.class)).setup().get();
		ListView people = search.findViewById(R.id.contentItem);
		ListView wishes = search.findViewById(R.id.seachlist);
		TestSupport.mainThreadWithoutNetwork(() -> {
			searchFor(search, "ravi");
			waitUntil("the people found", () -> people.getAdapter() != null);
		});
		// The "ravi" search put one wish in the list.
		assertEquals(1, rows(wishes));

		List<Runnable> background = new ArrayList<>();
		// Each AsyncTask's background runnable is queued here instead of run, so the test decides
		// when the background work happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		searchFor(search, "swim");
		// The background work finishes now, but the result is only posted to the main looper,
		// which has not yet been idled.
		background.forEach(Runnable::run);
		assertEquals("the first search's lists until the main thread takes the second", 1, rows(wishes));
		assertEquals(1, people.getAdapter().getCount());
		// waitUntil lets the main thread run, and the second search's two "swim" wishes then
		// replace the list.
		waitUntil("the second search", () -> rows(wishes) == 2);
		// Passing null removes the override, so later tasks run on the default executor again.
		ShadowPausedAsyncTask.overrideExecutor(null);

		searchFor(search, "nothing like this");
		// A search with no matches empties the wish list rather than leaving the last results.
		waitUntil("the empty search", () -> rows(wishes) == 0);
		searchFor(search, "ravi");
		waitUntil("the third search", () -> rows(wishes) == 1);
		search.findViewById(R.id.wish).performClick();
		// Load-more goes on from the one wish this search found: the two recent wishes after the newest
		TestSupport.mainThreadWithoutNetwork(() -> {
			scrollToEnd(wishes);
			waitUntil("the next page", () -> rows(wishes) == 3);
		});
		// Row 0 is the searched wish and row 1 is the first wish of the loaded page.
		assertEquals("Swim with whales", text(row(wishes, 1), R.id.death_wish));
	}

	@Test
	public void emptySearchOrNoNetworkSendsNothing() {
		wished(ravi, "Dance to a Ravi Shankar raga", "Pune");
		SearchClass search = Robolectric.buildActivity(SearchClass.class,
				new Intent(TestSupport.context(), SearchClass.class)).setup().get();
		EditText field = search.findViewById(R.id.searchbar);
		search.findViewById(R.id.requesnow).performClick();
		// The click is refused before any task starts.
		assertEquals("This Field is Required", String.valueOf(field.getError()));
		// The search task shows the progress bar as it starts.
		assertEquals(View.GONE, search.findViewById(R.id.progressbarsearch).getVisibility());

		TestSupport.networkOff();
		field.setText("ravi");
		search.findViewById(R.id.requesnow).performClick();
		// With the network off the search is refused by a toast, and the progress bar never shows.
		assertEquals("No internet connectivity...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.progressbarsearch).getVisibility());
	}

	@Test
	public void relatedShowsWishesAndPeopleOfTheUsersPlace() throws Exception {
		// Kim's wish is in Pune but Kim lives in Seoul, and Asha's own wish is hers, so Related
		// should list only Ravi and his wish.
		String w = wished(ravi, "Plant a hundred trees", "Pune");
		wished(kim, "Swim with whales", "Pune");
		wished(me, "Paint a mural", "Pune");
		RelatedClass related = Robolectric.buildActivity(RelatedClass.class,
				new Intent(TestSupport.context(), RelatedClass.class)).setup().get();
		ViewGroup people = related.findViewById(R.id.contentItem);
		ListView wishes = related.findViewById(R.id.seachlist);
		waitUntil("the related people", () -> people.getChildCount() > 0);
		assertEquals(1, people.getChildCount());
		assertEquals("Ravi Rao", text(people.getChildAt(0), R.id.name));
		// The city row joins the city and the country with a space.
		assertEquals("Pune India", text(people.getChildAt(0), R.id.city));

		related.findViewById(R.id.wish).performClick();
		assertEquals(View.VISIBLE, wishes.getVisibility());
		assertEquals(1, wishes.getCount() - wishes.getFooterViewsCount());
		View row = row(wishes, 0);
		assertEquals("Plant a hundred trees", text(row, R.id.death_wish));
		row.findViewById(R.id.likemain).performClick();
		assertEquals("1", text(row, R.id.likecountadapter));
		waitUntil("the like on the server", () -> likers(w).equals(me));

		related.findViewById(R.id.people).performClick();
		people.getChildAt(0).findViewById(R.id.imageLL).performClick();
		Intent profile = started(shadowOf(related).getNextStartedActivity(), SingleUserProfilePage.class);
		assertEquals(ravi, profile.getStringExtra("user_id"));
		// Opening a profile from Related also finishes Related.
		assertTrue(related.isFinishing());
	}

	@Test
	public void relatedWorksOffTheMainThreadAndLoadsOnAfterAnotherScreen() {
		wished(ravi, "Plant a hundred trees", "Pune");
		wished(kim, "Swim with whales", "Seoul");
		wished(me, "Paint a mural", "Pune");
		TestSupport.mainThreadWithoutNetwork(() -> {
			ActivityController<RelatedClass> screen = Robolectric.buildActivity(RelatedClass.class,
					new Intent(TestSupport.context(), RelatedClass.class)).setup();
			RelatedClass related = screen.get();
			ViewGroup people = related.findViewById(R.id.contentItem);
			// Only Ravi shares Asha's city, so exactly one person appears.
			waitUntil("the related people", () -> people.getChildCount() == 1);
			people.getChildAt(0).findViewById(R.id.askforhelp).performClick();
			TestSupport.popupItem(0);
			waitUntil("the toast", () -> "Notification Send Successfully...".equals(ShadowToast.getTextOfLatestToast()));

			related.findViewById(R.id.wish).performClick();
			ListView wishes = related.findViewById(R.id.seachlist);
			scrollToEnd(wishes);
			// Scrolling to the end loads more wishes, bringing the list to three rows.
			waitUntil("the next page", () -> rows(wishes) == 3);
			// Another screen covers Related and the user comes back: the next page follows the three shown
			screen.pause().stop().restart().start().resume();
			scrollToEnd(wishes);
			waitUntil("the load", () -> !loading(wishes));
			// Three rows after the load means the page after the restart brought no repeats of the
			// wishes already shown.
			assertEquals(3, rows(wishes));
		});
	}

	private static void searchFor(SearchClass search, String text) {
		((EditText) search.findViewById(R.id.searchbar)).setText(text);
		search.findViewById(R.id.requesnow).performClick();
	}

	/**
	 * Asserts the intent's target class and returns the intent so callers can read its extras.
	 */
	private static Intent started(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Who liked the wish, as the wish's page reads it from the server. */
	private String likers(String wishId) {
		JSONObject wish = server.NotificationWishdata(wishId, "1").optJSONArray("user_wish").optJSONObject(0);
		// The "liked" field is compared with a single profile id, here Asha's, once her like
		// reaches the server.
		return wish.optString("liked");
	}
}
