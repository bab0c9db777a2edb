package com.calrelix.deathwish;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.adapter.SimpleAdapter;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.WishListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.GMailSender;
import com.calrelix.deathwish.utils.HandleTime;
import com.calrelix.deathwish.utils.LoadMoreWishList;
import com.calrelix.deathwish.widget.SocialListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity shows the wishes, i.e, recent, popular, nearby and achieved.
 * The wishes come from the server; more wishes are loaded when the list is scrolled.
 */
public class HomePageActivity extends Activity implements SocialListView.SocailListViewListener, View.OnClickListener {
	private static List<String> toEmailPrepare;
	private static List<String> fromEmail;
	private static Dialog mDialog;
	private static String mEmail_val;
	private static String mPwd_val;
	
	private SimpleAdapter mAdapter;

	private ImageButton addwish;

	/** The swipelistview. */
	SocialListView swipelistview;
	
	public static HomePageActivity mThis;
	
	CheckNetworkConnection networkConnection;

	public static int CURRENTLOADEDDATA = 0;
	
	public static Preferences mPreferences; 
	
	/** The feed tab being loaded: 0 recent, 1 popular, 2 nearby, 3 achieved. */
	public static int feedTab = 0;
	
	/** The complete_number. */
	int complete_number ;
	
	/**
	 * Static variable use to store Screen Height in pixels
	 */
	public static int SCREEN_HEIGHT;
	
	/**
	 * Static value use to store Screen width in pixels 
	 */
	public static int SCREEN_WIDTH;

	public static int mylatlong = 0;
	/**
	 * locationcheck = true; - The nearby wishes are being loaded.<br/>
	 * locationcheck = false; - etc.<br/>
	 */
	public static boolean locationcheck = false;
	/**
	 * Set to true once the server check has run.
	 */
	public static boolean connectioncheck = false;
	/**
	 * When 1, the profile, add wish, notification and more buttons are disabled.
	 */
	private int skip = 0;

	public ArrayList<HashMap<String, String>> mArrayListTopNews = new ArrayList<HashMap<String, String>>();

	
	private static String KEY_SUCCESS = "success"; //key to get success from server
	UserFunctions mFunctions; 
	
	/**
	 * user_id = the variable is used to store the user_id of the wish being read.
	 */
	private String user_id = null;
	
	/**
	 * This is private String variable, this is used to store the user's name value from the server
	 */
	private String name = null;
	
	/**
	 * This is used to store the user's city name.
	 */
	private String city = null;
	
	/**
	 * This is used to store the country value from the server, ex: USA, Korea, Nepal, etc.
	 */
	private String country = null;
	
	/**
	 * This is used for the extraction of userwish / deathwish from the server.
	 */
	private String deathWish = null;
	
	/**
	 * Time of the wish, formatted by HandleTime.
	 */
	private String wish_time = null;
	
	/**
	 * This is used to store deathwish id of the wish being read.
	 */
	private String deathWishId = null;
	
	/**
	 * This private string used to keep/store the like value from the server.
	 */
	private String deathWishLike = null;
	
	/**
	 * The comments value of the wish from the server.
	 */
	private String deathWishComments = null;

	private String likeuserid = null;
	
	public int deathwishlikeint;

	public int deathwishcommentint;
	
	public int deathwishimageint;
	
	/**
	 * trial & trial_share are the default values of the "count" and "Share" counters
	 * kept in the preferences for the rate prompt.
	 */
	public int trial = 0;
	
	int trial_share = 0;
	
	public SharedPreferences mypref;
	
	public int counter ;
	
	ImageButton related;
    ImageButton invite;
	private ImageButton popular;
	private ImageButton recent;

	ImageButton search;
	/** The nearby button. */
	private ImageButton nearby;

	/** The current tab number. */
	private int currentTabNumber;
	
	
	RelativeLayout mainscreen;
	RelativeLayout mainscreenList;
	ProgressBar mprogressbar;
	ProgressBar progressbarbehind;
	ImageButton complete;	
	
