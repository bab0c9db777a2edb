/*
 * Searches wishes and people with one query and shows each kind in its own list. The search button
 * starts WishSearchListTask, which fetches and parses the reply in the background. On the UI
 * thread it binds wishes to the swipe list through SimpleAdapter and people to the plain list
 * through PeopleAdapter. Load-more on the wish list runs a thread that posts a page to mHandler,
 * which appends it only while the static offset and tab still match. The static result vector is
 * shared with the row click handlers, which read it by position; the bottom-bar buttons open other
 * screens and finish this one.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.adapter.HelpPopupListAdapter;
import com.calrelix.deathwish.adapter.SimpleAdapter;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.HelpPopupDataBean;
import com.calrelix.deathwish.model.SuggetionListData;
import com.calrelix.deathwish.model.WishListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.HandleTime;
import com.calrelix.deathwish.utils.ImageLoader1;
import com.calrelix.deathwish.utils.LoadMoreWishList;
import com.calrelix.deathwish.utils.UserImageLoader;
import com.calrelix.deathwish.widget.SocialListView;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the five bottom-bar buttons and as the list listener whose
 * load-more callback pages more wishes into the search list.
 */
public class SearchClass extends Activity implements View.OnClickListener,SocialListView.SocailListViewListener {
	private ImageButton home, profile, addwish, notification, more, request,
			people, wish;
	SocialListView swipelistview;
	private String user_id = null;
	/**
	 * Passed as the tab argument to getMoreWishListData and echoed back in the message's arg2; in
	 * this class only onCreate sets it, to 0.
	 */
	public static int feedTab = 0;
	public static boolean connectioncheck = false;
	private String name = null, city = null, country = null, deathWish = null,wish_time = null;
	private String deathWishId = null, deathWishLike = null, deathWishComments = null, likeuserid = null;
	private String wishimagecount = null;

	LoadMoreWishList moreWishList;
	ProgressBar mprogressbar;
	/**
	 * Offset of the next load-more page: set to the wish count of each search and advanced by the
	 * size of each appended page.
	 */
	public static int CURRENTLOADEDDATA = 0;
	CheckNetworkConnection networkConnection;

	ListView peoplesuggestion;
	private SimpleAdapter mAdapter;
	
	private HelpPopupListAdapter mArrayAdapter;
	private ArrayList<HelpPopupDataBean> imageArry;
	PopupWindow popupWindow;

	SuggetionListData mUserData;
	/**
	 * People from the latest finished search; AskforHelpClick and UserImageClick index it by the
	 * row position captured when the row was bound.
	 */
	public static Vector<SuggetionListData> result;
	
	/**
	 * Key read from the reply to the help notification request.
	 */
	public static String KEY_SUCCESS = "success";
	UserFunctions mFunctions;
	
	Preferences mpreference;
	
	EditText searchtext;
	public ArrayList<WishListData> wishList;
	
	ImageLoader1 imageloader1;
	UserImageLoader userImageLoader;
	
