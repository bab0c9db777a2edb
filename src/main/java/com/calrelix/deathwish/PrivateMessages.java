/*
 * Shows a one-to-one chat between the signed-in profile and another user, identified by the
 * wish_profile_id intent extra. When the screen is created, and whenever a local "chat" broadcast
 * arrives while it is resumed, InitiateChatTask replaces the static message list, fills it from
 * the server's chat_data array in the background and binds a new ListViewAdapter to it. Sending a
 * message adds a row to that same list at once and passes the text to SendMessageTask. The list,
 * the adapter and several flags are static, so every instance of this screen shares them. Going
 * back clears the list, and a Notify extra of "notify" leads to HomePageActivity; the bottom bar
 * and the partner's photo open other screens.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.adapter.ListViewAdapter;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.HandleTime;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the five bottom-bar buttons, which are routed
 * through onClick below.
 */
public class PrivateMessages extends Activity implements OnClickListener {

	private ImageButton home, profile, addwish, more, notification;
	private UserFunctions mUserFunctions;
	ListView commentList;
	/**
	 * Each row is a map with the keys message_admin, message and message_time.
	 * InitiateChatTask.onPreExecute replaces the list, and the send button appends to it.
	 */
	private static ArrayList<HashMap<String, String>> arraylist;
	EditText commentText;
	public static String comment;
	InputMethodManager imm;
	JSONObject jsonobject;
	JSONArray jsonarray;
	Preferences mPreferences;
	private static ListViewAdapter adapter;
	private String name, city, country, profilepic;
	public static String chatId = null;
	private Context _context;
	private ImageView otheruser;
	private TextView nameuser;
	SendMessageTask mSendMessageTask;
	private UserImageLoader userImageLoader;
	private LinearLayout privatebacklayout;
	private TextView back;
	String wish_user_id, helped_user_id, wish_id;
	/**
	 * Set to true in onCreate and to false on back press.
	 */
	public static boolean isCommentVisible;
	String chatlist;
	/**
	 * Holds the "chatlist" extra; only the value 1 selects the shorter set of extras read below.
	 */
	private int checkfrom = 0;
	String notify;
	private BroadcastReceiver broadcastReceiver;
	String chatidfrom;

