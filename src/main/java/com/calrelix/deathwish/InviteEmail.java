package com.calrelix.deathwish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.UserFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Invites friends by e-mail: lists the e-mail addresses of the phone's contacts, and sends the
 * checked ones as one invitation. After sign-in it goes on to GuidePage; opened from
 * MoreListOption ("from" = "moreOptions") it only closes.
 */
public class InviteEmail extends Activity implements OnClickListener {

	private ProgressDialog mProgressDialog;
	ListView emailList;
	Button send, skip;
	ArrayList<String> emails = new ArrayList<String>();
	String from;
	Preferences mPreferences;
	CheckNetworkConnection networkConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.inviteemail);
		mPreferences = new Preferences(getApplicationContext());
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		from = getIntent().getStringExtra("from");

		emailList = (ListView) findViewById(R.id.inviteemaillist);
		send = (Button) findViewById(R.id.invitesend);
		skip = (Button) findViewById(R.id.inviteskip);

		// Every e-mail address stored with the phone's contacts, one row each.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.DATA }, null, null,
				ContactsContract.CommonDataKinds.Email.DATA);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				emails.add(cursor.getString(0));
			}
			cursor.close();
		}
		emailList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		emailList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, emails));

		send.setOnClickListener(this);
		skip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitesend:
			ArrayList<String> checked = new ArrayList<String>();
			SparseBooleanArray positions = emailList.getCheckedItemPositions();
			for (int i = 0; i < emails.size(); i++) {
				if (positions.get(i)) {
					checked.add(emails.get(i));
				}
			}
			if (checked.isEmpty()) {
				Toast.makeText(getApplicationContext(), "Select at least one e-mail address",
						Toast.LENGTH_LONG).show();
			} else if (!networkConnection.haveNetworkConnection()) {
				Toast.makeText(getApplicationContext(), "Check your Internet Connection",
						Toast.LENGTH_LONG).show();
			} else {
				new InviteFriendsTask(checked).execute();
			}
			break;
		case R.id.inviteskip:
			goOn();
			break;
		}
	}

	/**
	 * Back to MoreListOption when opened from there, otherwise on to the guide.
	 */
	private void goOn() {
		if (!"moreOptions".equals(from)) {
			startActivity(new Intent(this, GuidePage.class));
		}
		finish();
	}

	/**
	 * Sends the checked addresses off the UI thread, with the stored user name as the sender, and
	 * passes the server's reply on.
	 */
	private class InviteFriendsTask extends AsyncTask<Void, Void, String> {

		private ArrayList<String> addresses;

		InviteFriendsTask(ArrayList<String> addresses) {
			this.addresses = addresses;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(InviteEmail.this);
			mProgressDialog.setMessage("Please wait....");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String invite_url = "http://appsite.example/app/iPhone/invite_email.php";
			return UserFunctions.inviteFriends(invite_url, addresses, mPreferences.getUserName());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only a reply with success 1 counts as sent. Any other reply, or none, keeps the
			// screen and its ticks to try again.
			try {
				if (Integer.parseInt(new JSONObject(result).getString("success")) == 1) {
					Toast.makeText(getApplicationContext(), "Send Successfully", Toast.LENGTH_LONG)
							.show();
					goOn();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
