/*
 * Tests how a new user gets in: the exit prompt on the first screen, e-mail registration and
 * sign-in, refused input, location settings, Facebook sign-in with picture upload, contact
 * invitations, and the guide on the home screen. signInScreen always opens RegisterLoginSame as a
 * user does, through FirstScreen and Skip. The DeviceGeocoder shadow, enabled by @Config, answers
 * the app's own Geocoder with addresses that deviceAt queues. The PhoneContacts provider stands in
 * for the device's contacts. Results are checked through Preferences, direct UserFunctions calls,
 * BackendStub.invitations, and the activities and services that were started.
 */
package com.calrelix.deathwish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrelix.deathwish.facebook.MainActivity;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.service.ProfilePicUploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A new user's way in: intro, e-mail and Facebook sign-in, location, picture upload, invitations, guide. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.DeviceGeocoder.class)
public class SignInTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		// addresses is static, so it is emptied before each test to stop an earlier test's address
		// from leaking in.
		DeviceGeocoder.addresses = new ArrayList<>();
	}

	@Test
	public void keyPressAsksBeforeLeaving() {
		TestSupport.installedApp();
		FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();
		// The menu key brings up the same exit prompt as back.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit the application?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Confirm"
		// Idling the main looper runs the click's handler before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// Leaving the app sends the user to the home screen through a CATEGORY_HOME intent, as
		// well as finishing the activity.
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void backKeyAsksAndStays() {
		TestSupport.installedApp();
		FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full back press, key down then up, only shows the prompt and keeps the screen open.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void signInScreenOpenedOfflineWorksOnceOnline() throws Exception {
		String id = TestSupport.registered("Bela", "bela@mail.example", "Goa", "India");
		TestSupport.networkOff();
		RegisterLoginSame screen = signInScreen();
		shadowOf(TestSupport.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(screen.findViewById(R.id.register_button).hasOnClickListeners());
		((EditText) screen.findViewById(R.id.user_email_login)).setText("bela@mail.example");
		screen.findViewById(R.id.login_button_login).performClick();

		assertEquals(InviteEmail.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
		// The sign-in stores the registered profile id in Preferences.
		assertEquals(id, new Preferences(screen).getProfileId());
	}

	@Test
	public void serverCheckGivesUpOnASilentServer() throws Exception {
		// Port 0 gets a free port. The socket accepts connections but never replies, so the check
		// has to time out on its own and return false. If it hangs longer than 30 s, get throws
		// and the test fails.
		try (ServerSocket silent = new ServerSocket(0)) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/app/index1.php";
			FutureTask<Boolean> check = new FutureTask<>(() -> CheckServerConnection.checkServerConnection(url));
			new Thread(check).start();
			assertFalse(check.get(30, TimeUnit.SECONDS));
		}
	}

	@Test
	public void registerByEmailSendsLocationAndOpensInvite() throws Exception {
		// Set before the screen opens, so the fix and the address are ready when registration
		// reads them.
		deviceAt(18.52, 73.85, "Pune", "India");
		RegisterLoginSame screen = signInScreen();
		screen.findViewById(R.id.registersame).performClick();
		((EditText) screen.findViewById(R.id.user_name)).setText("Asha Rao");
		((EditText) screen.findViewById(R.id.user_email)).setText("asha@mail.example");
		screen.findViewById(R.id.register_button).performClick();

		assertEquals(InviteEmail.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
		// Reads the stored account straight from the backend to learn the profile id the server
		// gave it.
		JSONObject stored = new UserFunctions().loginUser("asha@mail.example", null, "1");
		Preferences preferences = new Preferences(screen);
		assertEquals(stored.getString("profile_id"), preferences.getProfileId());
		assertEquals("Asha Rao", preferences.getUserName());
		assertEquals("asha@mail.example", preferences.getUserEmail());
		assertEquals("Pune", preferences.getCity()); // from the geocoder, sent, and read back from the reply
		assertEquals("India", preferences.getCountry());
		// Coordinates are stored as strings, such as "18.52".
		assertEquals("18.52", preferences.getLAT());
		assertEquals("73.85", preferences.getLONG());
	}

	@Test
	public void registrationFieldErrorsSendNothing() throws Exception {
		RegisterLoginSame screen = signInScreen();
		screen.findViewById(R.id.registersame).performClick();
		EditText name = screen.findViewById(R.id.user_name);
		EditText email = screen.findViewById(R.id.user_email);
		View register = screen.findViewById(R.id.register_button);

		email.setText("asha@mail.example");
		register.performClick(); // an empty name also fails the length rule, whose message stays
		// The messages are compared character for character with the app's text, including its
		// spacing and spelling.
		assertEquals("Name Must not  less 3 Charecter", name.getError().toString());
		name.setText("Asha");
		email.setText("asha.mail.example");
		register.performClick();
		assertEquals("Enter Correct Email Id", email.getError().toString());
		email.setText("");
		register.performClick();
		// An empty e-mail gets the required-field error rather than the format error.
		assertEquals("This Field is Required", email.getError().toString());

		assertNull(shadowOf(screen).getNextStartedActivity());
		// A success of "0" shows that no account was stored for that address.
		assertEquals("0", new UserFunctions().loginUser("asha@mail.example", null, "1").getString("success"));
	}

	@Test
	public void signInByEmailOpensInvite() throws Exception {
		String id = TestSupport.registered("Bela", "bela@mail.example", "Goa", "India");
		RegisterLoginSame screen = signInScreen();
		((EditText) screen.findViewById(R.id.user_email_login)).setText("bela@mail.example");
		screen.findViewById(R.id.login_button_login).performClick();

		assertEquals(InviteEmail.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
		Preferences preferences = new Preferences(screen);
		assertEquals(id, preferences.getProfileId());
		assertEquals("Bela", preferences.getUserName());
		assertEquals("Goa", preferences.getCity());
	}

	@Test
	public void signInRefusesEmptyAndUnknownEmail() {
		RegisterLoginSame screen = signInScreen();
		EditText email = screen.findViewById(R.id.user_email_login);
		View login = screen.findViewById(R.id.login_button_login);
		login.performClick();
		assertEquals("This Field is Required", email.getError().toString());

		email.setText("nobody@mail.example");
		login.performClick();
		// An unknown address is refused only after the server replies, by a toast, so the test
		// polls for it.
		TestSupport.waitUntil("the refusal", () -> "Enter Correct Email Id".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A refused sign-in stores no profile id.
		assertNull(new Preferences(screen).getProfileId());
	}

	@Test
	public void noLocationOffersLocationSettings() {
		LocationManager locations = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		// With location off, the screen asks about it as soon as it opens.
		shadowOf(locations).setLocationEnabled(false);
		RegisterLoginSame screen = signInScreen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location is not enabled. Do you want to go to the settings menu?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's BitmapFactory: no picture to read gives null, as on a device
	public void facebookSignInRegistersAndStartsPictureUpload() throws Exception {
		// The Google account on the device supplies the e-mail, and the user name is the part
		// before "@", here "ravi.k".
		shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account("ravi.k@mail.example", "com.google"));
		RegisterLoginSame screen = signInScreen();
		screen.findViewById(R.id.authButtonlogin).performClick();
		// The Facebook button starts MainActivity, and the test builds it from exactly that
		// intent.
		MainActivity facebook = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

		assertEquals(InviteEmail.class.getName(), TestSupport.nextStarted(facebook).getComponent().getClassName());
		JSONObject stored = new UserFunctions().loginUser("ravi.k@mail.example", null, "1");
		Preferences preferences = new Preferences(facebook);
		assertEquals(stored.getString("profile_id"), preferences.getProfileId());
		assertEquals("ravi.k", preferences.getUserName());
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(i -> i.getComponent().getClassName().equals(ProfilePicUploadService.class.getName())).findFirst().get();
		assertEquals(preferences.getProfileId(), upload.getStringExtra("profileId"));
		assertTrue(upload.getStringExtra("imageName").matches("\\d+\\.jpg"));
	}

	@Test
	public void pictureUploadServiceSendsTheSavedPicture() throws Exception {
		String id = TestSupport.registered("Ravi", "ravi@mail.example", "Goa", "India");
		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 7, 0, 13, 10, 42, (byte) 0xFF, (byte) 0xD9 };
		// The test expects the upload service to read the picture from DeathWish/image.jpg under
		// external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "DeathWish/image.jpg");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), picture);

		Robolectric.buildService(ProfilePicUploadService.class, new Intent(TestSupport.context(), ProfilePicUploadService.class)
				.putExtra("profileId", id).putExtra("imageName", System.currentTimeMillis() + ".jpg")).create().startCommand(0, 1);
		// The avatar is served as <profileId>.png under defaultURL and must match the saved bytes
		// exactly. fetch returns null until it exists, so the poll keeps going.
		TestSupport.waitUntil("the avatar", () -> Arrays.equals(picture, fetch(AllUrls.defaultURL + "/" + id + ".png")));
	}

	@Test
	public void invitePickedContactsThenGuideThenHome() throws Exception {
		// Set before the provider is registered, since every query answers with these addresses.
		PhoneContacts.emails = new String[] { "ana@mail.example", "ben@mail.example", "cy@mail.example" };
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		TestSupport.signedIn(TestSupport.registered("Asha", "asha@mail.example", "Pune", "India"), "Asha", "asha@mail.example");
		InviteEmail invite = Robolectric.buildActivity(InviteEmail.class,
				new Intent(TestSupport.context(), InviteEmail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		ListView list = invite.findViewById(R.id.inviteemaillist);
		assertEquals(3, list.getCount());
		invite.findViewById(R.id.invitesend).performClick(); // nothing picked: nothing sent
		assertEquals("Select at least one e-mail address", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(invite).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Rows 0 and 2 pick ana and cy, which are sent in list order.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		invite.findViewById(R.id.invitesend).performClick();

		Intent guide = TestSupport.nextStarted(invite);
		assertEquals(GuidePage.class.getName(), guide.getComponent().getClassName());
		// Each invitation is recorded as the sender's name followed by the address.
		List<String[]> sent = BackendStub.invitations();
		assertArrayEquals(new String[] { "Asha", "ana@mail.example" }, sent.get(0));
		assertArrayEquals(new String[] { "Asha", "cy@mail.example" }, sent.get(1));

		GuidePage guidePage = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
		guidePage.findViewById(R.id.guidepage).performClick();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(guidePage).getNextStartedActivity()).setup().get();
		View guideImage = home.findViewById(R.id.guideImage);
		TestSupport.waitUntil("the guide", () -> guideImage.getVisibility() == View.VISIBLE);
		// A touch on the guide image hides it.
		guideImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, guideImage.getVisibility());
		home.findViewById(R.id.recent).performClick(); // reloading the list keeps the guide away
		View progress = home.findViewById(R.id.progressbar);
		// The progress bar going back to GONE marks the end of the reload.
		TestSupport.waitUntil("the reload", () -> progress.getVisibility() == View.GONE);
		assertEquals(View.GONE, guideImage.getVisibility());
	}

	/** Opens the sign-in screen as a new user does: FirstScreen, then Skip. */
	private static RegisterLoginSame signInScreen() {
		TestSupport.installedApp();
		FirstScreen first = Robolectric.buildActivity(FirstScreen.class).setup().get();
		first.findViewById(R.id.skipintro).performClick();
		// RegisterLoginSame is built from the intent FirstScreen started, as a real Skip would
		// launch it.
		return Robolectric.buildActivity(RegisterLoginSame.class, shadowOf(first).getNextStartedActivity()).setup().get();
	}

	/** A device that knows where it is: GPS on with a fix, and the geocoder's address for it. */
	private static void deviceAt(double latitude, double longitude, String city, String country) {
		LocationManager locations = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		address.setCountryName(country);
		// Queued for DeviceGeocoder, which hands it to any location lookup.
		DeviceGeocoder.addresses.add(address);
	}

	private static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			// Any failure, including a missing file on the server, gives null so callers can keep
			// polling.
			return null;
		}
	}

	/** The device's geocoder (ShadowGeocoder answers only Geocoders the test itself makes). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Returns a copy of the queued addresses whatever the coordinates or the max, so the
			// app never changes the shared list.
			return new ArrayList<>(addresses);
		}
	}

	/** The phone's contacts: the e-mail rows a device's contacts provider holds. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static so the test can set the rows before Robolectric creates the provider.
		 */
		static String[] emails = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor has one column, the e-mail data column, and the query ignores the uri,
			// projection, selection and sort order.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA });
			for (String email : emails) {
				cursor.addRow(new Object[] { email });
			}
			return cursor;
		}

		/**
		 * onCreate returns true so the provider counts as loaded, and the write methods change
		 * nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
