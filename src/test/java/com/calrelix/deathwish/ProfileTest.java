/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the user's own profile
 * (ProfileActivity), its edit screen (UpdateProfile), another user's profile
 * (SingleUserProfilePage) and the linked-people list (AssociateUser). Setup registers two users
 * and signs the first in; tests seed local details with saved(), wishes with wish() and links
 * through UserFunctions, then open screens with open() and read them with texts(), firstRow() and
 * started(). Screens load and save asynchronously, so stored results are polled with waitUntil.
 * Some tests replace one server reply with TestSupport.serverAnswers and call BackendStub.start at
 * their end.
 */
package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.context;
import static com.calrelix.deathwish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.HttpProfilePicUpload;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.service.ProfilePicUploadService;
import com.calrelix.deathwish.utils.DownloadImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Own profile, profile update, another user's profile and linked people, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * The order of the seven profile views read by texts(): name, tagline, occupation, interest,
	 * location, about and linked-people count, so an expected string such as "…|Live
	 * fully|Nurse|Chess|Pune India|Mother of two|1" follows that order.
	 */
	private static final int[] SHOWN = { R.id.profilename, R.id.profiletagline, R.id.profileoccupation,
			R.id.profileinterest, R.id.profilelocation, R.id.profileabout, R.id.associatedpeople };
	/**
	 * Used directly to seed the backend and to read back what the screens stored.
	 */
	private final UserFunctions server = new UserFunctions();
	private String asha, ravi;

	/**
	 * Every test runs signed in as the first user; the second user's id is used as the other
	 * profile or as the linked person.
	 */
	@Before
	public void twoUsers() throws Exception {
		TestSupport.installedApp();
		TestSupport.freshBackend();
		asha = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		ravi = TestSupport.registered("Ravi", "ravi@mail.example", "Goa", "India");
		TestSupport.signedIn(asha, "Asha", "asha@mail.example");
	}

	@Test
	public void ownProfileShowsSavedDetailsLinksAndWishes() throws Exception {
		// Local details as sign-in would save them; the profile shows city and country joined by a
		// space, "Pune India".
		saved("Chess", "Nurse", "Pune", "India", "Live fully", "Mother of two");
		String wishId = wish(asha, "See the northern lights");
		// Linking the second user to this wish gives the linked-people count of 1 checked below.
		server.sendassocuser(wishId, ravi);
		ProfileActivity screen = open(ProfileActivity.class, null);
		View row = firstRow(screen);
		assertEquals("Asha|Live fully|Nurse|Chess|Pune India|Mother of two|1", texts(screen, SHOWN));
		likeCommentAndShare(screen, row, asha, wishId, "See the northern lights");
		row.findViewById(R.id.profiledeath_wish).performClick();
		// On the own profile the wish text opens WishDetail with the wish id.
		assertEquals(wishId, started(screen, WishDetail.class).getStringExtra("wish_id"));
		assertTrue(screen.findViewById(R.id.associatedlayout).isClickable());
		screen.findViewById(R.id.associatedlayout).performClick();
		assertEquals(asha, started(screen, AssociateUser.class).getStringExtra("user_id"));
		screen.findViewById(R.id.updatebtn).performClick();
		started(screen, UpdateProfile.class);
	}

	@Test
	public void updateSendsFieldsAndCameraPictureBecomesAvatar() throws Exception {
		saved("Chess", "Nurse", "Pune", "India", "Live fully", "Mother of two");
		UpdateProfile screen = open(UpdateProfile.class, null);
		ImageView dp = screen.findViewById(R.id.update_dp);
		// The wait for the current picture is only made when UpdateProfile.imageCheck is false.
		if (!UpdateProfile.imageCheck) {
			waitUntil("the current picture to load", () -> dp.getDrawable() != null);
		}
		// The edit fields start filled from the locally saved details.
		assertEquals("Chess|Nurse|Live fully", texts(screen, R.id.interestupdate, R.id.occupationupdate, R.id.taglineupdate));
		int[] fields = { R.id.interestupdate, R.id.occupationupdate, R.id.cityupdate, R.id.countryupdate, R.id.taglineupdate, R.id.about };
		String[] values = { "Painting", "Teacher", "Goa", "Portugal", "Carpe diem", "Loves the sea" };
		for (int i = 0; i < fields.length; i++) {
			((TextView) screen.findViewById(fields[i])).setText(values[i]);
		}
		// The camera hands back a small picture in the "data" extra (no output file is asked for)
		screen.findViewById(R.id.update_icon_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 160×120 red bitmap stands for the camera's thumbnail, handed back in the "data" extra.
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The picture is shown as soon as the result is delivered, without waiting.
		assertTrue(showsColor(dp, Color.RED));
		File saved = new File(Environment.getExternalStorageDirectory(), "DeathWish/image.jpg");
		// The JPEG is written asynchronously; checking for its end marker avoids accepting a
		// half-written file.
		waitUntil("the picture to be saved", () -> wholeJpeg(saved));

		// On this screen the addwish button saves the profile.
		screen.findViewById(R.id.addwish).performClick();
		waitUntil("the screen to close after the server check", screen::isFinishing);
		// Saving starts ProfilePicUploadService with the picture to upload.
		Intent upload = shadowOf(screen.getApplication()).getNextStartedService();
		// Not sticky: a restart after the process is killed would bring no intent to upload from
		assertEquals(Service.START_NOT_STICKY,
				Robolectric.buildService(ProfilePicUploadService.class, upload).create().get().onStartCommand(upload, 0, 1));
		Intent next = started(screen, ProfileActivity.class);
		// Local preferences are updated only after the server accepted the update, so the tagline
		// is polled.
		waitUntil("the new details to be saved", () -> "Carpe diem".equals(new Preferences(context()).getTagLine()));
		JSONObject stored = server.NotificationProfiledata(asha).getJSONArray("user_detail").getJSONObject(0);
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], stored.getString("interest occupation city country tagline about".split(" ")[i]));
		}
		// The uploaded picture is served under defaultURL plus the user id plus ".png"; polling
		// until it downloads makes the avatar check below meaningful.
		waitUntil("the picture to be served", () -> DownloadImage.downloadBitmap(AllUrls.defaultURL + asha + ".png") != null);
		ProfileActivity profile = open(ProfileActivity.class, next);
		waitUntil("the new avatar", () -> showsColor(profile.findViewById(R.id.profile_picture_single), Color.RED));
		waitUntil("the linked people count", () -> !texts(profile, R.id.associatedpeople).isEmpty());
		// No links were made in this test, so the count reads 0.
		assertEquals("Asha|Carpe diem|Teacher|Painting|Goa Portugal|Loves the sea|0", texts(profile, SHOWN));
	}

	@Test
	public void offlineProfileShowsSavedDetailsAndUpdateSendsNothing() throws Exception {
		// "null" and empty values stand for unset details: interest, occupation, tagline and
		// location (country "null") are hidden and read "-", while about is shown.
		saved("null", "", "Pune", "null", "null", "Mother of two");
		TestSupport.networkOff();
		ProfileActivity screen = open(ProfileActivity.class, null);
		// Offline, the count view is visible but empty, so the joined string ends with "|".
		assertEquals("Asha|-|-|-|-|Mother of two|", texts(screen, SHOWN));
		assertTrue(screen.findViewById(R.id.alternateprofile).isShown());
		screen.findViewById(R.id.updatebtn).performClick();
		UpdateProfile update = open(UpdateProfile.class, started(screen, UpdateProfile.class));
		// A stored tagline of "null" appears as an empty edit field.
		assertEquals("", texts(update, R.id.taglineupdate));
		((TextView) update.findViewById(R.id.interestupdate)).setText("Painting");
		update.findViewById(R.id.addwish).performClick();
		assertEquals("No Internet connection found", ShadowToast.getTextOfLatestToast());
		assertEquals("null", new Preferences(context()).getInterest());
		// Offline saving changes neither the local interest, still "null", nor the server's empty
		// interest.
		assertEquals("", server.NotificationProfiledata(asha).getJSONArray("user_detail").getJSONObject(0).getString("interest"));
	}

	@Test
	public void otherUsersProfileShowsDetailsWishesAndLinks() throws Exception {
		// Argument order as seen in the expected text below: name, email, a gcm value, user id,
		// city, interest, occupation, country, latitude, longitude, about, then tagline.
		server.updateProfile("Ravi", "ravi@mail.example", "gcm", ravi, "Goa", "Surfing", "Chef", "India", "0.0", "0.0",
				"Cooks for friends", "Salt and sun");
		String wishId = wish(ravi, "Open a beach cafe");
		server.sendassocuser(wishId, asha);
		// The extras copy what a home-feed row sends for a profile.
		Intent fromFeedRow = new Intent(context(), SingleUserProfilePage.class).putExtra("color", "brown")
				.putExtra("position", 1).putExtra("user_id", ravi).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SingleUserProfilePage screen = open(SingleUserProfilePage.class, fromFeedRow);
		View row = firstRow(screen);
		assertEquals("Ravi|Salt and sun|Chef|Surfing|Goa India|Cooks for friends|1", texts(screen, SHOWN));
		likeCommentAndShare(screen, row, ravi, wishId, "Open a beach cafe");
		// On another user's profile the wish time opens SingleUserWishPage, where the own profile
		// opens WishDetail.
		row.findViewById(R.id.profiletimewish).performClick();
		assertEquals(wishId, started(screen, SingleUserWishPage.class).getStringExtra("wish_id"));
		screen.findViewById(R.id.chatlayout).performClick();
		Intent chat = started(screen, PrivateMessages.class);
		// The chat gets the profile owner's name, the owner as wish_profile_id and the signed-in
		// user as helped_user_id.
		assertEquals("Ravi " + ravi + " " + asha, chat.getStringExtra("name") + " "
				+ chat.getStringExtra("wish_profile_id") + " " + chat.getStringExtra("helped_user_id"));
		screen.findViewById(R.id.associatedlayout).performClick();
		assertEquals(ravi, started(screen, AssociateUser.class).getStringExtra("user_id"));
	}

	@Test
	public void linkedPeopleShowPictureNameAndPlace() throws Exception {
		String meera = TestSupport.registered("Meera", "meera@mail.example", "Delhi", "India");
		// Two links of different origin, one through a wish and one through a suggestion; the list
		// shows them in that order.
		server.sendassocuser(wish(asha, "Run a marathon"), ravi);
		server.sendsuggetionnotification(asha, meera);
		// Only the first linked person has a picture, checked after the names.
		profilePicture(ravi, Color.GREEN);
		LinearLayout people = open(AssociateUser.class, new Intent(context(), AssociateUser.class).putExtra("user_id", asha))
				.findViewById(R.id.likelayout);
		waitUntil("the linked people", () -> people.getChildCount() == 2);
		assertEquals("Ravi|Goa India", texts(people.getChildAt(0), R.id.likename, R.id.likelocation));
		assertEquals("Meera|Delhi India", texts(people.getChildAt(1), R.id.likename, R.id.likelocation));
		waitUntil("Ravi's picture", () -> showsColor(people.getChildAt(0).findViewById(R.id.user_like_image), Color.GREEN));
	}

	@Test
	public void pushedProfileWithoutWishesOrLinksSaysSoAndBackGoesHome() throws Exception {
		// A user registered without city or country, so location is hidden along with the other
		// empty details.
		String tom = TestSupport.registered("Tom", "tom@mail.example", null, null);
		// The "Notify" extra marks a profile opened from a notification; back from such a page
		// goes to HomePageActivity.
		Intent fromPush = new Intent(context(), SingleUserProfilePage.class).putExtra("user_id", tom).putExtra("Notify", "Notify");
		SingleUserProfilePage screen = open(SingleUserProfilePage.class, fromPush);
		waitUntil("the no-wish message", () -> "No Wish Added Yet".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Tom|-|-|-|-|-|0", texts(screen, SHOWN));
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.single_user_wishlist)).getChildCount());
		screen.findViewById(R.id.associatedlayout).performClick();
		open(AssociateUser.class, started(screen, AssociateUser.class));
		waitUntil("the no-link message", () -> "No User associated with this profile".equals(ShadowToast.getTextOfLatestToast()));
		screen.onBackPressed();
		started(screen, HomePageActivity.class);
	}

	@Test
	public void profileScreensLoadAndSaveWhenTheMainThreadMayNotUseTheNetwork() throws Exception {
		wish(asha, "Sail the coast");
		server.sendassocuser(wish(ravi, "Open a beach cafe"), asha);
		// Every screen here must load and save with network use banned on the main thread, so all
		// its requests have to run elsewhere.
		TestSupport.mainThreadWithoutNetwork(() -> {
			firstRow(open(ProfileActivity.class, null));
			firstRow(open(SingleUserProfilePage.class, profileOf(ravi)));
			LinearLayout people = open(AssociateUser.class, linksOf(ravi)).findViewById(R.id.likelayout);
			waitUntil("Ravi's link", () -> people.getChildCount() == 1);
			UpdateProfile update = open(UpdateProfile.class, null);
			((TextView) update.findViewById(R.id.interestupdate)).setText("Painting");
			update.findViewById(R.id.addwish).performClick();
			waitUntil("the new interest to be saved", () -> "Painting".equals(new Preferences(context()).getInterest()));
		});
	}

	@Test
	public void ownProfileLoadsWhenItsTasksStartAfterTheScreenIsShown() throws Exception {
		wish(asha, "Climb a hill");
		ProfileActivity screen;
		// As on a busy device, a task made off the main thread (AsyncTask's lock) waits until the screen is up
		synchronized (AsyncTask.class) {
			screen = open(ProfileActivity.class, null);
		}
		// Once the lock is released the queued load runs and fills the wish list.
		assertEquals("Climb a hill", texts(firstRow(screen), R.id.profiledeath_wish));
	}

	@Test
	public void ownWishWithoutLikedValueIsListedAsNotLiked() throws Exception {
		// A wish record with no "liked" field; the row must still appear, with the not-liked like1
		// background and 0 likes.
		TestSupport.serverAnswers("get_user_detail.php", 200, "{\"user_detail\":[{\"user_associate\":\"0\"}],\"user_wish\":"
				+ "[{\"wish\":\"Swim\",\"wish_id\":\"7\",\"likes\":\"0\",\"comments\":\"0\",\"wish_time\":\"2024-05-01 10:15:00\"}]}");
		View row = firstRow(open(ProfileActivity.class, null));
		assertEquals("Swim|0", texts(row, R.id.profiledeath_wish, R.id.likecountprofile));
		assertEquals(R.drawable.like1, TestSupport.backgroundRes(row.findViewById(R.id.likeprofile)));
		backend.BackendStub.start();
	}

	@Test
	public void likeReplyWithoutSuccessIsShownOnBothProfiles() throws Exception {
		wish(asha, "Sail the coast");
		wish(ravi, "Open a beach cafe");
		TestSupport.serverAnswers("wish_like", 200, "{}");
		firstRow(open(ProfileActivity.class, null)).findViewById(R.id.likeprofile).performClick();
		waitUntil("the like message", () -> ShadowToast.showedToast("Like not saved..."));
		// Clearing the toasts keeps the first profile's message from satisfying the second wait.
		ShadowToast.reset();
		firstRow(open(SingleUserProfilePage.class, profileOf(ravi))).findViewById(R.id.likeprofile).performClick();
		waitUntil("the like message", () -> ShadowToast.showedToast("Like not saved..."));
		backend.BackendStub.start();
	}

	@Test
	public void profileWithoutDetailsSaysSoAndStaysOpen() {
		// A reply with success 0 shows the no-connection message; tasksDone then makes sure no
		// later task adds wish rows.
		TestSupport.serverAnswers("get_user_detail.php", 200, "{\"success\":0}");
		SingleUserProfilePage screen = open(SingleUserProfilePage.class, profileOf(ravi));
		waitUntil("the message", () -> "No Internet connection found".equals(ShadowToast.getTextOfLatestToast()));
		tasksDone();
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.single_user_wishlist)).getChildCount());
		backend.BackendStub.start();
	}

	@Test
	public void eachProfilePageKeepsItsOwnWishes() throws Exception {
		String raviWish = wish(ravi, "Open a beach cafe");
		String meera = TestSupport.registered("Meera", "meera@mail.example", "Delhi", "India");
		wish(meera, "Learn the violin");
		SingleUserProfilePage first = open(SingleUserProfilePage.class, profileOf(ravi));
		View row = firstRow(first);
		// A second profile page is opened between taking the first page's row and clicking it, so
		// the click must still use the first page's wish.
		firstRow(open(SingleUserProfilePage.class, profileOf(meera)));
		row.findViewById(R.id.profiletimewish).performClick();
		assertEquals(raviWish, started(first, SingleUserWishPage.class).getStringExtra("wish_id"));
		// A wish list that comes back without a success value, or with one that is no number
		for (String reply : new String[] { "{}", "{\"success\":\"yes\"}" }) {
			ShadowToast.reset();
			TestSupport.serverAnswers("single_user_wishes", 200, reply);
			open(SingleUserProfilePage.class, profileOf(meera));
			waitUntil("the no-wish message", () -> "No Wish Added Yet".equals(ShadowToast.getTextOfLatestToast()));
		}
		backend.BackendStub.start();
	}

	@Test
	public void linkedPeopleScreensKeepTheirOwnListsAndAFailedReplyShowsNone() throws Exception {
		server.sendassocuser(wish(asha, "Run a marathon"), ravi);
		CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask runs tasks one at a time by default, so both screens' loads queue behind this
		// one until the latch is released and then run in order.
		new AsyncTask<Void, Void, Void>() { // an earlier task still running: both screens' tasks wait
			@Override
			protected Void doInBackground(Void... none) {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		LinearLayout ashas = open(AssociateUser.class, linksOf(asha)).findViewById(R.id.likelayout);
		LinearLayout ravis = open(AssociateUser.class, linksOf(ravi)).findViewById(R.id.likelayout);
		busy.countDown();
		waitUntil("Asha's link", () -> ashas.getChildCount() == 1);
		// The second screen's list is empty, since nobody is linked to the second user.
		waitUntil("the no-link message", () -> "No User associated with this profile".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ravis.getChildCount());
		ShadowToast.reset();
		// A 500 reply with an empty body must also show the no-link message.
		TestSupport.serverAnswers("user_associate_people.php", 500, "");
		open(AssociateUser.class, linksOf(asha));
		waitUntil("the no-link message", () -> "No User associated with this profile".equals(ShadowToast.getTextOfLatestToast()));
		backend.BackendStub.start();
	}

	@Test
	public void cameraPictureKeepsItsShapeAndANewVisitShowsTheSavedPicture() throws Exception {
		profilePicture(asha, Color.BLUE);
		UpdateProfile screen = open(UpdateProfile.class, null);
		ImageView dp = screen.findViewById(R.id.update_dp);
		waitUntil("the saved picture", () -> showsColor(dp, Color.BLUE));
		// A 4:3 camera picture, red with a green band at each side, loses the bands
		screen.findViewById(R.id.update_icon_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// 160 − 120 = 40, so a centred square crop drops 20 pixels per side: red fills x 20 to
		// 140, green only the side bands.
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		Canvas middle = new Canvas(photo);
		middle.clipRect(20, 0, 140, 120);
		middle.drawColor(Color.RED);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Bitmap shown = ((BitmapDrawable) dp.getDrawable()).getBitmap();
		// A strip 6 pixels wide at the left edge is red only when the green bands were cut off.
		assertTrue(TestSupport.hasColor(Bitmap.createBitmap(shown, 0, 0, 6, shown.getHeight()), Color.RED));
		screen.findViewById(R.id.update_icon_gallery).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A gallery picture is then chosen but the screen is left through its back view without
		// saving, so the server keeps the blue picture.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", TestSupport.picture(Color.GREEN)));
		screen.findViewById(R.id.updatebacklayout).performClick();

		// A new visit shows the server's picture; a gallery answer without a picture leaves it
		UpdateProfile again = open(UpdateProfile.class, null);
		ImageView dpAgain = again.findViewById(R.id.update_dp);
		waitUntil("the saved picture", () -> showsColor(dpAgain, Color.BLUE));
		again.findViewById(R.id.update_icon_gallery).performClick();
		// A gallery result intent with no extras must leave the shown picture as it was.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(showsColor(dpAgain, Color.BLUE));
	}

	/** Likes, comments on and shares the row's wish; the stand-in keeps the like and the comment. */
	private void likeCommentAndShare(Activity screen, View row, String owner, String wishId, String wish) throws Exception {
		row.findViewById(R.id.likeprofile).performClick();
		row.findViewById(R.id.commentprofile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.commentEditText)).setText("Go in March");
		dialog.findViewById(R.id.commentDone).performClick();
		// Both counts change as soon as the clicks are handled.
		assertEquals("1|1", texts(row, R.id.likecountprofile, R.id.commentcountprofile));
		// The stored "liked" value must equal the signed-in user's id and the comment count must
		// be 1; ownWish returns null until the record exists.
		waitUntil("the like and comment to be stored", () -> (asha + " 1").equals(ownWish(owner, "liked") + " " + ownWish(owner, "comments")));
		assertEquals("Go in March", server.getCommentData(wishId).getJSONArray("wish_comment").getJSONObject(0).getString("user_comment"));
		row.findViewById(R.id.shareprofile).performClick();
		Intent chooser = TestSupport.nextStarted(screen);
		// Sharing starts a chooser whose EXTRA_INTENT carries the wish text as EXTRA_TEXT.
		assertEquals(wish, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	private String ownWish(String owner, String key) {
		try {
			// Any exception, including a missing array or a wish not yet stored, gives null so a
			// waitUntil caller keeps polling instead of failing.
			return server.NotificationProfiledata(owner).getJSONArray("user_wish").getJSONObject(0).getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	private String wish(String owner, String text) throws Exception {
		// The "Id" field of uploadWish's reply is the new wish's id.
		return server.uploadWish(text, owner, "NA", "Company", "0.0", "0.0", "Pune", "India").getString("Id");
	}

	/** What sign-in saves from the server's user record. */
	private static void saved(String interest, String occupation, String city, String country, String tagline, String about) {
		Preferences preferences = new Preferences(context());
		preferences.setInterest(interest);
		preferences.setOccupation(occupation);
		preferences.setCity(city);
		preferences.setCountry(country);
		preferences.setTagLine(tagline);
		preferences.setAbout(about);
	}

	/** Sends a one-colour JPEG as the user's picture, as ProfilePicUploadService does. */
	private static void profilePicture(String profileId, int color) throws Exception {
		File file = new File(context().getCacheDir(), "picture.jpg");
		// JPEG at quality 100 into the cache directory, then sent from that file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			TestSupport.picture(color).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		new HttpProfilePicUpload(AllUrls.profilePicUploadURL, profileId).Send_Now(new FileInputStream(file), "picture.jpg");
	}

	/** Whether the file holds a whole JPEG (up to its end marker). */
	private static boolean wholeJpeg(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			// The last two bytes are read; a missing file or one shorter than two bytes throws and
			// gives false.
			f.seek(f.length() - 2);
			return f.readUnsignedShort() == 0xFFD9;
		} catch (Exception e) {
			return false;
		}
	}

	private static Intent profileOf(String user) {
		return new Intent(context(), SingleUserProfilePage.class).putExtra("user_id", user);
	}

	private static Intent linksOf(String user) {
		return new Intent(context(), AssociateUser.class).putExtra("user_id", user);
	}

	/** Waits until the tasks started so far have finished, onPostExecute included (they run one at a time). */
	private static void tasksDone() {
		// A one-element array, since the callback cannot assign a local variable.
		boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitUntil("the screen's tasks", () -> done[0]);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static View firstRow(Activity screen) {
		LinearLayout rows = screen.findViewById(R.id.single_user_wishlist);
		// Waits for exactly one row; every profile opened through firstRow holds a single wish.
		waitUntil("the wishes", () -> rows.getChildCount() == 1);
		return rows.getChildAt(0);
	}

	private static boolean showsColor(ImageView view, int color) {
		// A drawable that is not a bitmap, such as a placeholder resource, counts as not showing
		// the colour.
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return shown != null && TestSupport.hasColor(shown, color);
	}

	/** The texts of the views joined by "|", "-" for one the user cannot see. */
	private static String texts(Object root, int... ids) {
		// An activity is searched through its decor view so ids anywhere in its window are found.
		View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		StringJoiner s = new StringJoiner("|");
		for (int id : ids) {
			TextView text = view.findViewById(id);
			// isShown is false when the view or any parent is not visible, so hidden details read
			// "-".
			s.add(text.isShown() ? text.getText() : "-");
		}
		return s.toString();
	}

	private static Intent started(Activity screen, Class<?> next) {
		Intent intent = TestSupport.nextStarted(screen);
		// Fails unless the next started activity is the expected class; the intent is returned for
		// its extras.
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