	LinearLayout complete;
	View mView;
	public static String res;
	/** The server check WishSearchListTask makes in the background, read by setPeopleData. */
	private boolean serverConn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchclass);
		Apsalar.event("Search Page");
		
		peoplesuggestion = (ListView)findViewById(R.id.contentItem);
		
		networkConnection = new CheckNetworkConnection(getApplicationContext());

		mpreference = new Preferences(getApplicationContext());
		moreWishList = new LoadMoreWishList();
		// The paging state is static, so a new screen starts loading from offset 0.
		feedTab = 0;
		CURRENTLOADEDDATA = 0;

		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		request = (ImageButton) findViewById(R.id.requesnow);

		people = (ImageButton) findViewById(R.id.people);
		wish = (ImageButton) findViewById(R.id.wish);

		mprogressbar = (ProgressBar) findViewById(R.id.progressbarsearch);

		searchtext = (EditText) findViewById(R.id.searchbar);

		mFunctions = new UserFunctions();
		wishList = new ArrayList<WishListData>();
		result = new Vector<SuggetionListData>();
		imageloader1 = new ImageLoader1(getApplicationContext());
		userImageLoader = new UserImageLoader(getApplicationContext());

		swipelistview = (SocialListView) findViewById(R.id.seachlist);

		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);

		// These drawables match the ones the people button sets, and the wish list starts hidden
		// until the wish button is pressed.
		people.setBackgroundResource(R.drawable.people);
		wish.setBackgroundResource(R.drawable.wish_press);

		swipelistview.setVisibility(View.GONE);
		mprogressbar.setVisibility(View.GONE);

		request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A missing network shows a toast; an empty query only sets the field error; any
				// other query starts a new task on each press.
				if (haveNetworkConnection()) {

					searchtext.setError(null);

					if (TextUtils.isEmpty(searchtext.getText().toString())) {

						searchtext.setError("This Field is Required");
						View focusView = searchtext;

					} else {

						new WishSearchListTask().execute();

					}

				} else {

					Toast.makeText(getApplicationContext(),
							"No internet connectivity...", Toast.LENGTH_LONG)
							.show();

				}

				// Runs after every branch, so the keyboard is hidden whether or not a search
				// started.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);

			}
		});

		wish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				people.setBackgroundResource(R.drawable.people_press);
				wish.setBackgroundResource(R.drawable.wish);

				// Switches to the wish results and hides the people list; the people button below
				// does the reverse.
				swipelistview.setVisibility(View.VISIBLE);
				peoplesuggestion.setVisibility(View.GONE);
				

			}
		});

		people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				people.setBackgroundResource(R.drawable.people);
				wish.setBackgroundResource(R.drawable.wish_press);

				peoplesuggestion.setVisibility(View.VISIBLE);
				swipelistview.setVisibility(View.GONE);

			}
		});

		// ------list-------------
		swipelistview.setXListViewListener(this);
		// Only pull-up load-more is on; pull-down refresh stays off, which matches the empty
		// onRefresh.
		swipelistview.setPullLoadEnable(true);
		swipelistview.setPullRefreshEnable(false);

	}

	/**
	 * Check for network connection
	 */
	public boolean haveNetworkConnection() {
		// Returns true whenever there is any active network, and false only when
		// getActiveNetworkInfo returns null because there is no default network.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Binds a new PeopleAdapter only if the device has a network and the server check made by the
	 * task succeeded; otherwise the list keeps its previous adapter.
	 */
	protected void setPeopleData(Vector<SuggetionListData> result) {

		if (networkConnection.haveNetworkConnection()) {
			if (serverConn) {
				
				peoplesuggestion.setAdapter(new PeopleAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, result));
			}
		}else {
			Toast.makeText(getApplicationContext(),"No Internet connection found",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * This task runs the combined search. It fills its own lists with wishes and people, then hands
	 * them over as wishList and the static result and binds both on the UI thread.
	 */
	class WishSearchListTask extends
			AsyncTask<Integer, Void, ArrayList<WishListData>> {
		
		/**
		 * Filled only by this task instance and handed to the activity in onPostExecute.
		 */
		ArrayList<WishListData> wishResult = new ArrayList<WishListData>();
		Vector<SuggetionListData> suggestionResult = new Vector<SuggetionListData>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<WishListData> doInBackground(Integer... params) {

			JSONObject jsonObject = null;
			JSONArray wishArray = null;

			// The lists shown stay as they are: this task fills its own, so results never
			// accumulate across queries. setPeopleData reads this server check.
			serverConn = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
			
			// The query is the search field's text at the time the background work runs, sent with
			// the stored profile id.
			jsonObject = mFunctions.searchpeople(mpreference.getProfileId(),
					searchtext.getText().toString());

			// A null reply skips both parses and returns null, which leads to the not-found toast.
			if (jsonObject != null) {

				try {

					// A failure partway through keeps the wishes parsed before it, and the general
					// catch lets the people parse still run.
					wishArray = jsonObject.getJSONArray("wish");
					System.out.println("mJsonArray1" + wishArray);
					for (int i = 0; i < wishArray.length(); i++) {

						wishResult.add(convertWishListData(wishArray
								.getJSONObject(i)));

					}

					System.out.println("result1 wish" + wishResult);

				} catch (Exception e) {

					System.out.println("mJsonArray1 in exception search"
							+ wishArray);
					e.printStackTrace();
				}
				try {

					// If the people array is missing, the JSONException falls through to return
					// null, so any wishes already parsed are discarded and the not-found toast
					// shows.
					JSONArray peopleArray = jsonObject.getJSONArray("people");

					System.out.println("mJsonArray2" + peopleArray);
					for (int i = 0; i < peopleArray.length(); i++) {

						suggestionResult.add(convertSuggetionListData(peopleArray
								.getJSONObject(i)));
					}

					System.out.println("result1 people" + suggestionResult);
					// An empty list is still non-null: a reply with empty wish and people arrays
					// binds empty adapters and shows no toast.
					return wishResult;
					
				} catch (JSONException e) {

					e.printStackTrace();
					System.out.println("result1 people in exception" + suggestionResult);
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(
				final ArrayList<WishListData> result) {
			super.onPostExecute(result);
			mprogressbar.setVisibility(View.GONE);

			/** Set adapter to show the list items */

			if (result != null) {
				// Swipe offsets are 30 dp converted to pixels, 90 px on a 480 dpi screen.
				swipelistview.setSwipeMode(SocialListView.SWIPE_MODE_BOTH);
				swipelistview.setOffsetLeft(convertDpToPixel(30f));
				swipelistview.setOffsetRight(convertDpToPixel(30f));

				// The new lists replace the shown ones here, on the main thread. PeopleAdapter and
				// the click handlers read result by position.
				wishList = wishResult;
				SearchClass.result = suggestionResult;
				// The adapter gets the list view as well as the list, and mAdapter is what later
				// load-more pages append to.
				mAdapter = new SimpleAdapter(wishResult, SearchClass.this, swipelistview);

				try {
					// The new adapter is attached even when it is empty, so an empty result
					// replaces the earlier search's wishes.
					if (!mAdapter.isEmpty()) {

						swipelistview.setAdapter(mAdapter);

					} else {

						swipelistview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
				}

				// Binding may be skipped here by the network and server checks, leaving the
				// earlier people list shown.
				setPeopleData(suggestionResult);
				
				// Set again after each search; onCreate has already set it once.
				swipelistview.setXListViewListener(SearchClass.this);
				// This is the offset that load-more passes to getMoreWishListData. Each search
				// starts it again at its own count of wishes.
				CURRENTLOADEDDATA = result.size();

			} else {

				System.out.println("Result is null");
				Toast.makeText(getApplicationContext(),
						"No wish or people found with this tag !!!",
						Toast.LENGTH_LONG).show();

			}

		}
	}

	/**
	 * Reads each key into the activity's shared fields and builds a WishListData from them; the
	 * wish time goes through HandleTime before it is stored. An object is returned even when a key
	 * is missing and the swallowed exception stops the parse.
	 */
	private WishListData convertWishListData(JSONObject mJsonObject) {

		try {

			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			deathWish = mJsonObject.getString("wish");
			deathWishId = mJsonObject.getString("wish_id");
			System.out.println("deathWishId" + deathWishId);
			deathWishLike = mJsonObject.getString("liked_users");

			System.out.println("deathWishLike" + deathWishLike);

			deathWishComments = mJsonObject.getString("comment_user");
			
			System.out.println("deathWishComments" + deathWishComments);

			wish_time = HandleTime.specificTime(mJsonObject.getString("wish_time"));

			likeuserid = mJsonObject.getString("liked");

			wishimagecount = mJsonObject.getString("image_count");

		} catch (Exception e) {

		}

		return new WishListData(user_id, name, city, country, deathWish,
				deathWishId, deathWishLike, deathWishComments, wish_time,
				likeuserid, wishimagecount);

	}

	/**
	 * Uses locals, so a missing key leaves that field and the ones read after it null, and the
	 * object is still returned.
	 */
	private SuggetionListData convertSuggetionListData(JSONObject mJsonObject) {

		String name = null;
		String user_id = null;
		String city = null;
		String country = null;

		try {

			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");

		} catch (Exception e) {

		}

		return new SuggetionListData(user_id, name, city, country);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Scales by densityDpi over 160 and truncates: 30 dp at 240 dpi is 30 * 1.5 = 45 px, and at
	 * 480 dpi 90 px.
	 */
	public int convertDpToPixel(float dp) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;

	}
	

	
	/**
	 * Ends both list indicators; mHandler calls it after each load-more message, whether or not
	 * the page was appended.
	 */
	protected void onLoad() {
		
		swipelistview.stopRefresh();
		swipelistview.stopLoadMore();
		swipelistview.setRefreshTime("");
		
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		TextView name;
		TextView city;
		TextView country;
		ImageView mimage;
		ImageButton askforhelp;
		LinearLayout imageLL;

	}
	
	/**
	 * Gives the superclass no items and reports the vector's size from getCount, so getView reads
	 * rows straight from the vector it was given.
	 */
	public class PeopleAdapter extends ArrayAdapter {

		private Vector<SuggetionListData> suggestionResultData;

		public PeopleAdapter(Context context, int textViewResourceId,
				Vector<SuggetionListData> result) {
			super(context, textViewResourceId);
			this.suggestionResultData = result;
		}

		@Override
		public int getCount() {
			return suggestionResultData.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder viewholder;
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflates and tags a new row only when no recycled view is passed in.
			if (view == null) {
				viewholder = new ViewHolder();
				view = mInflater.inflate(R.layout.suggetion_view, null);

				viewholder.name = (TextView) view.findViewById(R.id.name);
				viewholder.city = (TextView) view.findViewById(R.id.city);
				viewholder.country = (TextView) view.findViewById(R.id.country);
				viewholder.askforhelp = (ImageButton) view.findViewById(R.id.askforhelp);
				viewholder.imageLL = (LinearLayout) view.findViewById(R.id.imageLL);
				viewholder.mimage = (ImageView) view.findViewById(R.id.image);
				
				view.setTag(viewholder);

			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			// Written for each row as it binds, so this field only holds the row drawn most
			// recently.
			mUserData = suggestionResultData.get(position);

			
			// New listeners are made on each bind, so a recycled row's buttons act on its current
			// position.
			viewholder.askforhelp.setOnClickListener(new AskforHelpClick(position));
			
			viewholder.imageLL.setOnClickListener(new UserImageClick(position));
			
			System.out.println("mUserData.getUserId() "+mUserData.getUserId());
			// The avatar URL is the default URL followed by the user id and ".png", so id 42 loads
			// "42.png" under that URL.
			imageloader1.DisplayImage(AllUrls.defaultURL + mUserData.getUserId()+ ".png", viewholder.mimage);

			viewholder.name.setText(mUserData.getName());
			viewholder.city.setText(mUserData.getCity());
			viewholder.country.setText(mUserData.getCountry());

			return view;
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Each case starts its screen with CLEAR_TOP and finishes this activity; the search,
		// people and wish buttons have their own listeners.
		int id = v.getId();

		switch (id) {

		case R.id.home:

			profile.setBackgroundResource(R.drawable.profile);
			home.setBackgroundResource(R.drawable.home_press);
			
			Intent homeIntent = new Intent(SearchClass.this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			 finish();

			break;

		case R.id.profile:

			home.setBackgroundResource(R.drawable.home);
			profile.setBackgroundResource(R.drawable.profile_press);

			Intent profileIntent = new Intent(SearchClass.this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			 finish();

			break;

		case R.id.addwish:

			home.setBackgroundResource(R.drawable.home);
			profile.setBackgroundResource(R.drawable.profile);

			Intent addWishIntent = new Intent(SearchClass.this, AddWish.class);
			addWishIntent.putExtra("from", "addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			 finish();

			break;

		case R.id.notification:

			home.setBackgroundResource(R.drawable.home);
			notification.setBackgroundResource(R.drawable.notification_press);

			Intent messages = new Intent(SearchClass.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			finish();
			
			break;

		case R.id.more:

			home.setBackgroundResource(R.drawable.home);
			this.more.setBackgroundResource(R.drawable.more_press);

			Intent moreIntent = new Intent(SearchClass.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
		    finish();

			break;

		}
		
	}

	/**
	 * Left empty because pull-down refresh is turned off in onCreate.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The thread loads the page and posts it as message 0. handleMessage appends it on the
		// thread that created mHandler, which is the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Message 0 carries the offset and tab read for the request as arg1 and arg2, so
				// the handler can tell whether they still hold when the page arrives.
				mHandler.obtainMessage(0, CURRENTLOADEDDATA, feedTab, moreWishList
						.getMoreWishListData(CURRENTLOADEDDATA, feedTab)).sendToTarget();
			}
		}).start();

	}
	
	/** Load more data */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// getMoreWishListData has to return a Vector of WishListData, or null.
				Vector<WishListData> list = (Vector<WishListData>) msg.obj;

				// A page asked for before a new search no longer fits its list and is dropped.
				if (list != null && msg.arg1 == CURRENTLOADEDDATA && msg.arg2 == feedTab) {
					mAdapter.appendToList(list);
					// Moves the offset past the appended page: after 10 wishes, a page of 5 makes
					// it 15.
					CURRENTLOADEDDATA += list.size();
				}
				break;

			}
			onLoad();
		};
	};

	@Override
	public void onBackPressed() {
		// Finishes before handing the press to the superclass.
		finish();
		super.onBackPressed();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// The back key is consumed here and finishes the activity; every other key returns false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			handled = true;

		}

		return handled;
	}
	
	/**
	 * Opens a two-item popup for one person row, the person being chosen by the position this
	 * listener was built with.
	 */
	public class AskforHelpClick implements View.OnClickListener{

		private int position;

		public AskforHelpClick(int position)
		{

			this.position = position;

		}
		
		@Override
		public void onClick(View v) {
			
			// initialize pop up window
			imageArry = new ArrayList<HelpPopupDataBean>();
			
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popupview, null);
			ListView mListView = (ListView)popupView.findViewById(R.id.popuplistview);
			
			// The popup is focusable and 0.479 of the stored screen width wide: 1080 gives 517 px.
			popupWindow = new PopupWindow(popupView, (int)(mpreference.getScreenWidth() * 0.479F), WindowManager.LayoutParams.WRAP_CONTENT, true);
			imageArry.add(new HelpPopupDataBean(R.drawable.sendnotification));
			imageArry.add(new HelpPopupDataBean(R.drawable.privatemsg));
			
			mArrayAdapter = new HelpPopupListAdapter(getApplicationContext(), imageArry);
			mListView.setAdapter(mArrayAdapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The first item sends a help notification, and any other item opens a private
					// message screen with that person.
					if(position == 0)
					{
						// A person whose id equals the user's own profile id gets a toast instead
						// of a request.
						if(result.get(AskforHelpClick.this.position).getUserId().equals(mpreference.getProfileId())){

							Toast.makeText(getApplicationContext(), "You cant get help at ur own wish..",Toast.LENGTH_LONG).show();
							popupWindow.dismiss();
							
						}else{
							
							// The request runs on its own thread and the reply is read on the UI
							// thread.
							new Thread(new Runnable() {

								@Override
								public void run() {

									// The thread makes its own UserFunctions and reads the reply
									// on the UI thread through runOnUiThread.
									UserFunctions mFunctions = new UserFunctions();

									final JSONObject jsonObject = mFunctions.sendsuggetionnotification(mpreference.getProfileId(), result.get(
											AskforHelpClick.this.position).getUserId());

									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											try {

												// Only a success value of 1 shows the toast and
												// dismisses the popup; other numbers leave it open,
												// and a null reply or non-numeric value ends in the
												// catch.
												if (jsonObject.getString(KEY_SUCCESS) != null) {

													String res = jsonObject
															.getString(KEY_SUCCESS);

													if (Integer.parseInt(res) == 1) {

														Toast.makeText(getApplicationContext(), "Notification Send Successfully...", Toast.LENGTH_LONG).show();
														popupWindow.dismiss();

													}
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
										}
									});
								}
							}).start();
							
						}
					}
					
					else{
						
						popupWindow.dismiss();
						
						// An activity started from the application context needs
						// FLAG_ACTIVITY_NEW_TASK, which is why the flag is set below.
						Intent intent = new Intent(getApplicationContext(), PrivateMessages.class);
						intent.putExtra("name", result.get(
								AskforHelpClick.this.position).getName());
						intent.putExtra("wish_profile_id", result.get(
								AskforHelpClick.this.position).getUserId());
						intent.putExtra("helped_user_id", mpreference.getProfileId());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					}
					
				}
			});
			
			// With a background drawable set, the outside-touchable flag lets a tap outside close
			// the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Moves the popup left by its own width and up by a third of the anchor's height: 517
			// px and 90 px give offsets of -517 and -30.
			popupWindow.showAsDropDown(v, -(int)(mpreference.getScreenWidth() * 0.479F), -(v.getHeight()/3));
			
		}
	}
	
/**
 * Opens the profile page of the person in the tapped row's image area.
 */
public class UserImageClick implements View.OnClickListener {

		
		private int position;

		public UserImageClick(int position)
		{

			this.position = position;

		}
		
		@Override
		public void onClick(View v) {

			Intent profileIntent = new Intent(SearchClass.this, SingleUserProfilePage.class);
			profileIntent.putExtra("position", position);
			profileIntent.putExtra("from", "notification");
			// The id is read from the shared result vector at click time, using the position
			// captured when the row was bound.
			profileIntent.putExtra("user_id", result.get(position).getUserId());
			profileIntent.putExtra("color", "yellow");
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);

		}
	}
}