	private ImageButton notification;
	private ImageButton profile;
	private ImageButton home;
	private ImageButton more;
	TextView back;
	Button loginToShare;
	Button shareLater;
	private String wishimagecount = null;
	ArrayList<String> emailIds;
	Spinner mEmail;
	EditText pwd;
	String emailIdOfContact;
	Boolean ShowGuide;
	
	ImageView guideImage;
	int guideImageCount=0;
	private View alternateView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.recentnew);
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY","YOUR_APSALAR_SECRET");
		Apsalar.event("Home Page");
		// Lifts the thread policy so that calls made directly on the main thread are not stopped by
		// StrictMode's main-thread checks.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// mThis and the other static fields are overwritten by each new instance of this activity.
		mThis = this;
		mypref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		toEmailPrepare = new ArrayList<String>();
		fromEmail = new ArrayList<String>();
		moreWishList  = new LoadMoreWishList();
		// A Home that starts shows the recent tab from the first wish, as its highlight says.
		feedTab = 0;
		CURRENTLOADEDDATA = 0;
		mFunctions  = new UserFunctions();
		mPreferences = new Preferences(getApplicationContext());
		SCREEN_HEIGHT = mPreferences.getScreenHeight();
		SCREEN_WIDTH = mPreferences.getScreenWidth();
		
			swipelistview = (SocialListView) findViewById(R.id.example_swipe_lv_list);
			recent = (ImageButton) findViewById(R.id.recent);
			popular = (ImageButton) findViewById(R.id.popular);
			mainscreen = (RelativeLayout) findViewById(R.id.mainscreen);
		
			mainscreenList = (RelativeLayout) findViewById(R.id.mainscreenList);
         mprogressbar = (ProgressBar) findViewById(R.id.progressbar);
		nearby = (ImageButton) findViewById(R.id.nearby);
		home = (ImageButton) findViewById(R.id.home);

		complete = (ImageButton) findViewById(R.id.complete);

 	profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		related = (ImageButton) findViewById(R.id.related);
		guideImage = (ImageView)findViewById(R.id.guideImage);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
        invite = (ImageButton) findViewById(R.id.invite);	
	       
		/** emailIds = The e-mail addresses of the user's contacts will be stored in this List Object. */
		emailIds = new ArrayList<String>();
		// Applying the background color selectors dynamically
		recent.setBackgroundResource(R.drawable.recent_press);
		// Setting the default color of one push-button
		home.setBackgroundResource(R.drawable.home_press);
		search = (ImageButton) findViewById(R.id.search);
		
		popular.setOnClickListener(this);
		recent.setOnClickListener(this);
		nearby.setOnClickListener(this);
		home.setOnClickListener(this);
		search.setOnClickListener(this);
		complete.setOnClickListener(this);
		related.setOnClickListener(this);
        invite.setOnClickListener(this);
		
		// -----------network stuff------------------

		networkConnection = new CheckNetworkConnection(
				getApplicationContext());
	
		/* Alternate View */
		alternateView = findViewById(R.id.alternate);
		
		try {
			// Missing extras give skip 0 and no guide flag.
			skip = getIntent().getIntExtra("skip", 0);
			ShowGuide = getIntent().getBooleanExtra("ShowGuide", false);
			// GuidePage sends 1, which shows the guide after the first load. Without the extra
			// (FirstScreen's forward, the tab bars) the count is 2 and the guide stays hidden.
			guideImageCount = getIntent().getIntExtra("guideImageCount", 2);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (skip == 1) {
			profile.setClickable(false);
			addwish.setClickable(false);
			notification.setClickable(false);
			more.setClickable(false);
		} else {
			profile.setClickable(true);
			addwish.setClickable(true);
			notification.setClickable(true);
			more.setClickable(true);
			profile.setOnClickListener(this);
			addwish.setOnClickListener(this);
			notification.setOnClickListener(this);
			more.setOnClickListener(this);
		}
		if (networkConnection.haveNetworkConnection()) {
			if (mPreferences.getGCMRegistration() == 1) {
				// The push id is sent on its own thread, so the screen does not wait for the server.
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject json = mFunctions.setgcm(
								mPreferences.getProfileId(),
								mPreferences.getGCMId(), "1");
						// The reply is only read; a null reply or a missing key ends in the empty catch.
						try {
							if (json.getString(KEY_SUCCESS) != null) {
								json.getBoolean(KEY_SUCCESS);
							}
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}
		if (networkConnection.haveNetworkConnection()) {
			alternateView.setVisibility(View.GONE);
			// With skip 1 no listeners were attached above, so these buttons become clickable but
			// still have no click action.
			profile.setClickable(true);
			addwish.setClickable(true);
			notification.setClickable(true);
			more.setClickable(true);
			recent.setClickable(true);
			nearby.setClickable(true);
			// CheckServer starts the first list load when it finishes. Without a connection no
			// list is loaded here.
			new CheckServer().execute();
		} else {
			alternateView.setVisibility(View.VISIBLE);
			profile.setClickable(false);
			addwish.setClickable(false);
			notification.setClickable(false);
			more.setClickable(false);
			recent.setClickable(false);
			nearby.setClickable(false);
		}
		guideImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (guideImage.getVisibility()==View.VISIBLE) {
					guideImage.setVisibility(View.GONE);
					// Once set, the recent tab keeps the guide hidden on later loads.
					guideTouch = true;
				}
				// Returning false lets the touch go on after the guide is hidden.
				return false;

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * This method is used to convert density value to pixel
	 * @param dp
	 * @return : integer value
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by density over the 160 dpi baseline and truncates; 30 dp gives 45 px at 240 dpi
		// and 90 px at 480 dpi.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Loads the next wishes through mHandler, when the user scrolls for more wishes.
	 */
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The page is fetched on this thread and posted; handleMessage runs on the thread
				// that created mHandler, the main thread building this activity, and appends it.
				mHandler.obtainMessage(0, CURRENTLOADEDDATA, feedTab, moreWishList.getMoreWishListData(
						CURRENTLOADEDDATA, feedTab)).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onRefresh() {
	}

	public void share(final WishListData mWishesData) {

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT,
				"http://www.appsite.example");
		share.putExtra(Intent.EXTRA_TEXT, "\""
				+ mWishesData.getDeathWish()
				+ "\".\n\nPlease help me fulfill my DeathWish.\n\nVisit www.appsite.example to download.");
		share.setType("text/plain");
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share,
				"Share Death Wish with Friends"));

	}

		
	/**
	 * This hander appends the next wishes from LoadMoreWishList to the list
	 * and then stops the list's loading indicators through onLoad.
	 */
	// ----------------------------------MORE LOAD DATA ----------------------------------//
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The page onLoadMore fetched from offset CURRENTLOADEDDATA for the tab in feedTab;
				// after a first page of 20 and a next page of 15 the offset is 35.
				Vector<WishListData> dataList = (Vector<WishListData>) msg.obj;
				// A null list leaves the offset unchanged, so the same range is asked for on the
				// next scroll. A page asked for before a tab switch no longer fits and is dropped.
				if (dataList != null && msg.arg1 == CURRENTLOADEDDATA && msg.arg2 == feedTab) {
					mAdapter.appendToList(dataList);
						CURRENTLOADEDDATA = CURRENTLOADEDDATA + dataList.size();
						System.out.println("CURRENTLOADEDDATA"+dataList.size());
				}
				break;

			default:
				break;
			}
			// Called for every message, even when nothing came back, so the loading indicators
			// never stay on.
			onLoad();

		}
	};
	
	/**
	 * Stops the refresh and load more indicators of swipelistview.
	 */
	protected void onLoad() {
		
		swipelistview.stopRefresh();
		swipelistview.stopLoadMore();
		swipelistview.setRefreshTime("");
	}


	/**
	 * If any of the push-button from Recent, popular, nearby, complete, related and
	 * invite is pressed then its going to have the respective background.
	 * The recent, popular, nearby and complete tabs load the wishes from the server,
	 * the other buttons open their screens.
	 */
	@Override
	public void onClick(View v) {
		// Only the achieved tab sets a real tab number; all other clicks leave -1.
		currentTabNumber = -1;
		switch (v.getId()) {
		case R.id.profile:
			home.setBackgroundResource(R.drawable.home);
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
			home.setBackgroundResource(R.drawable.home);
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(HomePageActivity.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;
		case R.id.more:
			home.setBackgroundResource(R.drawable.home);
			this.more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(HomePageActivity.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;
		case R.id.invite:
			recent.setBackgroundResource(R.drawable.recent);
			popular.setBackgroundResource(R.drawable.popular);
			nearby.setBackgroundResource(R.drawable.location);
			complete.setBackgroundResource(R.drawable.achieved);
			this.related.setBackgroundResource(R.drawable.related);
			Intent morelistoptionpage = new Intent(this,MoreListOption.class);
			startActivity(morelistoptionpage);
			break;
		case R.id.search:
			Intent searchIntent = new Intent(this, SearchClass.class);
			startActivity(searchIntent);
			break;
		case R.id.recent:

			Apsalar.event("Recent page");
			feedTab = 0;
			if (guideTouch) {
				guideImageCount=2;
			
			} else {
				guideImageCount=1;
			}
			// Each list tab resets the offset to 0 before reloading from 0 to 20, so load-more
			// starts over for the new tab.
			CURRENTLOADEDDATA = 0;
			recent.setBackgroundResource(R.drawable.recent_press);
			popular.setBackgroundResource(R.drawable.popular);
			nearby.setBackgroundResource(R.drawable.location);
			this.related.setBackgroundResource(R.drawable.related);
			complete.setBackgroundResource(R.drawable.achieved);
			try{
			if(!mAdapter.isEmpty()){
			 mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			}
			}catch (Exception e) {
				
			}
			
			new CreatingHomePageWishListTask().execute(0, 20);
			break;
		case R.id.popular:
			Apsalar.event("Popular page");
			feedTab = 1;
			guideImageCount=2;
			CURRENTLOADEDDATA = 0;
			popular.setBackgroundResource(R.drawable.popular_press);
			recent.setBackgroundResource(R.drawable.recent);
			nearby.setBackgroundResource(R.drawable.location);
			this.related.setBackgroundResource(R.drawable.related);
			complete.setBackgroundResource(R.drawable.achieved);
			try{
				if(!mAdapter.isEmpty()){
				 mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				}
				}catch (Exception e) {
					
				}
			
			new CreatingHomePageWishListTask().execute(0, 20);
			break;
		case R.id.nearby:
			Apsalar.event("Location page");
			CURRENTLOADEDDATA = 0;
			guideImageCount=2;
			feedTab = 2;
			recent.setBackgroundResource(R.drawable.recent);
			popular.setBackgroundResource(R.drawable.popular);
			nearby.setBackgroundResource(R.drawable.location_press);
			this.related.setBackgroundResource(R.drawable.related);
			complete.setBackgroundResource(R.drawable.achieved);
			try{
				if(!mAdapter.isEmpty()){
				 mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				}
				}catch (Exception e) {
					
				}
			
			new CreatingHomePageWishListTask().execute(0, 20);
			break;

		case R.id.complete:
			Apsalar.event("Achieved page");
			feedTab = 3;
			guideImageCount=2;
			currentTabNumber = 3;
			CURRENTLOADEDDATA = 0;
			recent.setBackgroundResource(R.drawable.recent);
			popular.setBackgroundResource(R.drawable.popular);
			nearby.setBackgroundResource(R.drawable.location);
			complete.setBackgroundResource(R.drawable.achieved_press);
			this.related.setBackgroundResource(R.drawable.related);
			try{
				if(!mAdapter.isEmpty()){
				 mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				}
				}catch (Exception e) {
					
				}
			

			new CreatingHomePageWishListTask().execute(0, 20);
			break;
		case R.id.related:
			recent.setBackgroundResource(R.drawable.recent);
			popular.setBackgroundResource(R.drawable.popular);
			nearby.setBackgroundResource(R.drawable.location);
			complete.setBackgroundResource(R.drawable.achieved);
			this.related.setBackgroundResource(R.drawable.related_press);
			Intent relatedIntent = new Intent(this, RelatedClass.class);
			startActivity(relatedIntent);
			break;
		}
	}

	/*
	 * If the user press the back button of their mobile phone, they will be asked to
	 * rate the app the first time, otherwise they are asked to exit.
	 * Other keys are not handled.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// BACK PRESSED
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here, so the activity closes only through the rate or exit dialog.
			rate();
			return true;
		}

		return false;
	}

	/**
	 * Rate. While the "count" preference is 0 the user is asked to rate the app;
	 * "Now" and "Never" increase the counter, "Later" shows the exit dialog.
	 * Once the counter is set, the exit dialog is shown instead.
	 */
	public void rate() {
		// here we check the counter, to check if the user already answered
		// the rate prompt
		int countercheck = mypref.getInt("count", 0);

		// 0 means the prompt was never answered with Now or Never. Later leaves the count at 0, so
		// the prompt returns on the next back press.
		if (countercheck == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Rate this Application");
			builder.setMessage("Would you like to Rate Us ?").setCancelable(
					false);
			builder.setPositiveButton("Now",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName())));
							// trial is 0, so a missing "count" reads as 0 and becomes 1.
							counter = mypref.getInt("count", trial);
							SharedPreferences.Editor editor = mypref.edit();
							counter = counter + 1;
							editor.putInt("count", counter);
							editor.commit();
							// After opening the store listing the activity closes, so the exit
							// dialog is not shown.
							finish();
						}
					}).setNeutralButton("Later",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							showDialog();
						}
					}).setNegativeButton("Never",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							counter = mypref.getInt("count", trial);
							SharedPreferences.Editor editor = mypref.edit();
							counter = counter + 1;
							editor.putInt("count", counter);
							editor.commit();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			showDialog();
		}
	}

	/**
	 * Shows a dialog where the user picks one of the e-mail accounts of the device
	 * and enters the password, to share the app with the contacts.
	 */
	public void showAlert() {
		if (getPreparedIDs()) {
			mDialog = new Dialog(HomePageActivity.this);
			mDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	
			mDialog.setContentView(R.layout.dialog);
			mDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.ic_launcher);
			mEmail = (Spinner) mDialog.findViewById(R.id.email_registerd);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.spinner_item,
					fromEmail);
			adapter.setDropDownViewResource(R.layout.dropdown_item);
			mEmail.setAdapter(adapter);
			pwd = (EditText) mDialog.findViewById(R.id.password);
			loginToShare = (Button) mDialog.findViewById(R.id.login);
			shareLater = (Button) mDialog.findViewById(R.id.later);
			mDialog.setTitle("Login to Share App");
			// getPreparedIDs returned true, so fromEmail is non-empty and the spinner has a
			// selected item to read.
			mEmail_val = mEmail.getSelectedItem().toString();
			mEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					mEmail_val = mEmail.getSelectedItem().toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			shareLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					showDialog();
				}
			});

			loginToShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPwd_val = pwd.getText().toString();
					// getText().toString() never gives null, so an empty password still starts the
					// task.
					if (mEmail_val != null && mPwd_val != null) {
						new AppSharingTask().execute();
					}
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Collects the e-mail accounts of the device into fromEmail, skipping the
	 * first one found.
	 *
	 * @return true, if any e-mail was collected
	 */
	private boolean getPreparedIDs() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getApplicationContext())
				.getAccounts();
		String firstEmail = null;
		if (fromEmail.size() > 0) {
			fromEmail.clear();
		}
		boolean firstOne = false;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				if (!firstOne) {
					firstEmail = possibleEmail;
					firstOne = true;
				}
				if (firstEmail != possibleEmail) {
					fromEmail.add(possibleEmail);
				}
			}
		}
		// True needs at least one matching account besides the first. showAlert relies on this to
		// have a selected spinner item.
		if (fromEmail.size() > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * This dialog box is used to exit from app by showing up the Cancel and
	 * Confirm button.
	 */
	public void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title

		alertDialogBuilder.setTitle("Usher");
		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want to Exit ?")
				.setCancelable(false)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog
								dialog.cancel();
							}
						})
				.setNegativeButton("Confirm",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								finish();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}


	/**
	 * Reads one wish from the JSON sent by the server and
	 * returns it as WishListData
	 * @param mJsonObject : collect the JSON format
	 * @return Wishdata : return WishListData object
	 */
	private WishListData convertWishListData(JSONObject mJsonObject) {

		try {

			// These reads go into fields shared by all wishes. A missing key stops the reads at
			// that point, the later fields keep the previous wish's values, and the wish is still
			// built.
			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			deathWish = mJsonObject.getString("wish");
			deathWishId = mJsonObject.getString("wish_id");
			deathWishLike = mJsonObject.getString("likes");
			deathWishComments = mJsonObject.getString("comments");
			wish_time =HandleTime.specificTime(mJsonObject.getString("wish_time"));
			likeuserid = mJsonObject.getString("like_user_id");
			wishimagecount = mJsonObject.getString("images_count");
			System.out.println("deathWishComments"+deathWishComments);
			
		} catch (Exception e) {

		}
		return new WishListData(user_id, name, city, country, deathWish,
				deathWishId, deathWishLike, deathWishComments, wish_time, likeuserid,
				wishimagecount);
	}

	private class AppSharingTask extends AsyncTask<Void, Void, Void> {
		GMailSender sender;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If this throws, the error is logged and sender stays null.
				sender = new GMailSender(mEmail_val, mPwd_val);
			} catch (Exception e) {
				Log.e("SendMail", e.getMessage(), e);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			/**Collects the e-mail addresses of all contacts into emailIds.*/
			emailIdOfContact = null;

			ContentResolver cr = getApplicationContext()
					.getContentResolver();
			// Each contact costs two more queries by its _ID, phone and e-mail; the phone cursor
			// is closed unread.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			try {
				// A null cursor or any failure in the loop ends in the empty catch, and the
				// addresses gathered so far stay in emailIds.
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String id = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts._ID));
						cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

						Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id },
								null);
						phones.close();

						Cursor emails = cr.query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						try {
							while (emails.moveToNext()) {
								emailIdOfContact = emails
										.getString(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

								// Each non-null address is appended to emailIds, which this task
								// never clears.
								if (emailIdOfContact != null) {

									emailIds.add(emailIdOfContact);

								}
							}
							emails.close();
						} catch (Exception e) {

						}
					}
					cur.close();
				}
			} catch (Exception e1) {
			}
			return null;
			
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// The "Share" count rises on every finished run, whatever the contact query gave.
			counter = mypref.getInt("Share", trial_share);
			SharedPreferences.Editor editor = mypref.edit();
			counter = counter + 1;
			editor.putInt("Share", counter);
			editor.commit();

		}
	}
	
	@Override
	protected void onDestroy() {
		// Errors from ending the analytics session are swallowed, so super.onDestroy always runs.
		try {
			Apsalar.endSession();
			 Apsalar.unregisterApsalarReceiver();
		} catch (Exception e) {
		}
		finish();
		super.onDestroy();
	
	}

	@Override
	protected void onResume() {
		try {
			home.setBackgroundResource(R.drawable.home_press);
			profile.setBackgroundResource(R.drawable.profile);
			notification.setBackgroundResource(R.drawable.notification);
			more.setBackgroundResource(R.drawable.more);
			invite.setBackgroundResource(R.drawable.invite_header);
			complete.setBackgroundResource(R.drawable.achieved);
			related.setBackgroundResource(R.drawable.related);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
		
	}

	
	
	Boolean guideTouch = false;

	class CheckServer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// The list listener and pull modes are set before the first load: load-more is on
				// and pull-to-refresh is off, matching the empty onRefresh.
				swipelistview.setXListViewListener(HomePageActivity.this);
				swipelistview.setPullLoadEnable(true);
				swipelistview.setPullRefreshEnable(false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (CheckServerConnection.checkServerConnection(AllUrls.homeURL))
				HomePageActivity.connectioncheck = true;
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Set whether or not the server answered, and the first load starts either way.
			HomePageActivity.connectioncheck = true;
			new CreatingHomePageWishListTask().execute(0, 20);

		}
	}
	LoadMoreWishList moreWishList;


	/**
	 * Async Task is used to generate data and list for the specific wishlist object. Its return type is ArrayList of WishListData.<br/>
	 * Which loads the recent, popular, nearby and achieved wishes
	 * 
	 */
	class CreatingHomePageWishListTask extends
			AsyncTask<Integer, Void, ArrayList<WishListData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hidden again in onPostExecute on both outcomes.
			mprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<WishListData> doInBackground(Integer... params) {
			JSONObject jsonObject = null;

			
			if (feedTab == 0) {
				locationcheck = false;
				int lower = params[0];
				int upper = params[1];
				jsonObject = mFunctions.getRecentWishes(lower, upper);
			} else if (feedTab == 1) {
				locationcheck = false;
				// Popular and achieved requests take only the first argument, which every caller
				// passes as 0.
				int lower = params[0];
				jsonObject = mFunctions.getPopularWishes(lower);
			} else if (feedTab == 2) {
				// Only the nearby tab sets locationcheck; every other branch clears it.
				locationcheck = true;
				int lower = params[0];
				int upper = params[1];
				jsonObject = mFunctions.getLocationWishes(
						mPreferences.getLAT(),
						mPreferences.getLONG(), lower, upper);
			} else if (feedTab == 3) {
				locationcheck = false;
				int lower = params[0];
				complete_number = 1;
				jsonObject = mFunctions.getCompleteWishes(lower);
			} else {
				// Any feedTab value outside 0 to 3 falls back to recent wishes.
				locationcheck = false;
				int lower = params[0];
				int upper = params[1];

				jsonObject = mFunctions.getRecentWishes(lower, upper);
			}
			try {
				if (jsonObject != null) {

					if (jsonObject.getInt("success") == 1) {
					

						JSONArray wishArray = jsonObject.getJSONArray("wishes");
						ArrayList<WishListData> wishes = new ArrayList<WishListData>();

						for (int i = 0; i < wishArray.length(); i++) {
							JSONObject wishObject = wishArray
									.getJSONObject(i);
							wishes.add(convertWishListData(wishObject));
						}

						// A new list: the one the attached adapter shows changes only on the main thread.
						return wishes;
					}
				}
			} catch (JSONException e) {

				// Toasts have to be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"No Internet connection found", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;

		}

		@Override
		protected void onPostExecute(final ArrayList<WishListData> result) {
			super.onPostExecute(result);
			mprogressbar.setVisibility(View.GONE);
			System.out.println("guideImageCount " + guideImageCount);
			if (result != null) {
				swipelistview.setSwipeMode(SocialListView.SWIPE_MODE_BOTH);
				// 30 dp offsets on both sides, converted for the device density.
				swipelistview.setOffsetLeft(convertDpToPixel(30f));
				swipelistview.setOffsetRight(convertDpToPixel(30f));
				// A new adapter replaces the old one on every successful load.
				mAdapter = new SimpleAdapter(result, HomePageActivity.this,
						swipelistview);
				// currentTabNumber is 3 only after the achieved tab. onClick resets it to -1 for
				// every other button, and it is 0 before any click.
				mAdapter.setCurrentTabNumber(currentTabNumber);
				try{
				if(!mAdapter.isEmpty()){
					
					swipelistview.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					}else {
						swipelistview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
					}catch (Exception e) {

					}
				// Counts 0 and 1 show the guide and 2 hides it. The recent tab sets 1 until the
				// user has touched the guide, and every other tab sets 2.
				if (guideImageCount == 0 || guideImageCount == 1) {
					guideImage.setVisibility(View.VISIBLE);
				} else {
					guideImage.setVisibility(View.GONE);
				}
				swipelistview.setXListViewListener(HomePageActivity.this);
				// Adds to the offset the tab click reset to 0, so onLoadMore continues after the
				// wishes shown; 20 loaded gives offset 20.
				CURRENTLOADEDDATA += result.size();
			} else {
				mprogressbar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"No wishes found, try again !!!", Toast.LENGTH_LONG)
						.show();
			}
		}
		

	}
	
}
