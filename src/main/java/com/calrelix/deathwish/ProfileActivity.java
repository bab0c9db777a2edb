/*
 * Shows the profile stored in Preferences: text details, a round profile picture, a link to the
 * associated user, and a list of the user's own wishes with like, comment, share and detail
 * actions. onCreate fills the text fields. When the network is up and the server answers, it
 * starts DwdProfilePicTask and NotificationProfileTask. The second task stores the associated user
 * in fassoc_user and calls addlayout, which starts AllwishesListTask to fill the static ownwishes
 * vector and inflate one row per wish. Row listeners hold their row index into ownwishes, so the
 * vector's order must match the rows. Like and comment actions change the in-memory counts and row
 * text at once, then post to the server in the background.
 */
package com.calrelix.deathwish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.calrelix.deathwish.model.UserOwnListData;
import com.calrelix.deathwish.model.WishCommentListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.DownloadImage;
import com.calrelix.deathwish.utils.HandleTime;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the bottom tabs, the update button, the back layout and the associated-user layout all
 * go to this class's onClick, switched on the view id.
 */
@SuppressLint("NewApi")
public class ProfileActivity extends Activity implements View.OnClickListener{

	private ImageButton updateprofile;
	private LinearLayout mListViewlayout;
	/**
	 * Shows fassoc_user once addlayout runs.
	 */
	TextView associatedpeople;
	/**
	 * Clickable only when addlayout finds a real associated user name.
	 */
	private FrameLayout associatedlayout;
	ImageView profilePicture;
	UserFunctions mFunctions;
	/**
	 * spinner is shown while the profile-detail and wish-list tasks run; progressBar11 is hidden
	 * when the picture task finishes.
	 */
	private ProgressBar spinner,progressBar11;
	Preferences mPreferences;
	/**
	 * Both are written by AllwishesListTask on its background thread.
	 */
	JSONObject json;
	JSONArray json_wish;
	/**
	 * Static and overwritten by convertuserListData for every wish entry it parses, so they hold
	 * the last entry read.
	 */
	public static String deathWish = null;
	public static String deathWishId = null;
	public static String KEY_SUCCESS = "success";
	/**
	 * Associated user name read from "user_associate"; null until NotificationProfileTask
	 * finishes.
	 */
	private String fassoc_user;
	/**
	 * Row index of the latest like. LikeItemClick sets it before starting LikeTask, which reads it
	 * to find the wish.
	 */
	public int likeposition;
	/**
	 * Created once in onCreate; NotificationProfileTask appends to it and returns this same
	 * vector.
	 */
	public Vector<NotificationProfileListData> result;
	/**
	 * likecount and commentcount are reassigned for each inflated row, so after the list is built
	 * they point at the last row's views.
	 */
	TextView name, tagline, about, occupation, interest, location, back, likecount, commentcount;
	LinearLayout occupationlayout, interestlayout, aboutlayout, locationlayout, detaillayout, listitemcolor;
	RelativeLayout colorview;
	LinearLayout profilebacklayout;
	ImageView profile_picture;
	FrameLayout chatlayout;
	String is_complete;
	/**
	 * Like likecount, these are rebound on every row while the list is built.
	 */
	ImageButton commentmain,completeicon,sharemain;
	ImageButton likemain;
	ProgressDialog mProgressDialog;
	/**
	 * Text field of the most recently opened comment dialog; the Done button reads it.
	 */
	TextView mCommentTextView;
	View alternateView;
	private ImageButton home, more;
	CheckNetworkConnection networkConnection;
	/**
	 * Holds the last intent passed to putColorExtra.
	 */
	Intent intent2;
	private ImageButton profile;
	public static UserOwnListData mUserData;
	private ImageButton addwish;
	private ImageButton notification;
	/**
	 * Static list behind the wish rows. Row i reads ownwishes.get(i), and the like and comment
	 * handlers update it in place.
	 */
	public static Vector<UserOwnListData> ownwishes;
	/**
	 * resultImage is set on the picture task's background thread and read in its onPostExecute.
	 */
	Bitmap resultprofilePicture, resultImage;
	public static int c;
	public static String res;
	public static boolean likecheck=false;
	/**
	 * Sets up the full-screen layout, binds views and listeners, starts the network loads, then
	 * fills the detail rows from Preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.profile);
		Apsalar.event("Profile Page");
		spinner = (ProgressBar) findViewById(R.id.profilewishlist);
		// Stays hidden until one of the list tasks shows it.
		spinner.setVisibility(View.GONE);
		
		mFunctions = new UserFunctions();
		mPreferences = new Preferences(getApplicationContext());
		// Replaced with an empty vector each time the activity is created, so rows are built only
		// from this instance's load.
		ownwishes = new Vector<UserOwnListData>();
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		name = (TextView) findViewById(R.id.profilename);
		tagline = (TextView) findViewById(R.id.profiletagline);
		chatlayout = (FrameLayout) findViewById(R.id.chatlayout);
		progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
		chatlayout.setVisibility(View.GONE);
		result = new Vector<NotificationProfileListData>();
		associatedpeople = (TextView) findViewById(R.id.associatedpeople);
		occupation = (TextView) findViewById(R.id.profileoccupation);
		interest = (TextView) findViewById(R.id.profileinterest);
		location = (TextView) findViewById(R.id.profilelocation);
		about = (TextView) findViewById(R.id.profileabout);
		profile_picture = (ImageView) findViewById(R.id.profile_picture_single);
		associatedlayout = (FrameLayout) findViewById(R.id.associatedlayout);
		mListViewlayout = (LinearLayout) findViewById(R.id.single_user_wishlist);
		
		updateprofile = (ImageButton) findViewById(R.id.updatebtn);
		updateprofile.setOnClickListener(this);
		
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		// Marks the profile tab as the current one.
		profile.setBackgroundResource(R.drawable.profile_press);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		alternateView = findViewById(R.id.alternateprofile);

		back = (TextView) findViewById(R.id.back);
		profilebacklayout = (LinearLayout) findViewById(R.id.profilebacklayout);
		occupationlayout = (LinearLayout) findViewById(R.id.occupationlayout);
		interestlayout = (LinearLayout) findViewById(R.id.interestlayout);
		aboutlayout = (LinearLayout) findViewById(R.id.aboutlayout);
		locationlayout = (LinearLayout) findViewById(R.id.locationlayout);
		detaillayout = (LinearLayout) findViewById(R.id.detaillayout);
		colorview = (RelativeLayout) findViewById(R.id.colorview);
		profilebacklayout.setOnClickListener(this);

		Typeface face = Typeface.createFromAsset(getAssets(),
				"CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		home.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		associatedlayout.setOnClickListener(this);
		// Stays unclickable until addlayout confirms there is an associated user.
		associatedlayout.setClickable(false);
		// The profile picture and the profile details load only when there is both a network
		// connection and the server check passes. With no network, alternateView is shown instead. The
		// text fields below are filled from Preferences either way.
		if (networkConnection.haveNetworkConnection()) {
			alternateView.setVisibility(View.GONE);

			// The server check runs off the main thread. The tasks start back on the main thread,
			// where their onPreExecute touches the views.
			CheckServerConnection.whenServerAnswers(ProfileActivity.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					DwdProfilePicTask mDwdProfilePicTask = new DwdProfilePicTask();
					mDwdProfilePicTask.execute();
					NotificationProfileTask mNotificationprofileTask = new NotificationProfileTask();
					mNotificationprofileTask.execute();
				}
			});
		} else {
			alternateView.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
		}

		// Every optional detail row starts hidden; each is shown below only if its Preferences
		// value passes the checks.
		interestlayout.setVisibility(View.GONE);
		occupationlayout.setVisibility(View.GONE);
		locationlayout.setVisibility(View.GONE);
		aboutlayout.setVisibility(View.GONE);
		tagline.setVisibility(View.GONE);
		name.setText(mPreferences.getUserName());
		// A value counts only if it is non-null, not empty and not the text "null". For example,
		// an interest stored as "null" keeps the interest row hidden.
		if (mPreferences.getInterest() != null
				&& mPreferences.getInterest() != "null"
				&& mPreferences.getInterest() != ""
				&& !mPreferences.getInterest().equals("")
				&& !mPreferences.getInterest().equals("null")) {
			interestlayout.setVisibility(View.VISIBLE);
			interest.setText(mPreferences.getInterest());
		} else {
			interestlayout.setVisibility(View.GONE);
		}
		if (mPreferences.getOccupation() != null
				&& mPreferences.getOccupation() != ""
				&& mPreferences.getOccupation() != "null"
				&& !mPreferences.getOccupation().equals("")
				&& !mPreferences.getOccupation().equals("null")) {
			occupationlayout.setVisibility(View.VISIBLE);
			occupation.setText(mPreferences.getOccupation());
		} else {
			occupationlayout.setVisibility(View.GONE);

		}
		if ((mPreferences.getTagLine() != null)
				&& (mPreferences.getTagLine() != "")
				&& (mPreferences.getTagLine() != "null")
				&& !mPreferences.getTagLine().equals("")
				&& !mPreferences.getTagLine().equals("null")) {
			tagline.setVisibility(View.VISIBLE);
			tagline.setText(mPreferences.getTagLine());
		} else {
			tagline.setVisibility(View.GONE);

		}
		// Location needs both city and country, joined with one space; city "Lyon" and country
		// "France" display as "Lyon France".
		if (mPreferences.getCity() != null
				&& mPreferences.getCity() != ""
				&& mPreferences.getCity() != "null"
				&& !mPreferences.getCity().equals("null")
				&& !mPreferences.getCity().equals("")
				&& mPreferences.getCountry() != null
				&& mPreferences.getCountry() != ""
				&& mPreferences.getCountry() != "null"
				&& !mPreferences.getCountry().equals("null")
				&& !mPreferences.getCountry().equals("")) {
			locationlayout.setVisibility(View.VISIBLE);
			location.setText(mPreferences.getCity() + " "
					+ mPreferences.getCountry());
		} else {
			locationlayout.setVisibility(View.GONE);
		}
		if (mPreferences.getAbout() != null && mPreferences.getAbout() != ""
				&& mPreferences.getAbout() != "null"
				&& !mPreferences.getAbout().equals("null")
				&& !mPreferences.getAbout().equals("")) {
			aboutlayout.setVisibility(View.VISIBLE);
			about.setText(mPreferences.getAbout());
		} else {
			aboutlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread from NotificationProfileTask.onPostExecute. The name is set as text
	 * even when it is null or "null"; only clickability depends on the check below.
	 */
	public void addlayout() {
		associatedpeople.setText(fassoc_user);
		if (fassoc_user != null && fassoc_user != "null" && fassoc_user != ""
				&& !fassoc_user.equals("") && !fassoc_user.equals("null")) {
			associatedlayout.setClickable(true);
		} else {
			associatedlayout.setClickable(false);
		}
		// Without a network nothing more happens here. alternateView keeps the state onCreate gave
		// it.
		if (networkConnection.haveNetworkConnection()) {
			alternateView.setVisibility(View.GONE);

			// The server check runs off the main thread; the wish list loads back on it.
			CheckServerConnection.whenServerAnswers(ProfileActivity.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					AllwishesListTask mAllwishesListTask = new AllwishesListTask();
					mAllwishesListTask.execute();
				}
			});
		}
	}

	/**
	 * Fetches the profile data for the stored profile id and keeps only the associated-user name
	 * from "user_detail".
	 */
	public class NotificationProfileTask extends
			AsyncTask<Integer, Void, Vector<NotificationProfileListData>> {

		@Override
		protected void onPreExecute() {
			spinner.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Vector<NotificationProfileListData> doInBackground(
				Integer... params) {
			// Returns the result vector with one entry appended, or null when the response is
			// null, the array is empty, or parsing throws.
			JSONObject jsonObject = mFunctions
					.NotificationProfiledata(mPreferences.getProfileId());
			if (jsonObject != null) {
				try {
					JSONArray mJsonArray = jsonObject
							.getJSONArray("user_detail");

					// Only the first entry is read
					for (int i = 0; i < mJsonArray.length(); i++) {

						result.add(convertNotificationListData(mJsonArray
								.getJSONObject(i)));
						return result;
					}
				} catch (JSONException e) {
				}

			}
			return null;
		}

		/**
		 * Runs on the main thread once the fetch is done.
		 */
		@Override
		protected void onPostExecute(
				Vector<NotificationProfileListData> result) {

			super.onPostExecute(result);
			spinner.setVisibility(View.INVISIBLE);
			try {
				// A null or empty result throws here and is caught, so addlayout is not called and
				// the wish list is not loaded.
				fassoc_user = result.get(0).getAssoc_user();
				addlayout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only "user_associate"; the other nine fields of the list data are left as empty
	 * strings.
	 */
	private NotificationProfileListData convertNotificationListData(
			JSONObject mJsonObject) {
		String assoc_user = null;

		try {
			// If the key is missing, assoc_user stays null and addlayout leaves the associated
			// layout unclickable.
			assoc_user =mJsonObject.getString("user_associate");
		} catch (Exception e) {
		}

		return new NotificationProfileListData(
				"", "", "", "", "", "", "", "", "", assoc_user);
	}

	/**
	 * Chooses a colour name from the row index modulo 4 and stores the intent in intent2. Position
	 * 6 gives 6 % 4 = 2, so "green".
	 */
	public void putColorExtra(int position, Intent intent) {
		this.intent2 = intent;
		if (position % 4 == 0) {
			intent.putExtra("color", "red");
		} else if (position % 4 == 1) {
			intent.putExtra("color", "brown");
		} else if (position % 4 == 2) {
			intent.putExtra("color", "green");
		} else if (position % 4 == 3) {
			intent.putExtra("color", "yellow");
		}
	}

	/**
	 * Fetches the same profile data again and turns each "user_wish" entry into a row.
	 */
	class AllwishesListTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		boolean serverAnswers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserFunctions mFunctions = new UserFunctions();
			json = mFunctions.NotificationProfiledata(mPreferences
					.getProfileId());
			// A null response makes getJSONArray throw, and the catch ends the loop. Entries
			// parsed before a failure stay in ownwishes.
			try {
				json_wish = json.getJSONArray("user_wish");
				for (int i = 0; i < json_wish.length(); i++) {
					ownwishes.add(convertuserListData(json_wish.getJSONObject(i)));
				}
			} catch (Exception e) {
			}
			// The server is checked again here, off the main thread, for onPostExecute.
			serverAnswers = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			spinner.setVisibility(View.INVISIBLE);
			// The connection is checked again after loading. When it fails, no rows are added and
			// alternateView is shown.
			if (networkConnection.haveNetworkConnection()) {
				if (serverAnswers) {
					for (int i = 0; i < ownwishes.size(); i++) {
						// Each row is inflated with no parent and attached at the end with
						// addView.
						LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View mView = mInflater.inflate(
								R.layout.profilewishrow, null);
						TextView timewish = (TextView) mView
								.findViewById(R.id.profiletimewish);
						LinearLayout layout = (LinearLayout) mView
								.findViewById(R.id.wishclickablelayout);
						TextView deathWish = (TextView) mView
								.findViewById(R.id.profiledeath_wish);
						likecount = (TextView) mView
								.findViewById(R.id.likecountprofile);
						commentcount = (TextView) mView
								.findViewById(R.id.commentcountprofile);
						completeicon = (ImageButton) mView
								.findViewById(R.id.completeicon);
						likemain = (ImageButton) mView
								.findViewById(R.id.likeprofile);
						commentmain = (ImageButton) mView
								.findViewById(R.id.commentprofile);
						sharemain = (ImageButton) mView
								.findViewById(R.id.shareprofile);
						listitemcolor = (LinearLayout) mView
								.findViewById(R.id.listitemcolor);
						// Row colours cycle through four shades
						if (i % 4 == 0) {
							listitemcolor.setBackgroundColor(Color.rgb(46, 204,
									113));
							
							
						} else if (i % 4 == 1) {
							// Row 5 gives 5 % 4 = 1, so it gets rgb(253, 81, 43).
							listitemcolor.setBackgroundColor(Color.rgb(253, 81,
									43));
						} else if (i % 4 == 2) {
							listitemcolor.setBackgroundColor(Color.rgb(155, 89,
									182));
							
							
						} else if (i % 4 == 3) {
							listitemcolor.setBackgroundColor(Color.rgb(255,
									168, 0));
						}

						// Each listener keeps index i, which must stay a valid index into
						// ownwishes.
						deathWish.setOnClickListener(new WishItemClick(i));
						timewish.setOnClickListener(new WishItemClick(i));
						// The row view is passed so the like handler can find this row's own count
						// TextView.
						likemain.setOnClickListener(new LikeItemClick(i, mView));
						// This row's commentcount is passed in now, because the field is
						// overwritten on the next pass through the loop.
						commentmain.setOnClickListener(new CommentClick(i,
								mView, commentcount));

						sharemain.setOnClickListener(new ShareClick(i));
						// The wish shows as liked when the profile id appears anywhere in its
						// liked text.
						if (ownwishes.get(i).getLikeuserid()
								.contains(mPreferences.getProfileId())) {
							likemain.setBackgroundResource(R.drawable.like1_press);
						} else {
							likemain.setBackgroundResource(R.drawable.like1);
						}
						
						// Wishes of 70 or more characters show their first 70 characters plus a
						// white, bold, underlined "More.." marker. A 120-character wish shows
						// characters 0 to 69.
						if (ownwishes.get(i).getDeathwish().length() >= 70) {
							String first = ownwishes.get(i).getDeathwish()
									.substring(0, 70);
							String next = "<font color='#ffffff'><b> <u>More..<u></b></font>";
							deathWish.setText(Html.fromHtml(first + next));
						} else {
							deathWish.setText(ownwishes.get(i).getDeathwish());
						}
						timewish.setText(ownwishes.get(i).getWishTime());

						// Appending an empty string turns the counts into text for setText.
						likecount.setText(ownwishes.get(i).getDeathWishLike()
								+ "");
						commentcount.setText(ownwishes.get(i)
								.getDeathWishComments() + "");

						is_complete = ownwishes.get(i).getIs_complete();

						// is_complete is null when the key was missing. The catch then leaves the
						// icon as the layout set it.
						try {
							if (is_complete.equals("1")) {
								completeicon.setVisibility(View.VISIBLE);
							} else {
								completeicon.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mListViewlayout.addView(mView);
					}
				}
			} else {
				// Reached only when the network is down; a failed server check with the network up
				// adds no rows and shows nothing.
				alternateView.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Parses one wish entry. The time is passed through HandleTime.specificTime before it is
	 * stored.
	 */
	private UserOwnListData convertuserListData(JSONObject mJsonObject) {
		String deathWishLike = null;
		String deathWishComments = null;
		String wish_time = null;
		// Without a "liked" value nobody has liked the wish.
		String likeuserid = "";
		String is_complete = null;

		try {
			// deathWish and deathWishId are static fields shared across calls. If a later key is
			// missing, the catch stops reading and the remaining locals keep their first values.
			// These two fields then keep whatever was read last, which may come from an earlier
			// entry.
			deathWish = mJsonObject.getString("wish");
			deathWishId = mJsonObject.getString("wish_id");
			deathWishLike = mJsonObject.getString("likes");
			deathWishComments = mJsonObject.getString("comments");
			wish_time = HandleTime.specificTime(mJsonObject
					.getString("wish_time"));
			likeuserid = mJsonObject.getString("liked");
			is_complete = mJsonObject.getString("is_complete");

		} catch (Exception e) {
		}

		return new UserOwnListData(deathWish, deathWishId,
				deathWishLike, deathWishComments, wish_time, likeuserid,
				is_complete);
	}

	/**
	 * Opens WishDetail for one row, passing the row index, a colour name from putColorExtra and
	 * the wish id.
	 */
	public class WishItemClick implements View.OnClickListener {
		private int position;

		public WishItemClick(int position) {
			this.position = position;
		}

		public void onClick(View v) {

			Intent wishDetailIntent = new Intent(getApplicationContext(), WishDetail.class);
			wishDetailIntent.putExtra("position", position);
			putColorExtra(position, wishDetailIntent);
			wishDetailIntent.putExtra("wish_id", ownwishes.get(position).getWishId());
			wishDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wishDetailIntent);
		}
	}

	/**
	 * Opens a comment dialog for one row and updates that row's comment count.
	 */
	public class CommentClick implements View.OnClickListener {
		private int position;
		private View mDataView;
		private TextView textView;

		public CommentClick(int position, View mView, TextView textView) {
			this.position = position;
			this.mDataView = mView;
			this.textView = textView;
		}

		/**
		 * The wish id is looked up at click time from ownwishes by the stored index.
		 */
		public void onClick(View v) {
			showCommentDialog(ownwishes.get(position).getWishId(), position,
					mDataView);
		}

		public void showCommentDialog(final String wishId, final int position,
				final View mDataView) {

			final Dialog commentDialog = new Dialog(ProfileActivity.this);

			// The no-title feature must be requested before setContentView on the dialog window.
			commentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(R.layout.comment_dialog);

			mCommentTextView = (TextView) commentDialog
					.findViewById(R.id.commentEditText);
			Button commentCancle = (Button) commentDialog
					.findViewById(R.id.commentCancle);
			Button commentDone = (Button) commentDialog
					.findViewById(R.id.commentDone);

			// Opens the soft keyboard together with the dialog.
			commentDialog
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			commentCancle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					commentDialog.dismiss();
				}
			});

			// Starts the post, then adds one to the stored and shown count right away. A count of
			// 3 shows 4 whatever the server later answers, since CommentPostTask's result is not
			// used.
			commentDone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					new CommentPostTask().execute(mCommentTextView.getText()
							.toString(), wishId);

					ownwishes.get(position).setDeathWishComments(
							ownwishes.get(position).getDeathWishComments()
									+ 1);
					textView.setText((ownwishes.get(position)
							.getDeathWishComments()) + "");
					commentDialog.dismiss();
					commentcount.invalidate();
				}
			});

			commentDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialog_bg);
			commentDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			commentDialog.show();

		}
	}

	/**
	 * Posts one comment. params[0] is the comment text and params[1] is the wish id.
	 */
	class CommentPostTask extends AsyncTask<String, Void, Boolean> {
		WishCommentListData mData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean status = false;
			// Argument order is profile id, wish id, comment text, which reverses the order of
			// params.
			JSONObject mjsonObject = mFunctions.storeWishComment(
					mPreferences.getProfileId(), params[1], params[0]);
			if (mjsonObject != null) {
				try {

					// Returns true only when "success" is exactly 1. A null response or a missing
					// key gives false.
					if (mjsonObject.getInt("success") == 1) {
						status = true;
					}
				} catch (JSONException e) {
					status = false;
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Each row's listener allows one like. isclickable is turned off after the first like, and a
	 * wish already showing as liked is skipped.
	 */
	public class LikeItemClick implements View.OnClickListener {
		private boolean isclickable = true;

		private int position;
		private View mDataView;

		
		public LikeItemClick(int position, View mView) {
			this.position = position;
			this.mDataView = mView;
		}

		public void onClick(View v) {

			
				if (isclickable

						&& !ownwishes
								.get(position)
								.getLikeuserid()
								.contains(mPreferences.getProfileId())) {
					// LikeTask reads the wish through likeposition, so it is set before the task
					// starts.
					likeposition = position;
					isclickable = false;
					v.setBackgroundResource(R.drawable.like1_press);
					v.invalidate();
					// After this the liked value holds the profile id, so later like checks treat
					// the wish as liked.
					ownwishes.get(position).setLikeuserid(
							mPreferences.getProfileId());
					// Show the new count before the server call completes
					TextView likeCountTemp = (TextView) mDataView
							.findViewById(R.id.likecountprofile);
					// A count of 9 shows and stores 10 before the server answers.
					likeCountTemp.setText((ownwishes.get(position)
							.getDeathWishLike() + 1) + "");
					ownwishes.get(position).setDeathWishLike(
							ownwishes.get(position).getDeathWishLike() + 1);
					new LikeTask().execute();
				}
			}

		}
	

	/**
	 * Posts the like for ownwishes.get(likeposition). A toast appears only when a response comes
	 * back without an integer "success"; a null response shows nothing.
	 */
	class LikeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONObject mjsonObject = mFunctions.likeWish(
					mPreferences.getProfileId(),
					ownwishes.get(likeposition).getWishId());
			if (mjsonObject != null) {
				try {
					mjsonObject.getInt("success");
					
				} catch (JSONException e) {
					// The toast is sent to the main thread because doInBackground runs on a worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Like not saved...", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Shares the wish text as plain text through a system chooser.
	 */
	public class ShareClick implements View.OnClickListener {
		private int position;

		public ShareClick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"http://www.wishapp.example");
				intent.putExtra(Intent.EXTRA_TEXT, ownwishes.get(position)
						.getDeathwish());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ProfileActivity.this.startActivity(Intent.createChooser(intent,
						"Share DeathWish with Friends"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each tab button resets the profile icon (and for most tabs highlights its own) before
	 * starting its screen with CLEAR_TOP.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.profilebacklayout:

			finish();
			break;

		case R.id.home:
			profile.setBackgroundResource(R.drawable.profile);
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(ProfileActivity.this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;

		case R.id.addwish:
			profile.setBackgroundResource(R.drawable.profile);
			Intent add = new Intent(ProfileActivity.this, AddWish.class);
			add.putExtra("from", "addwish");
			add.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(add);
			break;

		case R.id.notification:
			profile.setBackgroundResource(R.drawable.profile);
			notification.setBackgroundResource(R.drawable.notification_press);

			Intent messages = new Intent(ProfileActivity.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;

		case R.id.more:
			profile.setBackgroundResource(R.drawable.profile);
			more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(ProfileActivity.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;
		case R.id.updatebtn:
			Intent updateProfileIntent = new Intent(ProfileActivity.this, UpdateProfile.class);
			updateProfileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(updateProfileIntent);
			// This activity finishes after UpdateProfile starts, so it is not kept under that
			// screen.
			finish();
			break;

		case R.id.associatedlayout:
			Intent ass_user_profile = new Intent(ProfileActivity.this,
					AssociateUser.class);
			// The activity's own profile id is sent as "user_id".
			ass_user_profile.putExtra("user_id", mPreferences.getProfileId());
			startActivity(ass_user_profile);
			break;
		}

	}

	/**
	 * Downloads the profile picture from the default URL, named by the profile id with a ".png"
	 * ending.
	 */
	class DwdProfilePicTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Any download error is swallowed and leaves resultImage unchanged, which is null when
			// nothing has been loaded.
			try {
				resultImage = DownloadImage.downloadBitmap(AllUrls.defaultURL
						+ "/" + mPreferences.getProfileId() + ".png");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			progressBar11.setVisibility(View.GONE);
			// A downloaded image is cropped to a circle; otherwise setImageBitmap(null) clears the
			// picture.
			if (resultImage != null) {
				
				profile_picture.setImageBitmap(getRoundedShape(resultImage));
			}else{
				profile_picture.setImageBitmap(resultImage);
			}
		}

	}

	/**
	 * Returns a new bitmap of the same size. A filled circle is drawn first, then the source is
	 * drawn with SRC_IN, so only pixels inside the circle stay and everything outside is
	 * transparent.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = scaleBitmapImage.getWidth();
		int targetHeight = scaleBitmapImage.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, targetWidth, targetHeight);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Clears the canvas to fully transparent so the area outside the circle stays empty.
		canvas.drawARGB(0, 0, 0, 0);
		// Only this paint's alpha matters. SRC_IN keeps the source colours wherever the circle is
		// opaque.
		paint.setColor(Color.parseColor("#BAB399"));
		// Centre and radius use integer halves of the size. A 101-pixel-wide image gives centre x
		// 50.7 and radius 50.1. The radius comes from the width alone, so on a wide image the
		// circle can be cut off at the top and bottom.
		canvas.drawCircle(targetWidth / 2 + 0.7f, targetHeight / 2 + 0.7f,
				targetWidth / 2 + 0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
	
		return targetBitmap;
	}

	/**
	 * Calls finish before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
