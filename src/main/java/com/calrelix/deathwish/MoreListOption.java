/*
 * Lets the user invite one friend by email, or open a separate screen for inviting from an address
 * list. A click on the invite button checks the typed address and the network, then starts
 * InviteSingleFriendTask. The task shows a blocking progress dialog, sends the address and the
 * stored user name to a fixed invite endpoint, and clears the field once the JSON reply reports
 * success. Tab buttons start other screens without finishing this one, so it stays on the back
 * stack.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.UserImageLoader;

import org.json.JSONObject;

public class MoreListOption extends Activity implements OnClickListener {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it refers to a live dialog only
	 * while a task is running.
	 */
	private ProgressDialog mProgressDialog;
	private ImageButton home, notification, more, profile, addwish;
	ImageButton inviteonly;
	ImageButton inviteaddress;
	LinearLayout morebacklayout;
	CheckNetworkConnection networkConnection;
	TextView back;
	EditText inviteemail;
	/**
	 * Holds the text that passed validation at click time; the background task reads the field
	 * again when it runs.
	 */
	String inviteEmailAddress;
	Preferences mPreferences;
	UserImageLoader userImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.morelistoption);
		// Records an analytics event each time the screen is created.
		Apsalar.event("More_invite page");
		userImageLoader = new UserImageLoader(getApplicationContext());
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		mPreferences = new Preferences(getApplicationContext());
		inviteonly = (ImageButton) findViewById(R.id.inviteonly);
		inviteemail = (EditText) findViewById(R.id.add_email);
		inviteaddress = (ImageButton) findViewById(R.id.inviteaddress);

		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		morebacklayout = (LinearLayout) findViewById(R.id.morebacklayout);
		back = (TextView) findViewById(R.id.moreback);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		more.setOnClickListener(this);
		inviteonly.setOnClickListener(this);
		inviteaddress.setOnClickListener(this);
		notification.setOnClickListener(this);
		morebacklayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Unlike MoreList, none of these navigation cases finish this screen, so back returns
		// here.
		switch (v.getId()) {
		case R.id.morebacklayout:
			finish();
			break;
		case R.id.home:
			more.setBackgroundResource(R.drawable.more);
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;
		case R.id.profile:
			more.setBackgroundResource(R.drawable.more);
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			break;

		case R.id.addwish:
			Intent addWishIntent = new Intent(this, AddWish.class);
			addWishIntent.putExtra("from", "addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			break;

		case R.id.notification:
			profile.setBackgroundResource(R.drawable.profile);
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;

		case R.id.more:
			more.setBackgroundResource(R.drawable.more_press);
			// Reopens MoreList in menu mode, because any value other than "share" selects the
			// menu.
			Intent moreIntent = new Intent(this, MoreList.class);
			moreIntent.putExtra("from", "more");
			// If a MoreList is already below this screen in the task, CLEAR_TOP closes everything
			// above it, including this screen.
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;
		case R.id.morepic:
			Intent profilePicIntent = new Intent(this, ProfileActivity.class);
			profilePicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profilePicIntent);
			break;

		case R.id.inviteonly:
			// Checks run in order: an empty field gets the required error, and text without '@'
			// gets the invalid error. Example: "a@b" passes both, then the network is checked, and
			// only then is the task started. A failing check shows its message and sends nothing.
			inviteEmailAddress = inviteemail.getText().toString();
			if (TextUtils.isEmpty(inviteEmailAddress)) {
				inviteemail.setError(getString(R.string.error_field_required));
			} else if (!inviteEmailAddress.contains("@")) {
				inviteemail.setError(getString(R.string.error_invalid_email));
			} else if (!networkConnection.haveNetworkConnection()) {
				Toast.makeText(getApplicationContext(),
						"Check your Internet Connection", Toast.LENGTH_LONG).show();
			} else {
				// An AsyncTask instance can run only once, so each click builds a new one.
				new InviteSingleFriendTask().execute();
			}

			break;
		case R.id.inviteaddress:
			Intent inviteEmailIntent = new Intent(this, InviteEmail.class);
			// Tells InviteEmail which screen opened it.
			inviteEmailIntent.putExtra("from", "moreOptions");
			startActivity(inviteEmailIntent);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes first, then lets the default back handling run.
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed on key down by finishing, and other keys return false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		return result;

	}

	/**
	 * Sends the invite off the UI thread, using the field text and the stored user name as the
	 * sender, and passes the server's reply on.
	 */
	private class InviteSingleFriendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; the endpoint is fixed, and the raw reply string is handed
			// to onPostExecute.
			String invite_url = "http://appsite.example/app/iPhone/invite_email.php";
			if (inviteemail.getText().toString() != null) {
				return UserFunctions.invite(invite_url, inviteemail.getText()
						.toString(), mPreferences.getUserName());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable, indeterminate dialog blocks the screen until the reply arrives.
			mProgressDialog = new ProgressDialog(MoreListOption.this);
			mProgressDialog.setMessage("Please wait....");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the reply is parsed, so it closes whether or not parsing succeeds.
			mProgressDialog.dismiss();
			// Only a reply with success 1 counts as sent. Any other reply, or none, leaves the
			// address in the field to try again.
			try {
				// Example: {"success":"1"} gives "1", which parses to 1, so the field is cleared
				// and a toast is shown. {"success":0} gives "0" and changes nothing, and a null or
				// non-JSON reply throws and is only printed.
				if (Integer.parseInt(new JSONObject(result).getString("success")) == 1) {
					inviteemail.setText("");
					Toast.makeText(getApplicationContext(), "Send Successfully",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
