/*
 * Robolectric tests for the More menu, its share mode, the invite screens and the contact and text
 * pages. Each screen is built through start(), which installs the app first. Each test then checks
 * either the views or the intent a click launched, read through click() and opened(). Invite tests
 * run against the backend, whose BackendStub records each invitation sent. The Contacts provider
 * gives InviteEmail three addresses, and networkOff() makes the connectivity checks report no
 * connection.
 */
package com.calrelix.deathwish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.HttpProfilePicUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Installs the app before each build, because every test here starts its screen only
		// through this method.
		TestSupport.installedApp();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static MoreList moreList(String from, String wish) {
		// The "from" extra picks the mode: "more" shows the menu list and "share" shows the share
		// buttons for the given wish.
		return start(MoreList.class, new Intent(TestSupport.context(), MoreList.class).putExtra("from", from).putExtra("wish", wish));
	}

	/** Clicks the view and returns the intent of the screen it opened. */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Gives null if the click launched nothing, so callers that read the intent then throw.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static double luma(int color) {
		// Weighted brightness from 0 to 255: white gives 255, black gives 0, pure red about 76.
		return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
	}

	private static String opened(Activity screen, int id) {
		return click(screen, id).getComponent().getClassName();
	}

	/** Wifi and mobile are there but not connected, as in flight mode. */
	private static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Each network exists and is available (true) but is disconnected, as in flight mode.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// With no active network, checks that ask for the active network also see none.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void moreMenuShowsUserAndOpensScreens() throws Exception {
		TestSupport.freshBackend();
		String id = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		File picture = File.createTempFile("profile", ".jpg");
		// A 7 by 3 picture, so a width of 7 later proves the uploaded picture is shown.
		ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		new HttpProfilePicUpload(AllUrls.profilePicUploadURL, id).Send_Now(new FileInputStream(picture), "1.jpg");
		TestSupport.signedIn(id, "Asha", "asha@mail.example");

		// Opened first after a restart, as after a process death: the main thread may not use the network
		MoreList[] opened = new MoreList[1];
		TestSupport.mainThreadWithoutNetwork(() -> opened[0] = moreList("more", null));
		MoreList more = opened[0];
		assertEquals("Asha", ((TextView) more.findViewById(R.id.morename)).getText().toString());
		assertEquals("asha@mail.example", ((TextView) more.findViewById(R.id.moreemail)).getText().toString());
		ImageView pic = more.findViewById(R.id.morepic);
		TestSupport.waitUntil("the profile picture", () -> pic.getDrawable() != null);
		assertEquals(7, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, more.findViewById(R.id.sharelayout).getVisibility());
		// The More tab shows its pressed background while this menu is open.
		assertEquals(R.drawable.more_press, TestSupport.backgroundRes(more.findViewById(R.id.more)));

		assertEquals(MoreListOption.class.getName(), opened(more, R.id.invite));
		assertEquals(AboutUs.class.getName(), opened(more, R.id.aboutus));
		assertEquals(PrivacyPolicy.class.getName(), opened(more, R.id.privacypolicy));
		assertEquals(ContactUsActivity.class.getName(), opened(more, R.id.contactus));
		// Add wish opens with from set to "addwish".
		assertEquals("addwish", click(more, R.id.addwish).getStringExtra("from"));
		assertEquals(HomePageActivity.class.getName(), opened(more, R.id.home));
		assertEquals(ChatList.class.getName(), opened(more, R.id.notification));
		assertEquals(ProfileActivity.class.getName(), opened(more, R.id.profile));
		assertEquals(ProfileActivity.class.getName(), opened(more, R.id.morepic));
		// One of the navigation clicks above finishes the menu.
		assertTrue(more.isFinishing());
	}

	@Test
	public void shareSendsWishToEachApp() {
		MoreList share = moreList("share", "See the northern lights");
		assertEquals(View.VISIBLE, share.findViewById(R.id.sharelayout).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.morelistlayout).getVisibility());

		int[] buttons = { R.id.gmailshare, R.id.whatsappshare, R.id.twittershare, R.id.facebookshare };
		// Package names pair with the buttons by index.
		String[] apps = { "com.google.android.gm", "com.whatsapp", "com.twitter.android", "com.facebook.katana" };
		for (int i = 0; i < buttons.length; i++) {
			Intent chooser = click(share, buttons[i]);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(apps[i], send.getPackage());
			assertEquals("text/plain", send.getType());
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			// Facebook takes the site link only; the others carry the wish
			assertTrue(text, i == 3 ? text.equals("http://www.appsite.example") : text.startsWith("See the northern lights"));
		}
	}

	@Test
	public void inviteOneAddress() {
		TestSupport.freshBackend();
		TestSupport.signedIn("1", "Asha", "asha@mail.example");
		MoreListOption screen = start(MoreListOption.class, new Intent(TestSupport.context(), MoreListOption.class));
		EditText field = screen.findViewById(R.id.add_email);
		field.setText("ravi@mail.example");
		screen.findViewById(R.id.inviteonly).performClick();

		// The toast appears only once the server's reply is handled.
		TestSupport.waitUntil("the invitation", () -> "Send Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// On success the field is cleared for the next address.
		assertEquals("", field.getText().toString());
		List<String[]> sent = BackendStub.invitations();
		assertEquals(1, sent.size());
		// Each recorded invitation holds the sender's name and then the address.
		assertArrayEquals(new String[] { "Asha", "ravi@mail.example" }, sent.get(0));
	}

	@Test
	public void inviteRefusedByServerKeepsAddress() {
		TestSupport.freshBackend();
		// A reply with success 0 is a refusal, not a failure to connect.
		TestSupport.serverAnswers("invite_email.php", 200, "{\"success\":0}");
		MoreListOption screen = start(MoreListOption.class, new Intent(TestSupport.context(), MoreListOption.class));
		EditText field = screen.findViewById(R.id.add_email);
		field.setText("ravi@mail.example");
		screen.findViewById(R.id.inviteonly).performClick();

		// The progress dialog closing marks the reply as handled.
		TestSupport.waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		// On refusal the address stays and no toast shows.
		assertEquals("ravi@mail.example", field.getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		// From the address book too: the screen stays, to send again or skip
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The address picker opens from the same screen, so the refused state carries over.
		InviteEmail invite = start(InviteEmail.class, click(screen, R.id.inviteaddress));
		shadowOf((ListView) invite.findViewById(R.id.inviteemaillist)).clickFirstItemContainingText("ravi@mail.example");
		invite.findViewById(R.id.invitesend).performClick();
		TestSupport.waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(invite.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Restores normal answers for later tests.
		BackendStub.start();
	}

	@Test
	public void inviteRejectsBadAddressAndNoNetwork() {
		TestSupport.freshBackend();
		MoreListOption screen = start(MoreListOption.class, new Intent(TestSupport.context(), MoreListOption.class));
		EditText field = screen.findViewById(R.id.add_email);
		View send = screen.findViewById(R.id.inviteonly);

		// An empty field is flagged as required before any network check.
		send.performClick();
		assertEquals(screen.getString(R.string.error_field_required), field.getError().toString());
		// An address without an at sign is flagged as invalid.
		field.setText("ravi.mail.example");
		send.performClick();
		assertEquals(screen.getString(R.string.error_invalid_email), field.getError().toString());
		field.setText("ravi@mail.example");
		// A valid address with no network only shows a toast.
		networkOff();
		send.performClick();
		assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());

		// No progress dialog and no invitation: nothing reached the server.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(BackendStub.invitations().isEmpty());
	}

	/** The phone's contacts as a device's contacts provider gives them: e-mail rows in address order, as the app asks. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// True tells the system the provider is ready to answer.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One column, the e-mail address, which is all the picker reads.
			MatrixCursor rows = new MatrixCursor(new String[] { Email.DATA });
			for (String address : new String[] { "karan@mail.example", "meera@mail.example", "ravi@mail.example" }) {
				rows.addRow(new Object[] { address });
			}
			// Only the e-mail content URI gets rows; any other query gets null.
			return uri.equals(Email.CONTENT_URI) ? rows : null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void inviteFromAddressBook() {
		TestSupport.freshBackend();
		TestSupport.signedIn("1", "Asha", "asha@mail.example");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MoreListOption options = start(MoreListOption.class, new Intent(TestSupport.context(), MoreListOption.class));
		Intent pick = click(options, R.id.inviteaddress);
		assertEquals("moreOptions", pick.getStringExtra("from"));

		InviteEmail invite = start(InviteEmail.class, pick);
		ListView list = invite.findViewById(R.id.inviteemaillist);
		// One row for each of the three addresses.
		assertEquals(3, list.getCount());
		// The rows' text, in the theme's colour, reads on the screen's background
		int text = ((TextView) TestSupport.row(list, 0)).getCurrentTextColor();
		int screen = ((ColorDrawable) ((ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
		// A brightness gap above 128 of 255 keeps the text readable on the screen's background.
		assertTrue(Math.abs(luma(text) - luma(screen)) > 128);
		// Two addresses are picked; they are sent in list order, not in tap order.
		shadowOf(list).clickFirstItemContainingText("karan@mail.example");
		shadowOf(list).clickFirstItemContainingText("ravi@mail.example");
		invite.findViewById(R.id.invitesend).performClick();

		// The screen finishes once all invitations are answered.
		TestSupport.waitUntil("the invitations", invite::isFinishing);
		assertEquals("Send Successfully", ShadowToast.getTextOfLatestToast());
		List<String[]> sent = BackendStub.invitations();
		assertEquals(2, sent.size());
		assertArrayEquals(new String[] { "Asha", "karan@mail.example" }, sent.get(0));
		assertArrayEquals(new String[] { "Asha", "ravi@mail.example" }, sent.get(1));
		// Back to MoreListOption: nothing else is opened
		assertNull(shadowOf(invite).getNextStartedActivity());
	}

	@Test
	public void contactUsRowsOpenMailTwitterFacebook() {
		ContactUsActivity contact = start(ContactUsActivity.class, new Intent(TestSupport.context(), ContactUsActivity.class));
		ListView list = contact.findViewById(R.id.contactuslist);
		assertEquals(3, list.getCount());
		// The support address is row 0.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("support@mail.example"));

		shadowOf(list).performItemClick(0);
		// The mail row launches a chooser; the send-to intent sits inside it.
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto URI, the part after the scheme is the address itself.
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		shadowOf(list).performItemClick(1);
		assertEquals("https://twitter.com/ExampleApp", shadowOf(contact).getNextStartedActivity().getDataString());
		shadowOf(list).performItemClick(2);
		assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
	}

	@Test
	public void contactUsWithoutNetworkShowsDialog() {
		networkOff();
		ContactUsActivity contact = start(ContactUsActivity.class, new Intent(TestSupport.context(), ContactUsActivity.class));
		ListView list = contact.findViewById(R.id.contactuslist);
		for (int row = 0; row < 3; row++) {
			shadowOf(list).performItemClick(row);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Internet Connection Error", shadowOf(dialog).getTitle().toString());
			// Closing each dialog lets the next row's dialog become the latest one checked.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// With no network no row launched anything.
		assertNull(shadowOf(contact).getNextStartedActivity());
	}

	private static String pageText(Activity page) {
		// Takes the content's first child as a scroll container whose first child is the page's
		// text view.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) scroll.getChildAt(0);
		// The text must be visible on the screen, not only set.
		assertTrue(text.isShown());
		return text.getText().toString();
	}

	@Test
	public void aboutUsAndPrivacyPolicyShowTheirText() {
		assertTrue(pageText(start(AboutUs.class, new Intent(TestSupport.context(), AboutUs.class))).startsWith("About us"));
		assertTrue(pageText(start(PrivacyPolicy.class, new Intent(TestSupport.context(), PrivacyPolicy.class))).startsWith("Privacy policy"));
	}
}