	CheckNetworkConnection networkConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.chatprivatenew);
		Apsalar.event("Private_chat Page");

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		networkConnection = new CheckNetworkConnection(getApplicationContext());

		isCommentVisible = true;
		mUserFunctions = new UserFunctions();
		mPreferences = new Preferences(getApplicationContext());
		try{
		// A missing "chatlist" extra gives 0, which takes the else branch. A missing Notify extra
		// leaves notify null, which the back handlers depend on.
		checkfrom = getIntent().getIntExtra("chatlist", 0);
		notify=getIntent().getStringExtra("Notify");}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		// Both branches read the partner's extras and start the same load; only the else branch
		// also reads city, country and profilepic into fields.
		if(checkfrom ==1)
		{
			
			
			try {
				wish_user_id = getIntent().getStringExtra("wish_profile_id");
				helped_user_id = getIntent().getStringExtra("helped_user_id");
				wish_id = getIntent().getStringExtra("wish_id");
				name = getIntent().getStringExtra("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// execute runs onPreExecute right away on the main thread, so arraylist is already a
			// new empty list before the send button is wired. doInBackground reads only the first
			// parameter.
			new InitiateChatTask()
					.execute(new String[] { wish_user_id,
							mPreferences.getProfileId() });

		}
		else{
			
			
			try {
				wish_user_id = getIntent().getStringExtra("wish_profile_id");
				helped_user_id = getIntent().getStringExtra("helped_user_id");
				wish_id = getIntent().getStringExtra("wish_id");
				name = getIntent().getStringExtra("name");
				city = getIntent().getStringExtra("city");
				country = getIntent().getStringExtra("country");
				profilepic = getIntent().getStringExtra("profilepic");

			} catch (Exception e) {
				e.printStackTrace();
			}
			new InitiateChatTask()
					.execute(new String[] { wish_user_id,
							mPreferences.getProfileId() });
			

		}
		userImageLoader = new UserImageLoader(this);
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		more = (ImageButton) findViewById(R.id.more);
		notification = (ImageButton) findViewById(R.id.notification);
		otheruser = (ImageView) findViewById(R.id.otheruser);
		nameuser = (TextView) findViewById(R.id.nameprivate);
		home.setOnClickListener(this);
		 

		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		more.setOnClickListener(this);
		notification.setOnClickListener(this);
		back = (TextView) findViewById(R.id.privateback);
		userImageLoader = new UserImageLoader(this);
		privatebacklayout = (LinearLayout) findViewById(R.id.privatebacklayout);
		otheruser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the partner's profile, passing wish_user_id as user_id.
				Intent profileIntent = new Intent(PrivateMessages.this,
						SingleUserProfilePage.class);
				profileIntent.putExtra("from", "privatemessage");
				profileIntent.putExtra("user_id", wish_user_id);
				profileIntent.putExtra("color", "yellow");
				profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(profileIntent);

			}
		});

		privatebacklayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					// notify is null when the Notify extra was absent. The NullPointerException
					// this throws is caught, so the screen simply finishes.
					if(notify.equalsIgnoreCase("notify"))
					{
						Intent homeIntent=new Intent(PrivateMessages.this,HomePageActivity.class);
						finish();
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
				
					}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
				finish();
			}
		});
		Typeface face = Typeface.createFromAsset(getAssets(),
				"CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		commentList = (ListView) findViewById(R.id.comment_list);
		final ImageButton commentButton = (ImageButton) findViewById(R.id.comment_dialog_btn);
		commentText = (EditText) findViewById(R.id.user_comment_text);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		nameuser.setText(name);
		// The photo URL is built from the partner id; for example, id 42 gives defaultURL followed
		// by /42.png.
		userImageLoader.DisplayImage(AllUrls.defaultURL + "/" + wish_user_id + ".png", otheruser);

		commentText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);

			}
		});

		// adapter is the static field, which may still be null or belong to an earlier load.
		// InitiateChatTask.onPostExecute replaces it once the new list is filled.
		commentList.setAdapter(adapter);
		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 if (haveNetworkConnection()) {
					 synchronized (v) {
						 imm.hideSoftInputFromWindow(commentButton.getWindowToken(), 0);

						 // Text must be at least two characters long. A one-character entry leaves
						 // both the field and the list unchanged.
						 if (commentText.getText().toString() != null && commentText.getText().toString().length() > 1) {

							 Calendar c = Calendar.getInstance();
							 System.out.println("Current time => " + c.getTime());

							 // The local time is formatted in the same yyyy-MM-dd HH:mm:ss pattern
							 // and passed through HandleTime.specificTime, as the server's
							 // message_time values are in InitiateChatTask.
							 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

							 String formattedDate = df.format(c.getTime());
							 System.out.println("formattedDate"+formattedDate);

							 PrivateMessages.comment = commentText.getText().toString();
							 HashMap<String, String> map = new HashMap<String, String>();
							 // message_admin holds the sender's profile id, the same key that rows
							 // loaded from the server carry.
							 map.put("message_admin", mPreferences.getProfileId() );
							 map.put("message", commentText.getText().toString());
							 map.put("message_time",HandleTime.specificTime(formattedDate) ); 

							 // The message is shown locally before the server call runs.
							 // SendMessageTask's outcome never changes this row.
							 arraylist.add(map);

							 mSendMessageTask = new SendMessageTask();
							 // The task reads the text before the next line clears the field;
							 // swapping the two lines would send an empty string.
							 mSendMessageTask.execute(new String[] { wish_user_id, commentText.getText().toString()});
							 commentText.setText("");
							 // adapter may still be null before the first load finishes, and the
							 // catch keeps the send from failing in that case. setSelection
							 // scrolls to the newest row.
							 try {
								 adapter.notifyDataSetChanged();
								 commentList.setSelection(arraylist.size() - 1);
							 }
							 catch (Exception e) {
								 e.printStackTrace();
							 }
						 }
					 }
				 } else {
						Toast.makeText(PrivateMessages.this, "No Network Connection",
								Toast.LENGTH_LONG).show();

					}
			}
		});

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The receiver listens only between onResume and onPause, so broadcasts sent while the
		// screen is paused trigger no reload. Each register call is matched by one unregister
		// call.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("chat"));
	}
	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	// Reloads the conversation when a "chat" broadcast arrives
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			{
				
				// The new task swaps arraylist for an empty list straight away and refills it from
				// the server.
				new InitiateChatTask().execute(new String[] { wish_user_id,
						mPreferences.getProfileId() });

				// Redraws the visible rows at once; the refreshed data appears only when the
				// task's onPostExecute binds a new adapter.
				commentList.invalidateViews();

			}
		}
	};

	/**
	 * Returns true whenever the system reports any active network. It does not check that the
	 * server can be reached.
	 */
	public boolean haveNetworkConnection() {
		// checks for internet connection.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) { // connected to the internet
			return true;
		} else {
			return false; // not connected to the internet

		}
	}

	@Override
	public void onBackPressed() {
		try{
			// If notify is null, the exception is caught and the common cleanup below still runs.
			if(notify.equalsIgnoreCase("notify"))
			{
				Intent homeIntent=new Intent(PrivateMessages.this,HomePageActivity.class);
				finish();
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
		
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		// The shared static list is emptied before finishing. The catch path repeats the clear and
		// the finish, so both happen even if an earlier step throws.
		try {
			isCommentVisible = false;

			if (!arraylist.isEmpty()) {
				arraylist.clear();
			}
			PrivateMessages.this.finish();

		} catch (Exception e) {
			if (!arraylist.isEmpty()) {
				arraylist.clear();
			}
			PrivateMessages.this.finish();
		}
		super.onBackPressed();
	}

	/**
	 * Every button except addwish first shows its pressed drawable. Each target starts with
	 * FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task is brought forward and the
	 * activities above it are closed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home:

			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(PrivateMessages.this,
					HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case R.id.profile:

			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(PrivateMessages.this,
					ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			break;

		case R.id.addwish:

			Intent addWish = new Intent(PrivateMessages.this, AddWish.class);
			addWish.putExtra("from", "addwish");
			addWish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWish);
			break;

		case R.id.notification:

			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(PrivateMessages.this,
					ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);

			break;
	
		case R.id.more:
			more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(PrivateMessages.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;
		}
	}

	/************************************************************************
	 * AsyncTask Internal Class which shows the comments in the listview
	 **********************************************************************/
	

	private class InitiateChatTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the main thread when execute is called. Replacing the list drops every row,
		 * including rows added locally by the send button, before the server copy is fetched.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			arraylist = new ArrayList<HashMap<String, String>>();

		}

		@Override
		protected String doInBackground(String... params) {

			// Only the partner id comes from params; the own profile id is read from mPreferences.
			String wish_user_id = params[0];

			try {
				// A null reply, or any exception, is swallowed. arraylist then keeps whatever rows
				// were added before the failure, possibly none, and onPostExecute still binds it.
				JSONObject json = mUserFunctions.chatInitiate(
						mPreferences.getProfileId(), wish_user_id);
				try {

					if (json != null) {
						// org.json's getString throws JSONException when the success key is
						// missing, and the inner catch absorbs it.
						if (json.getString("success") != null) {
							jsonarray = json.getJSONArray("chat_data");

							// Each chat_data element becomes one row with the same three keys the
							// send button uses.
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonobject = jsonarray
										.getJSONObject(i);
								// Retrieve JSON Objects
								map.put("message_admin",
										jsonobject.getString("message_admin"));
								map.put("message",
										jsonobject.getString("message"));
								map.put("message_time",
										HandleTime.specificTime(jsonobject.getString("message_time")));
								arraylist.add(map);

							}
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("message_admin", "");
							map.put("message", "No Chat !!!");
							map.put("message_time", "--:--:--");
							arraylist.add(map);

						}
					}
				} catch (JSONException e) {
				}
			} catch (Exception e) {
			}
			// The return value is unused; the rows reach the UI through the static arraylist.
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			super.onPostExecute(args);
			
				{
					try {
						// Builds a new adapter over the list this load filled, since onPreExecute
						// replaced the list the previous adapter was given.
						adapter = new ListViewAdapter(PrivateMessages.this, arraylist);
						commentList.setAdapter(adapter);

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				
			}
		}

	}

	/*************************************************************************
	 * AsyncTask Internal Class SendMessageTask which sends the message to the
	 * server
	 *************************************************************************/
	private class SendMessageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			String wish_user_id = params[0];
			String message = params[1];

			// Runs off the main thread; the result of sendChatData is not examined, and nothing
			// reloads the list afterwards.
			mUserFunctions.sendChatData(wish_user_id,
					mPreferences.getProfileId(), message);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
