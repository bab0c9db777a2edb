/*
 * Lists the signed-in user's chat partners and opens a private conversation when a row is tapped,
 * alongside the bottom tab bar and the user's own profile header. onCreate reads the profile from
 * Preferences, then after the network and server checks starts AllChatListTask and loads the
 * user's own picture. The task fetches the chats for the stored profile id in the background,
 * fills the static chatlistdata, and records the success value in res and the server check in
 * serverAnswers. onPostExecute then inflates one colored row per entry into mlistviewlayout, and
 * onClick routes the tab buttons to other activities.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.ChatListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.ImageLoader1;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends Activity implements View.OnClickListener {

	JSONObject json;
	private static String KEY_SUCCESS = "success";
	Preferences mPreferences;
	ProgressBar spinner;
	JSONArray json_chatlist;
	/**
	 * Static and public. onCreate replaces it with an empty Vector, the background task appends to
	 * it, and onPostExecute reads it; the shown code starts one task per onCreate.
	 */
	public static Vector<ChatListData> chatlistdata;
	LinearLayout mlistviewlayout;
	ImageLoader1 imageloader1;
	CheckNetworkConnection networkConnection;
	/**
	 * Holds the raw "success" value from the fetch. It stays non-null only when it parsed as an
	 * integer in doInBackground, because a failed parse resets it to null, so onPostExecute can
	 * parse it again without a catch.
	 */
	public String res;
	/* Bottom Tabhost initialization */
	// bottom tab variable
	private ImageButton home, notification, profile, addwish, more;
	TextView location, ownname, back;
	ImageView ownimage;
	UserImageLoader userImageLoader;
	LinearLayout morebacklayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.messagelist);
		Apsalar.event("Chat_List page");
		mlistviewlayout = (LinearLayout) findViewById(R.id.messagelist);

		mPreferences = new Preferences(getApplicationContext());
		chatlistdata = new Vector<ChatListData>();
		spinner = (ProgressBar) findViewById(R.id.spinner);
		imageloader1 = new ImageLoader1(getApplicationContext());
		userImageLoader = new UserImageLoader(getApplicationContext());
		networkConnection = new CheckNetworkConnection(getApplicationContext());

		/* Bottom Tabhost initialization */
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		ownimage = (ImageView) findViewById(R.id.ownpic);
		ownname = (TextView) findViewById(R.id.ownname);
		location = (TextView) findViewById(R.id.ownlocation);
		notification = (ImageButton) findViewById(R.id.notification);
		morebacklayout = (LinearLayout) findViewById(R.id.morebacklayout);
		more = (ImageButton) findViewById(R.id.more);
		back=(TextView)findViewById(R.id.moreback);
		Typeface face=Typeface.createFromAsset(getAssets(), "CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		// This screen belongs to the notification tab, so that button starts in its pressed
		// drawable. onClick resets it before moving to another tab.
		notification
				.setBackgroundResource(R.drawable.notification_press);
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		more.setOnClickListener(this);
		morebacklayout.setOnClickListener(this);

		ownname.setText(mPreferences.getUserName());
		location.setText(mPreferences.getCity() + " "
				+ mPreferences.getCountry());
		ownimage.setOnClickListener(this);
		/* Bottom Tabhost initialization end */

		if (networkConnection.haveNetworkConnection()) {

			// The server check runs off the main thread; the loads start back on it.
			CheckServerConnection.whenServerAnswers(ChatList.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					new AllChatListTask().execute();
					// The own picture is requested as defaultURL + "/" + profile id + ".png", so
					// profile id "7" gives defaultURL + "/7.png". Row pictures further down use no
					// slash.
					userImageLoader.DisplayImage(AllUrls.defaultURL
							+ "/"+mPreferences.getProfileId()+".png", ownimage);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "No Connection", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Fields are read in order, and the first missing key leaves that field and every later one
	 * null. message_time comes from the "update_time" key.
	 */
	private ChatListData convertChatListData(JSONObject mJsonObject) {

		String user_name = null;
		String profile_id = null;
		String message = null;
		String message_time = null;

		try {
			user_name = mJsonObject.getString("user_name");
			profile_id = mJsonObject.getString("profile_id");
			message = mJsonObject.getString("message");
			message_time = mJsonObject.getString("update_time");

		} catch (Exception e) {

		}
		return new ChatListData(user_name, profile_id, message, message_time);
	}

	class AllChatListTask extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		/**
		 * Set in doInBackground so that onPostExecute can branch on the server check without
		 * network work on the main thread.
		 */
		boolean serverAnswers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserFunctions mFunctions = new UserFunctions();

			json = mFunctions.getAllChatUsers(mPreferences.getProfileId());

			try {
				// getString throws when "success" is absent, and the outer catch swallows that, so
				// res stays null.
				if (json.getString(KEY_SUCCESS) != null) {
					res = json.getString(KEY_SUCCESS);
					// Only the value 1 counts as success. A non-numeric value throws
					// NumberFormatException, which the outer catch absorbs and clears res.
					if (Integer.parseInt(res) == 1) {
						try {

							// A missing "chat_data" array is caught here, which leaves res at "1"
							// and the list empty, so onPostExecute draws no rows and shows no
							// toast.
							json_chatlist = json.getJSONArray("chat_data");
							System.out.println("json_chatlist " + json_chatlist);
							for (int i = 0; i < json_chatlist.length(); i++) {

								chatlistdata.add(convertChatListData(json_chatlist
										.getJSONObject(i)));

							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					} else {
						Toast.makeText(getApplicationContext(),
								"No wishes Added Yet", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				res = null;
			}
			// The server is checked again here, off the main thread, for onPostExecute.
			serverAnswers = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			spinner.setVisibility(View.GONE);
			if (networkConnection.haveNetworkConnection()) {
				if (serverAnswers) {

					// Any value other than 1, or a null res after a failed fetch, falls through to
					// the "No Chat Yet" toast.
					if (res != null && Integer.parseInt(res) == 1) {

						for (int i = 0; i < chatlistdata.size(); i++) {

							LayoutInflater inflater = (LayoutInflater) getApplicationContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View mView = inflater.inflate(R.layout.chatrow,
									null);
							LinearLayout mlinear = (LinearLayout) mView
									.findViewById(R.id.chatrowid);
							ImageView otheruser = (ImageView) mView
									.findViewById(R.id.otheruser1);
							TextView name = (TextView) mView
									.findViewById(R.id.chatusername);
							TextView message = (TextView) mView
									.findViewById(R.id.message);
							TextView messagetime = (TextView) mView
									.findViewById(R.id.messagetime);
							
							Typeface face=Typeface.createFromAsset(getAssets(), "KozGoPro-Regular.otf");
							name.setTypeface(face);

							// Row backgrounds cycle through four colors by index. Rows 0, 4 and 8
							// take the first color, and row 5 gives 5 % 4 = 1 and takes the
							// second.
							if (i % 4 == 0) {
								mlinear.setBackgroundColor(Color.rgb(193, 57, 45));
							}
							else if (i % 4 == 1) {
								mlinear.setBackgroundColor(Color.rgb(53, 152, 220));
							}
							else if (i % 4 == 2) {
								mlinear.setBackgroundColor(Color.rgb(25, 189, 155));
							}
							else if (i % 4 == 3) {
								mlinear.setBackgroundColor(Color.rgb(243, 155, 19));
							}

							name.setText(chatlistdata.get(i).getUser_name());
							message.setText(chatlistdata.get(i).getMessage());

							
							String timemsg = chatlistdata.get(i).getMessage_time();
							
							// The server sends "yyyy-MM-dd HH:mm:ss". It is shown as month, day
							// and 12-hour time without the year, so 17:08 appears as "5:08 PM".
							// Any other time is shown as it came.
							SimpleDateFormat uglyFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = null;
							try {
								// A null time or one in any other layout makes parse throw, so
								// date stays null and the raw text is shown.
								date = uglyFormatter.parse(timemsg);
							} catch (Exception e) {

								e.printStackTrace();
							}
							// Both formatters use the device's default locale, so month names and
							// the AM/PM marker follow it.
							SimpleDateFormat prettyFormatter = new SimpleDateFormat("MMM d, h:mm aa");
							String createTime = date == null ? timemsg : prettyFormatter.format(date);
							messagetime.setText(createTime);
							System.out.println("prof "+chatlistdata.get(i).getProfile_id()+ " "+timemsg + " "+ createTime);

							// Row pictures append ".png" directly after the profile id, so id "7"
							// gives defaultURL + "7.png".
							imageloader1.DisplayImage(AllUrls.defaultURL
									+ chatlistdata.get(i).getProfile_id()
									+ ".png", otheruser);

							// The anonymous listener needs a final copy of the index, and it uses
							// that copy to pick the same entry from chatlistdata when the row is
							// tapped.
							final int poitionclick = i;

							mlinear.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(ChatList.this,
											PrivateMessages.class);

									intent.putExtra("name",
											chatlistdata.get(poitionclick)
													.getUser_name());
									intent.putExtra(
											"wish_profile_id",
											chatlistdata.get(poitionclick)
													.getProfile_id());
									intent.putExtra(
											"helped_user_id",
											mPreferences
													.getProfileId());

									// If a PrivateMessages activity is already in the task, the
									// activities above it are closed instead of another copy being
									// stacked on top of them.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});

							mlistviewlayout.addView(mView);

						}
					} else {
						Toast.makeText(getApplicationContext(),
								"No Chat Yet", Toast.LENGTH_LONG).show();
					}

				}
			} else {
				spinner.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {

		// The home, profile and more buttons swap the notification drawable back and mark the
		// chosen tab as pressed before launching it. Every launch here uses CLEAR_TOP.
		switch (v.getId()) {
		case R.id.morebacklayout:
			finish();
			break;
		case R.id.home:
			notification.setBackgroundResource(R.drawable.notification);
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(ChatList.this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case R.id.profile:
			notification.setBackgroundResource(R.drawable.notification);
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(ChatList.this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);

			break;

		case R.id.addwish:
			Intent addWishIntent = new Intent(ChatList.this, AddWish.class);
			addWishIntent.putExtra("from", "addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			break;

		case R.id.more:
			notification.setBackgroundResource(R.drawable.notification);
			more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(ChatList.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);

			break;
		// The own picture opens the same ProfileActivity as the profile tab but leaves the tab
		// drawables unchanged.
		case R.id.ownpic:
			Intent profilePicIntent = new Intent(ChatList.this, ProfileActivity.class);
			profilePicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profilePicIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and only finishes the activity. Other keys return false
		// without calling the Activity default, so they are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return false;
	}

}
