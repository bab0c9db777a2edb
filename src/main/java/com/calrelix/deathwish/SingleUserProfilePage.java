/*
 * Shows another user's profile: their picture, profile details and wish list, with like, comment,
 * share and navigation actions. onCreate reads the user id and colour from the launching intent
 * and, once the server answers, starts ProfilePicTask and NotificationProfileTask.
 * NotificationProfileTask copies the first user_detail entry into the f* fields and calls
 * addlayout, which fills the header and, after a second server check, starts AllwishesListTask.
 * That task parses wishes into usersuggetion and inflates one row per item, whose listeners look
 * items up by row index. Like and comment taps change the list and counters at once, then post to
 * the server in the background.
 */
package com.calrelix.deathwish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.NotificationProfileListData;
import com.calrelix.deathwish.model.SuggetionListData;
import com.calrelix.deathwish.model.UserOwnListData;
import com.calrelix.deathwish.model.WishCommentListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.DownloadImage;
import com.calrelix.deathwish.utils.HandleTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleUserProfilePage extends Activity implements OnClickListener {

	private TextView name,tagline,occupation,interest,location,about;
	private LinearLayout mListViewlayout;
	FrameLayout  chatlayout;

	private ImageView profilePicture;
	Bitmap resultprofilePicture;

	private LinearLayout occupationlayout,interestlayout,aboutlayout,locationlayout;

	private RelativeLayout colorview;
	private ImageButton likemain, commentmain, sharemain;
	private FrameLayout associatedlayout;
	private TextView associatedpeople;

	JSONObject json;
	private static String KEY_SUCCESS = "success";
	JSONArray json_wish;
	public String res;
	private ImageButton updateprofile,home,profile;
	ProgressBar spinner,progressBar11; 
	UserFunctions mFunctions;
	Preferences mPreferences;
	private ImageButton addwish,notification,more;
	private TextView back;
	
	private LinearLayout profilebacklayout;
	TextView likecount, commentcount;
	TextView mCommentTextView;
	int position;
	/**
	 * Static, so shared by every instance of the page; convertuserListData overwrites them while
	 * parsing each wish.
	 */
	public static String deathWish = null, deathWishId = null;
	/**
	 * Filled by NotificationProfileTask, which adds to it and returns it; onCreate creates it
	 * before the server callback can start that task.
	 */
	public Vector<NotificationProfileListData> result;
	public List<UserOwnListData> usersuggetion;
	UserOwnListData mUserData;
	SuggetionListData msugData;
	private String fname,fcity,fcountry,fabout,finterest,foccupation,fprofilepic,ftagline,fassoc_user;
	private String fuserid;
	/**
	 * Static handoff: LikeItemClick stores the tapped row here and LikeTask reads it, because
	 * LikeTask takes no parameters.
	 */
	public static int likeposition;
	LinearLayout listitemcolor;
	/**
	 * Colour name from the intent's "color" extra; addlayout turns it into the header background.
	 */
	public static String fcolor;
	private String notify;
	CheckNetworkConnection networkConnection;
	View alternateView ;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // requestWindowFeature has to run before setContentView, or Android throws; the flags
		  // then hide the status bar for this page.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.profile);
		Apsalar.event("Other_Profile Page");
		// Each page has its own list. The row listeners index into it by position, so it must keep
		// the same order as the rows added to mListViewlayout.
		usersuggetion = new ArrayList<UserOwnListData>();

		mPreferences = new Preferences(getApplicationContext());

		mFunctions = new UserFunctions();
		
		name = (TextView) findViewById(R.id.profilename);
		tagline = (TextView) findViewById(R.id.profiletagline);
		chatlayout = (FrameLayout) findViewById(R.id.chatlayout);
		associatedpeople = (TextView) findViewById(R.id.associatedpeople);
		occupation = (TextView) findViewById(R.id.profileoccupation);
		interest = (TextView) findViewById(R.id.profileinterest);
		location = (TextView) findViewById(R.id.profilelocation);
		about = (TextView) findViewById(R.id.profileabout);
		profilePicture = (ImageView) findViewById(R.id.profile_picture_single);
		mListViewlayout = (LinearLayout) findViewById(R.id.single_user_wishlist);
		updateprofile = (ImageButton) findViewById(R.id.updatebtn);
		associatedlayout = (FrameLayout) findViewById(R.id.associatedlayout);
		associatedlayout.setOnClickListener(this);
		
		networkConnection=new CheckNetworkConnection(getApplicationContext());
		updateprofile.setVisibility(View.GONE);
		chatlayout.setOnClickListener(this);
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		spinner = (ProgressBar) findViewById(R.id.profilewishlist);
		progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		alternateView = findViewById (R.id.alternateprofile);
		back= (TextView) findViewById(R.id.back);
		profilebacklayout= (LinearLayout) findViewById(R.id.profilebacklayout);
		occupationlayout=(LinearLayout) findViewById(R.id.occupationlayout);
		interestlayout=(LinearLayout) findViewById(R.id.interestlayout);
		aboutlayout=(LinearLayout) findViewById(R.id.aboutlayout);
		locationlayout=(LinearLayout) findViewById(R.id.locationlayout);
		colorview= (RelativeLayout) findViewById(R.id.colorview);
		result = new Vector<NotificationProfileListData>();
		profilebacklayout.setOnClickListener(this);
		// The back label uses a script font loaded from the app's assets; createFromAsset throws
		// if the file is absent.
		Typeface font = Typeface.createFromAsset(getAssets(),"CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(font);
		home.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		profile.setOnClickListener(this);
		interestlayout.setVisibility(View.GONE);
		occupationlayout.setVisibility(View.GONE);
		locationlayout.setVisibility(View.GONE);
		aboutlayout.setVisibility(View.GONE);
		tagline.setVisibility(View.GONE);
		// getIntExtra and getStringExtra return the default or null when an extra is missing, so
		// fcolor, fuserid and notify may be null here.
		try {
			position = getIntent().getIntExtra("position", 0);
			fcolor = getIntent().getStringExtra("color");
			fuserid = getIntent().getStringExtra("user_id");
			notify = getIntent().getStringExtra("Notify");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Offline, the alternate view replaces the content and nothing is loaded; onCreate does
		// not retry later.
		if (networkConnection.haveNetworkConnection()) 
		{
			alternateView.setVisibility(View.GONE);
			
			// The server check runs off the main thread; the tasks start back on it.
			CheckServerConnection.whenServerAnswers(SingleUserProfilePage.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					new ProfilePicTask().execute();
					new NotificationProfileTask().execute();
				}
			});
		}
		else
		{
			alternateView.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
		}

	}



	
	// Crops the bitmap to a circle
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) 
	{
		// Output has the input's size. For a 100x100 bitmap the circle is centred at (50.7, 50.7)
		// with radius 50.1, so the edge pixels are cut.
		int targetWidth = scaleBitmapImage.getWidth();   
		int targetHeight = scaleBitmapImage.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, targetWidth, targetHeight);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		canvas.drawCircle(targetWidth / 2+0.7f, (targetHeight / 2)+0.7f, (targetWidth / 2)+0.1f, paint);
		// SRC_IN keeps the source bitmap only where the circle was drawn, so everything outside it
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
		return targetBitmap;
	}

	private UserOwnListData convertuserListData(JSONObject mJsonObject) 
	{
		// The locals start as null, so any key missing from the wish object leaves that field null
		// in the returned item.
		String wish_time = null;
		String deathWishLike = null;
		String deathWishComments = null;
		// Without a "like_user_id" value nobody has liked the wish.
		String likeuserid = "";
		String is_complete=null;

		try 
		{
			// deathWish and deathWishId are static fields. If "wish" is missing, they keep the
			// previous item's values. Any field after the first missing key keeps its first value,
			// and the exception is swallowed.
			deathWish = mJsonObject.getString("wish");
			deathWishId = mJsonObject.getString("wish_id");
			deathWishLike = mJsonObject.getString("likes");
			deathWishComments = mJsonObject.getString("comments");
			wish_time = mJsonObject.getString("wish_time");
			wish_time = HandleTime.specificTime(wish_time);
			likeuserid = mJsonObject.getString("like_user_id");
			is_complete = mJsonObject.getString("is_complete");

		} catch (Exception e) {
		}

		// Always returns a new item, even when parsing stopped early, so a malformed wish still
		// becomes a row.
		return new UserOwnListData(deathWish, deathWishId, deathWishLike,deathWishComments, wish_time,likeuserid,is_complete);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.chatlayout:
			// fname is only set once NotificationProfileTask has finished, so a tap before then
			// sends a null name.
			Intent chat = new Intent(this, PrivateMessages.class);
			chat.putExtra("name", fname);
			chat.putExtra("wish_profile_id", fuserid);
			chat.putExtra("helped_user_id", mPreferences.getProfileId());
			chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(chat);
			break;


		case R.id.home:
			// The pressed drawable is set before leaving, so it stays set if this page is returned
			// to.
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case R.id.profile:
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			break;

		case R.id.addwish:
			home.setBackgroundResource(R.drawable.home);
			profile.setBackgroundResource(R.drawable.profile);
			Intent addWishIntent = new Intent(this, AddWish.class);
			addWishIntent.putExtra("from", "addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			break;

		case R.id.notification:
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;

		case R.id.more:
			more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;
			
		case R.id.associatedlayout:
			// Opens the associated-users screen for the profile being viewed, not for the current
			// user.
			Intent ass_user_profile = new Intent(this, AssociateUser.class);
			ass_user_profile.putExtra("user_id", fuserid);
			startActivity(ass_user_profile);
			break;
			
		case R.id.profilebacklayout:
            try 
            {
				// When the page was opened from a notification, it goes home first; a null notify
				// throws here, the catch logs it, and the page just finishes.
				if (notify.equalsIgnoreCase("notify")) 
				{
					Intent home = new Intent(this, HomePageActivity.class);
					finish();
					home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(home);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;


		default:
			break;
		}	
	}

	public void addlayout()
	{
	
		// Expects ftagline, fabout, foccupation, finterest, fcity and fcountry to be non-null;
		// NotificationProfileTask sets them just before calling this. A field is shown only when
		// it is non-empty and not the text "null".
		if(! ftagline.equals("null"))
		{
			if(ftagline.length()>0)
			{
				tagline.setVisibility(View.VISIBLE);
				tagline.setText(ftagline);
			}
			else
			{
				tagline.setVisibility(View.GONE);
			}
		}
		else
		{
			tagline.setVisibility(View.GONE);
		}
		if(! fabout.equals("null"))
		{
			if(fabout.length()>0)
			{
				aboutlayout.setVisibility(View.VISIBLE);
				about.setText(fabout);
			}
			else
			{
				aboutlayout.setVisibility(View.GONE);
			}
		}
		else
		{
			aboutlayout.setVisibility(View.GONE);
		}
		if(! foccupation.equals("null"))
		{
			if(foccupation.length()>0)
			{
				occupationlayout.setVisibility(View.VISIBLE);
				occupation.setText(foccupation);
			}
			else
			{
				occupationlayout.setVisibility(View.GONE);
			}
		}

		else
		{
			occupationlayout.setVisibility(View.GONE);
		}
		if(! finterest.equals("null"))
		{
			if(finterest.length()>0)
			{
				interestlayout.setVisibility(View.VISIBLE);
				
				interest.setText(finterest);
			}
			else
			{
				interestlayout.setVisibility(View.GONE);
			}
		}
		else
		{
			interestlayout.setVisibility(View.GONE);
		}
		associatedpeople.setText(fassoc_user);

		// Hidden only when both parts are "null", or neither is "null" and both are empty;
		// otherwise the two are joined with a space.
		if(fcity.equals("null") && fcountry.equals("null"))
		{
			locationlayout.setVisibility(View.GONE);
		}
		else
		{
			
			if(fcity.length()>0 || fcountry.length()>0)
			{
				location.setText(fcity+" "+fcountry);
				locationlayout.setVisibility(View.VISIBLE);
			}
			else
			{
				locationlayout.setVisibility(View.GONE);
			}
		}
	

	
		name.setText(fname);
		// A null colour gets the same background as "red"; a name outside the four listed leaves
		// the layout's own background.
		if(fcolor != null)
		{
			if(fcolor.contentEquals("red")) {
				colorview.setBackgroundColor(Color.rgb(255, 168, 0));

			}
			else if(fcolor.contentEquals("brown")) {
				colorview.setBackgroundColor(Color.rgb(253, 81, 43));

			}
			else if(fcolor.contentEquals("green")) {
				colorview.setBackgroundColor(Color.rgb(155, 89, 182));
			}
			else if(fcolor.contentEquals("yellow")) {
				colorview.setBackgroundColor(Color.rgb(46, 204, 113));

			}
		}
		else

		{
			colorview.setBackgroundColor(Color.rgb(255, 168, 0));

		}

	
			 // The wish list is loaded only after the profile details arrive, because this is the
			 // only place AllwishesListTask starts.
			 if (networkConnection.haveNetworkConnection()) 
			 {
				alternateView.setVisibility(View.GONE);
				 // The server check runs off the main thread; the wish list loads back on it.
				 CheckServerConnection.whenServerAnswers(SingleUserProfilePage.this, AllUrls.homeURL, new Runnable() {
					 @Override
					 public void run() {
					 	new AllwishesListTask().execute();
					 }
				 });
			 }
			 else
			 {
				alternateView.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			 }
	
	}



	class ProfilePicTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// The picture is fetched by user id with a .png suffix; a failed download leaves
			// resultprofilePicture null.
			resultprofilePicture = DownloadImage.downloadBitmap(
					AllUrls.defaultURL + "/"+fuserid+ ".png");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar11.setVisibility(View.GONE);
			// Only a downloaded bitmap is rounded; null is passed straight to setImageBitmap,
			// which clears the image.
			if (resultprofilePicture != null)
			{
				profilePicture.setImageBitmap(getRoundedShape(resultprofilePicture));
			}
			else
			{
				profilePicture.setImageBitmap(resultprofilePicture);
			}
		}

	}
	
	public class ShareClick implements OnClickListener {
		private int position;

		public ShareClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			try {

				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "http://www.appsite.example");
				// The shared text is the full wish of the row at this position, read when tapped.
				share.putExtra(Intent.EXTRA_TEXT, usersuggetion.get(position).getDeathwish());
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share,
						"Share DeathWish with Friends"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	public class WishItemClick implements OnClickListener {

		private int position;

		public WishItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// The wish page gets both the row index and the wish id from the item at that index.
			Intent intent = new Intent(getApplicationContext(),SingleUserWishPage.class);
			intent.putExtra("position", position);
			intent.putExtra("wish_id", usersuggetion.get(position).getWishId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	}

	public class CommentClick implements OnClickListener {


		private int position;
		private View mDataView;
		private TextView textView;

		public CommentClick(int position, View mView, TextView textView) {
			this.position = position;
			mDataView = mView;
			this.textView = textView;


		}

		@Override
		public void onClick(View v) {
			// The wish id is read when tapped, from the list item at the row's index.
			showCommentDialog(usersuggetion.get(position).getWishId(), position, mDataView);


		}

		public void showCommentDialog(final String wishId, final int position, final View mDataView) 
		{
			// Show Dialog to write a comment
			final Dialog commentDialog = new Dialog(SingleUserProfilePage.this);
			commentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(R.layout.comment_dialog);

			// This activity field is replaced each time a dialog opens, so it always points at the
			// newest dialog's text box.
			mCommentTextView = (TextView) commentDialog.findViewById(R.id.commentEditText);
			Button commentCancle = (Button) commentDialog.findViewById(R.id.commentCancle);
			Button commentDone = (Button) commentDialog.findViewById(R.id.commentDone);
			commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


			commentCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentDialog.dismiss();

				}
			});

			commentDone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Task arguments are comment text then wish id, matching params[0] and
					// params[1] in CommentPostTask. The count goes up and the dialog closes right
					// away, without waiting for the server and whatever the reply.
					new CommentPostTask().execute(
							mCommentTextView.getText().toString(), wishId);
					usersuggetion.get(position).setDeathWishComments(
							usersuggetion.get(position)
							.getDeathWishComments() + 1);

					textView.setText(usersuggetion.get(position)
							.getDeathWishComments()
							+ "");
					commentDialog.dismiss();
					// commentcount holds the count view of the last row inflated, not necessarily
					// this row's.
					commentcount.invalidate();
				}
			});

			commentDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialog_bg);
			commentDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			commentDialog.show();
		}

	}

	public class LikeItemClick implements OnClickListener 
	{

		private int position;
		private boolean isclickable = true;

		private View mDataView;

		public LikeItemClick(int position, View mView) {
			this.position = position;
			mDataView = mView;
		}

		@Override
		public void onClick(View v) {
			// Each listener allows one like: after a like, isclickable stays false for the life of
			// this row.
			if (isclickable) 
			{

				// contains is a substring check on the stored like user ids; if it matches, the
				// tap only logs and changes nothing.
				if (usersuggetion.get(position).getLikeuserid()
						.contains(mPreferences.getProfileId())) 
				{
					System.out.println("contains");
				} 
				else 
				{
					likeposition = position;
					isclickable = false;
					v.setBackgroundResource(R.drawable.like1_press);
					v.invalidate();
					// Replacing the stored ids with the current user's id makes the contains check
					// above match from now on.
					usersuggetion.get(position).setLikeuserid(mPreferences.getProfileId());
					TextView likeCountTemp = (TextView) mDataView.findViewById(R.id.likecountprofile);
					// The label shows the old count plus one before the item itself is updated on
					// the next statement.
					likeCountTemp.setText((usersuggetion.get(
							position).getDeathWishLike())
							+ 1 + "");
					usersuggetion.get(position).setDeathWishLike(
							usersuggetion.get(position)
							.getDeathWishLike() + 1);
					
					// The server call reads the row through likeposition, so it must be set before
					// this task starts.
					new LikeTask().execute();
				}
			}
		}

	}
	class LikeTask extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// likeWish runs on the background thread with the current user's id and the wish id of
			// the row stored in likeposition.
			JSONObject mjsonObject = mFunctions.likeWish(mPreferences.getProfileId(), usersuggetion.get(likeposition).getWishId());
			try {
				if (mjsonObject != null) 
				{
					// The success value is read but not used; only a reply without "success"
					// triggers the toast, and a null reply does nothing.
					mjsonObject.getInt("success");

				}
			}

			catch (JSONException e) {
				// Toasts must be shown on the main thread, so the message is posted there from the
				// background thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Like not saved...", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	class AllwishesListTask extends AsyncTask<Void, Void, Void> 
	{
		JSONObject jsonObject;
		boolean serverAnswers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			UserFunctions mFunctions = new UserFunctions();
			// A null reply makes json.getString throw; the outer catch then clears res and no rows
			// are built.
			json = mFunctions.getUserAllWishes(fuserid);
			try 
			{
				// doInBackground sets res, and onPostExecute parses it again. It stays null when the
				// reply is null or has no success value.
				if (json.getString(KEY_SUCCESS) != null) 
				{
					res = json.getString(KEY_SUCCESS);
					// A non-numeric success value throws here, and the outer catch swallows it,
					// leaving the list empty and res cleared.
					if (Integer.parseInt(res) == 1) 
					{
						try {
							json_wish = json.getJSONArray("wishes");
							for (int i = 0; i < json_wish.length(); i++)
							{
								usersuggetion.add(convertuserListData(json_wish.getJSONObject(i)));

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					} 
					else 
					{
						Toast.makeText(getApplicationContext(),
								"No wishes Added Yet", Toast.LENGTH_SHORT).show();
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
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			spinner.setVisibility(View.INVISIBLE);
			// Network is checked again at display time; if the server did not answer, only the
			// spinner is hidden and no message appears.
			if (networkConnection.haveNetworkConnection()) 
			{
				if (serverAnswers)
				{
					if (res != null && Integer.parseInt(res) == 1) 
					{
						// One row per parsed wish, appended in list order, so a row's index
						// matches its position in usersuggetion.
						for (int i = 0; i < usersuggetion.size(); i++) 
						{
							LayoutInflater mLayoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View mView = mLayoutInflater.inflate(R.layout.profilewishrow, null);
							mUserData = usersuggetion.get(i);
							TextView timewish;
							TextView deathWish;

							timewish = (TextView) mView.findViewById(R.id.profiletimewish);
							deathWish = (TextView) mView.findViewById(R.id.profiledeath_wish);

							likecount = (TextView) mView.findViewById(R.id.likecountprofile);
							commentcount = (TextView) mView.findViewById(R.id.commentcountprofile);


							likemain = (ImageButton) mView.findViewById(R.id.likeprofile);
							commentmain = (ImageButton) mView.findViewById(R.id.commentprofile);
							sharemain = (ImageButton) mView.findViewById(R.id.shareprofile);
							listitemcolor=(LinearLayout) mView.findViewById(R.id.listitemcolor);
							
							// Row colours repeat every four rows by index, e.g. row 5 gives 5 % 4
							// = 1 and takes the second colour.
							if (i % 4 == 0) {
								listitemcolor.setBackgroundColor(Color.rgb(46, 204, 113));
							} else if (i % 4 == 1) {
								listitemcolor.setBackgroundColor(Color.rgb(253, 81, 43));
							} 
							else if (i % 4 == 2) 
							{
								listitemcolor.setBackgroundColor(Color.rgb(155, 89, 182));
							} 
							else if (i % 4 == 3) 
							{
								listitemcolor.setBackgroundColor(Color.rgb(255, 168, 0));
							}
							// Each listener captures i, which is how taps later find their item in
							// usersuggetion; the like listener also keeps the row view to update
							// its count.
							likemain.setOnClickListener(new LikeItemClick(i, mView));
							commentmain.setOnClickListener(new CommentClick(i, mView,commentcount));
							deathWish.setOnClickListener(new WishItemClick(i));
							timewish.setOnClickListener(new WishItemClick(i));
							sharemain.setOnClickListener(new ShareClick(i));
							// The like icon starts pressed when the stored like ids contain the
							// current user's id.
							if (mUserData.getLikeuserid().contains(mPreferences.getProfileId())) 
							{
								likemain.setBackgroundResource(R.drawable.like1_press);
							} 
							else 
							{

								likemain.setBackgroundResource(R.drawable.like1);
							}

							String showmore = "<font color='#ffffff'><b> <u>More..<u></b></font>";
							String text = "";
							// Wishes of 70 characters or more are cut to their first 70 and get
							// the "More.." markup; e.g. an 85-character wish shows 70 characters
							// plus the link. The cut text is also parsed as HTML.
							if (mUserData.getDeathwish().length() >= 70) {
								text = mUserData.getDeathwish().substring(0, 70);
								text += showmore;
								deathWish.setText(Html.fromHtml(text));
							} 
							else 
							{
								deathWish.setText(mUserData.getDeathwish());
							}

							timewish.setText(mUserData.getWishTime());
							// likecount and commentcount are reassigned per row, so after the loop
							// they refer to the last row's views.
							likecount.setText(usersuggetion.get(i).getDeathWishLike()+ "");
							commentcount.setText(usersuggetion.get(i).getDeathWishComments()+"");
							mListViewlayout.addView(mView);
						}

					} 
					else
					{
						Toast.makeText(getApplicationContext(),"No Wish Added Yet",Toast.LENGTH_LONG).show();
					}

				}
			} 
			else
			{
				alternateView.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			}
		}

	}

	class CommentPostTask extends AsyncTask<String, Void, Boolean> {
		WishCommentListData mData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			Boolean isSuccess = false;

			// storeWishComment gets the current user's id, then params[1] (wish id), then
			// params[0] (comment text).
			JSONObject mjsonObject = mFunctions.storeWishComment(mPreferences.getProfileId(), params[1], params[0]);
			try {
				if (mjsonObject != null) {
					int success = mjsonObject.getInt("success");
					if (success == 1)
						isSuccess = true;
					else
						isSuccess = false;
				}
			}

			catch (JSONException e) {
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result is not acted on; the comment count was already raised when Done was
			// tapped.
			if (result) {
			}
		}
	}

	private NotificationProfileListData convertNotificationListData(JSONObject mJsonObject) 
	{
		String name = null;
		String city =null;
		String country = null;
		String about = null;
		String ineterest = null;
		String occupation = null;
		String tagline = null;
		String helpgive = null;
		String helptake = null;
		String assoc_user=null;

		try {
			// Keys are read in this order; the first missing one throws, and it and every later
			// field stay null.
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			about = mJsonObject.getString("about");
			ineterest = mJsonObject.getString("interest");
			occupation = mJsonObject.getString("occupation");
			tagline = mJsonObject.getString("tagline");
			helpgive = mJsonObject.getString("help_give");
			helptake = mJsonObject.getString("help_take");
			assoc_user = mJsonObject.getString("user_associate");
		} catch (Exception e) {
		}

		return new NotificationProfileListData(name,city,country,about,ineterest,occupation,tagline,helpgive,helptake,assoc_user);

	}

	public class NotificationProfileTask extends AsyncTask<Integer, Void, Vector<NotificationProfileListData>>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		protected Vector<NotificationProfileListData> doInBackground(Integer... params) 
		{
			// Fetches the viewed user's details by fuserid on the background thread.
			JSONObject jsonObject = mFunctions.NotificationProfiledata(fuserid);
			try {
				if (jsonObject != null) {
					JSONArray mJsonArray = jsonObject.getJSONArray("user_detail");
					// Only the first entry is used
					for (int i = 0; i < mJsonArray.length(); i++) 
					{
						result.add(convertNotificationListData(mJsonArray.getJSONObject(i)));
						// Returning inside the loop means only the first user_detail entry is
						// parsed and added.
						return result;
					}
				}

			}

			catch (JSONException e) 
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"No Internet connection found", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			// Reached when the reply is null, user_detail is empty, or parsing threw;
			// onPostExecute then leaves the page unchanged.
			return null;

		}

		@Override
		protected void onPostExecute(Vector<NotificationProfileListData> result) {
			super.onPostExecute(result);
			// Without the details (see doInBackground) the page stays as it is.
			if (result == null) {
				return;
			}
			// Copies the first entry into the fields that addlayout and the chat click read.
			fname = result.get(0).getName();
			fcity =result.get(0).getCity();
			fcountry = result.get(0).getCountry();
			fabout =result.get(0).getAbout();
			finterest =result.get(0).getInterest();
			foccupation = result.get(0).getOccupation();
			ftagline =result.get(0).getTagline();
			fassoc_user=result.get(0).getAssoc_user();
			
			addlayout();

		}

	}
	
	
	@Override
	public void onBackPressed() {
		try {
			// Same rule as the back label: from a notification it opens home first; with no notify
			// extra the exception is caught and the page closes.
			if (notify.equalsIgnoreCase("notify")) {
				Intent home = new Intent(this, HomePageActivity.class);
				finish();
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		super.onBackPressed();
	}
}
