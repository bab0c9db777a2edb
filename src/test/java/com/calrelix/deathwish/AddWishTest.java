/*
 * Drives the wish-posting screen through Robolectric. Each test starts from an installed app, a
 * fresh backend and a signed-in user, and opens the screen as home does, with the "from" extra set
 * to "addwish". Pictures are attached by answering the camera or gallery request the screen
 * starts. The test then taps post and follows the started intent into the wish detail screen. A
 * content provider registered under the media store authority answers gallery Uri lookups by
 * mapping each picked id to a JPEG the helper wrote into the cache directory.
 */
package com.calrelix.deathwish;

import static com.calrelix.deathwish.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.calrelix.deathwish.server.UserFunctions;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddWishTest {

	/** The device's media store: a picked picture's content Uri gives its file in the _data column. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// Only the _data column is served; the projection, selection and sort order passed in
			// are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The id is the colour int that attach used in the file name, so each gallery pick
			// resolves to the file written for it.
			long id = ContentUris.parseId(uri); // 0: an item that has no file path
			cursor.addRow(new Object[] { id == 0 ? null : getContext().getCacheDir() + "/picked" + id + ".jpg" });
			return cursor;
		}
		/**
		 * Picking needs only query and getType; the other operations return fixed values.
		 */
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Profile id returned at registration, later used to list this user's wishes on the server.
	 */
	private String me;
	/**
	 * Tests that rebuild the screen reassign this field, so attach and shown work on the new
	 * instance.
	 */
	private AddWish screen;

	@Before
	public void openAsHomeDoes() throws Exception {
		installedApp();
		freshBackend();
		me = registered("Asha", "asha@mail.example", "Pune", "India");
		signedInOnScreen(me, "Asha", "asha@mail.example");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		AddWish.wishImageCounter = 0; // a new app process (AddWish keeps these static)
		// Also static, so it is cleared to keep an earlier test's picture flag off this screen.
		AddWish.imaageattachcheck = false;
		screen = Robolectric.buildActivity(AddWish.class, new Intent(context(), AddWish.class).putExtra("from", "addwish"))
				.setup().get();
	}

	/** Picks Take Photo (0) or Choose from Gallery (1) and hands the picture back as Android does. */
	private void attach(int option, int color) throws Exception {
		// Tapping add_images shows a chooser dialog; option is the index of the item clicked in
		// it.
		screen.findViewById(R.id.add_images).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		// Holds the intent the screen started for a result; the reply must come back through
		// receiveResult with that same intent.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity(); // the same start, in the list of all started activities
		Intent result = new Intent();
		if (option == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			// The camera hands back a bitmap under the "data" extra, not a file.
			result.putExtra("data", picture(color));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// The name picked<colour>.jpg matches the path the provider builds from the Uri id, so
			// the screen's lookup finds this JPEG.
			try (FileOutputStream out = new FileOutputStream(new File(screen.getCacheDir(), "picked" + color + ".jpg"))) {
				picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The colour doubles as the media id; for colour 0 the file is still written, but the
			// provider gives no path for it.
			result.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, color));
		}
		// Delivers RESULT_OK to the screen's onActivityResult for the request started above.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/**
	 * Returns the bitmap behind an ImageView, or null if it has no drawable; any drawable set is
	 * assumed to be a BitmapDrawable.
	 */
	private static Bitmap shown(Activity screen, int id) {
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
		return shown == null ? null : shown.getBitmap();
	}

	@Test
	public void postsWishWithCameraAndGalleryPictures() throws Exception {
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("See the northern lights");
		((EditText) screen.findViewById(R.id.lookingfor)).setText("A travel buddy");
		// One picture from each source, so the detail screen must show the camera picture first
		// and the gallery picture second.
		attach(0, Color.RED);
		attach(1, Color.BLUE);
		// The server check runs off the main thread, as a device needs
		mainThreadWithoutNetwork(() -> screen.findViewById(R.id.wishpost).performClick());
		Intent next = nextStarted(screen);
		assertEquals("Posted Successfully...", getTextOfLatestToast());
		assertEquals(WishDetail.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		WishDetail detail = Robolectric.buildActivity(WishDetail.class, next).setup().get();
		// Detail pictures load asynchronously, so the test polls until both image views hold
		// bitmaps.
		waitUntil("the wish's pictures", () -> shown(detail, R.id.picture1) != null && shown(detail, R.id.picture2) != null);
		assertEquals("See the northern lights", text(detail, R.id.wishforsuggestion));
		assertEquals("A travel buddy", text(detail, R.id.kindofhelpwish));
		assertTrue(hasColor(shown(detail, R.id.picture1), Color.RED));
		assertTrue(hasColor(shown(detail, R.id.picture2), Color.BLUE));
		// Only two pictures were attached, so the third slot is hidden rather than shown empty.
		assertEquals(View.GONE, detail.findViewById(R.id.picture3).getVisibility());
	}

	@Test
	public void fourthPictureRefusedAndLongPressShiftsTheRest() throws Exception {
		attach(0, Color.RED);
		attach(1, Color.GREEN);
		attach(0, Color.BLUE);
		// The fourth attach is refused with a toast, and the three previews stay as they were, so
		// the third still holds blue.
		attach(1, Color.YELLOW);
		assertEquals("You can upload upto 3 pics at a time... ", getTextOfLatestToast());
		assertTrue(hasColor(shown(screen, R.id.add_3rdImage), Color.BLUE));

		// Long-pressing the first preview removes it and shifts the rest left: green goes to the
		// first slot, blue to the second, and the third empties.
		screen.findViewById(R.id.add_1stImage).performLongClick();
		assertTrue(hasColor(shown(screen, R.id.add_1stImage), Color.GREEN));
		assertTrue(hasColor(shown(screen, R.id.add_2ndImage), Color.BLUE));
		assertNull(shown(screen, R.id.add_3rdImage));

		// The wish is posted with the pictures the previews show
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("Fly a kite");
		screen.findViewById(R.id.wishpost).performClick();
		WishDetail detail = Robolectric.buildActivity(WishDetail.class, nextStarted(screen)).setup().get();
		waitUntil("the wish's pictures", () -> shown(detail, R.id.picture1) != null && shown(detail, R.id.picture2) != null);
		assertTrue(hasColor(shown(detail, R.id.picture1), Color.GREEN));
		assertTrue(hasColor(shown(detail, R.id.picture2), Color.BLUE));
	}

	@Test
	public void emptyWishOrNoNetworkSendsNothing() throws Exception {
		// With no wish text the post is refused before any network check.
		screen.findViewById(R.id.wishpost).performClick();
		assertEquals("Add wish first", getTextOfLatestToast());

		networkOff();
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("Run a marathon");
		screen.findViewById(R.id.wishpost).performClick();
		assertEquals("Check your Internet Connection", getTextOfLatestToast());
		// A success of 0 when listing the user's wishes shows that the offline tap stored nothing.
		assertEquals(0, new UserFunctions().getUserAllWishes(me).getInt("success"));

		// Back online, the same button posts the wish
		ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
		// Reports a connected Wi-Fi network, so the next tap on the same screen passes the
		// connectivity check without a rebuild.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		screen.findViewById(R.id.wishpost).performClick();
		assertEquals(WishDetail.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void aNewScreenStartsWithoutTheLastOnesPictures() throws Exception {
		attach(0, Color.RED);
		// Leaving the screen does not reset the static picture state by itself, yet the new screen
		// must start without the red picture.
		screen.onBackPressed();
		screen = Robolectric.buildActivity(AddWish.class, new Intent(context(), AddWish.class).putExtra("from", "addwish"))
				.setup().get();
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("Fly a kite");
		screen.findViewById(R.id.wishpost).performClick();
		String wish = nextStarted(screen).getStringExtra("wish_id");
		// The posted wish reports image_count 0, so the earlier screen's picture was not carried
		// into this post.
		assertEquals(0, new UserFunctions().NotificationWishdata(wish, "0").getJSONArray("user_wish").getJSONObject(0).getInt("image_count"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's BitmapFactory: no path gives null, as on a device
	public void galleryItemWithoutAFilePathIsNotAttached() throws Exception {
		// Gallery item 0 has no file path, so nothing is attached, and the camera picture that
		// follows must land in the first slot.
		attach(1, 0);
		attach(0, Color.RED);
		assertTrue(hasColor(shown(screen, R.id.add_1stImage), Color.RED));
	}

	@Test
	public void failedPostsTakeTheSpinnerAwayAndSaySo() throws Exception {
		String refused = wished(me, "Swim", "Pune");
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("Run a marathon");
		// An empty JSON reply to wish_upload counts as a failure: the progress dialog must be gone
		// and the error toast shown.
		serverAnswers("wish_upload", 200, "{}");
		screen.findViewById(R.id.wishpost).performClick();
		waitUntil("the failure", () -> "Connection Error..".equals(getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With a picture: the wish post is refused after the picture went up
		ShadowToast.reset();
		screen = Robolectric.buildActivity(AddWish.class, new Intent(context(), AddWish.class).putExtra("from", "addwish"))
				.setup().get();
		attach(0, Color.RED);
		((EditText) screen.findViewById(R.id.add_wish_data)).setText("Run a marathon");
		// The reply has success 0 and an existing wish's id. With a picture attached, the upload
		// step runs first, so every dialog shown along the way must end up closed.
		serverAnswers("wish_upload", 200, "{\"success\":0,\"Id\":\"" + refused + "\"}");
		screen.findViewById(R.id.wishpost).performClick();
		waitUntil("the failure", () -> "Connection Error..".equals(getTextOfLatestToast()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		backend.BackendStub.start();
	}
}
