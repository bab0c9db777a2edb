/*
 * Loads the wishes and suggested people related to the signed-in profile and lets the user switch
 * between a swipeable wish list and a column of suggestion rows. onCreate builds the views and
 * resets the static paging counters. When a network is active it starts WishSearchListTask, whose
 * background step fills the shared wishList and result collections from one JSON reply, and whose
 * post step builds the wish adapter and calls setPeopleData. Later wish pages arrive through
 * onLoadMore and a worker thread, then mHandler appends them. Each suggestion row opens a profile
 * or a help popup by its index into result.
 */
package com.calrelix.deathwish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.calrelix.deathwish.utils.LoadMoreWishList;
import com.calrelix.deathwish.utils.UserImageLoader;
import com.calrelix.deathwish.widget.SocialListView;
import com.calrelix.deathwish.widget.SocialListView.SocailListViewListener;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the five bottom navigation buttons and as the list listener
 * that receives pull-up load requests from the wish list.
 */
public class RelatedClass extends Activity implements OnClickListener,SocailListViewListener
{

	private ImageButton more, notification, addwish, home, profile,wish,people;
	
	ProgressBar mprogressbar;
	
	/**
	 * imageLL and mimage are overwritten on each pass of setPeopleData's loop, so after binding
	 * they point at the last row's views only.
	 */
	LinearLayout imageLL,complete,peoplesuggestion;

	LoadMoreWishList moreWishList;
	
	/**
	 * Holds the suggestion being bound in setPeopleData; it is replaced on each pass of the loop.
	 */
	SuggetionListData mUserData;

	private SimpleAdapter mAdapter;
	private HelpPopupListAdapter mArrayAdapter;

	/**
	 * These counters are static, so every instance shares them. They hold the offset and mode
	 * passed to the load-more request, and onCreate sets both back to 0.
	 */
	public static int feedTab = 0, CURRENTLOADEDDATA = 0;
	
	ImageView mimage;
	
	UserFunctions mFunctions;
	
	public static String res;
	public static boolean connectioncheck = false;
	/** The server check WishSearchListTask makes in the background, read by setPeopleData. */
	private boolean serverConn;

	/**
	 * Static and shared, so the index captured by each row's click listeners is looked up here
	 * when the click happens. WishSearchListTask clears and refills it.
	 */
	public static Vector<SuggetionListData> result;
	/**
	 * Filled by WishSearchListTask on its background thread; the task's wishResult points at this
	 * same list once any wish is parsed.
	 */
	public  ArrayList<WishListData> wishList;
	
	UserImageLoader userImageLoader;

	// Images shown in the help popup
	private ArrayList<HelpPopupDataBean> imageArry;

	PopupWindow popupWindow;
	
	CheckNetworkConnection networkConnection;
	Preferences mpreference;

	/**
	 * Key read from the notification reply; a value that parses to 1 counts as success.
	 */
	public static String KEY_SUCCESS = "success";

	/**
	 * Scratch fields for convertWishListData. Because they are fields rather than locals, a key
	 * missing from one wish leaves the values read for the preceding wish in the keys after it.
	 */
	private String user_id = null, name = null, city = null, country = null,
			deathWish = null, wish_time = null, deathWishId = null,
			deathWishLike = null, deathWishComments = null,likeuserid = null, wishimagecount = null;
	
	/**
	 * Shows the related wishes; it stays hidden until the wish tab is chosen.
	 */
	SocialListView swipelistview;


	/**
	 * Created during activity construction, so it runs on the main thread. Message 0 carries the
	 * next page, which onLoadMore fetched from CURRENTLOADEDDATA, and appends it.
	 */
	private Handler mHandler = new Handler()
	{

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				Vector<WishListData> dataList = null;
				dataList = (Vector<WishListData>) msg.obj;
				if (dataList != null)
				{
					mAdapter.appendToList(dataList);
					// The offset moves by the page size, so after an initial load of 10 wishes and
					// a page of 10 more, the next request starts at 20.
					CURRENTLOADEDDATA += dataList.size();
				}
				break;
			}
			// Runs for every message, including a null page, so the footer's loading indicator
			// always stops.
			onLoad();
		}
	};
	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.relatedclass);
		Apsalar.event("Related Page");
		
		peoplesuggestion = (LinearLayout) findViewById(R.id.contentItem);
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		mpreference = new Preferences(getApplicationContext());
		moreWishList = new LoadMoreWishList();
		// The paging counters are static, so a new screen starts loading from offset 0.
		feedTab = 0;
		CURRENTLOADEDDATA = 0;
		
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		mprogressbar = (ProgressBar) findViewById(R.id.progressbar1);
		people = (ImageButton)findViewById(R.id.people);
		wish = (ImageButton)findViewById(R.id.wish);
		
		mFunctions = new UserFunctions();
		
		wishList = new ArrayList<WishListData>();
		result = new Vector<SuggetionListData>();
		
		userImageLoader = new UserImageLoader(getApplicationContext());
		
		swipelistview = (SocialListView)findViewById(R.id.seachlist);
	
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		// The screen opens on the suggestion column; the wish button's listener swaps these
		// drawables and the two views' visibility.
		people.setBackgroundResource(R.drawable.people);
		wish.setBackgroundResource(R.drawable.wish_press);
		
		swipelistview.setVisibility(View.GONE);
		
		// Without a network only the toast appears, the task never starts, and both lists stay
		// empty.
		if (haveNetworkConnection())
        {
			new WishSearchListTask().execute();
		} else
		{
			Toast.makeText(getApplicationContext(), "No internet connection found !!!",
					Toast.LENGTH_LONG).show();
		}
		
		wish.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				people.setBackgroundResource(R.drawable.people_press);
				wish.setBackgroundResource(R.drawable.wish);
				swipelistview.setVisibility(View.VISIBLE);
				peoplesuggestion.setVisibility(View.GONE);
			}
		});
		
		people.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				people.setBackgroundResource(R.drawable.people);
				wish.setBackgroundResource(R.drawable.wish_press);
				peoplesuggestion.setVisibility(View.VISIBLE);
				swipelistview.setVisibility(View.GONE);
			}
		});
		
		// Only pull-up loading is enabled, which calls onLoadMore; onRefresh is never reached
		// because pull-to-refresh is off.
		swipelistview.setXListViewListener(RelatedClass.this);
		swipelistview.setPullLoadEnable(true);
		swipelistview.setPullRefreshEnable(false);

	}

	
	
	
	// Adds one suggestion view per suggested user
	protected void setPeopleData(Vector<SuggetionListData> result)
	{
		
		// The network is checked again at bind time. serverConn comes from the task's background
		// check, and when it is false no rows are added and no message is shown.
		boolean networkAvailable = haveNetworkConnection();
		if (networkAvailable)
        {
			if (serverConn)
			{
				View mView;
				// Each pass inflates one suggetion_view row, gives its two click targets the index
				// i, and appends the row. Rows already in the column stay, so each call adds to
				// them.
				for (int i = 0; i < result.size(); i++)
				{
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					mView = inflater.inflate(R.layout.suggetion_view, null);
					
					mUserData = result.get(i);
					TextView name = (TextView)mView.findViewById(R.id.name);
					TextView city = (TextView)mView.findViewById(R.id.city);
					
					ImageButton askforhelp = (ImageButton) mView.findViewById(R.id.askforhelp);
					askforhelp.setOnClickListener(new AskforHelpClick(i));
					mimage = (ImageView) mView.findViewById(R.id.image);

					imageLL = (LinearLayout)mView.findViewById(R.id.imageLL);
					imageLL.setOnClickListener(new UserImageClick(i));
					
					// The picture URL is the base URL plus the user id plus ".png"; for a user id
					// of 42 it ends in "42.png".
					userImageLoader.DisplayImage(AllUrls.defaultURL + mUserData.getUserId() + ".png", mimage);
					name.setText(mUserData.getName());
					city.setText(mUserData.getCity()+" "+mUserData.getCountry());
					peoplesuggestion.addView(mView);
				}
			} 
		} else
		{
			Toast.makeText(getApplicationContext(), "No Internet connection found",
					Toast.LENGTH_LONG).show();
		}
	}
	
	



	/**
	 * Stops both the header and footer indicators and blanks the refresh time text.
	 */
	protected void onLoad()
	{
		swipelistview.stopRefresh();
		swipelistview.stopLoadMore();
		swipelistview.setRefreshTime("");

	}

	/**
	 * Fetches related wishes and people in one request. It returns the wish list on success, or
	 * null, which makes onPostExecute show the "nothing found" toast.
	 */
	class WishSearchListTask extends AsyncTask<Integer, Void, ArrayList<WishListData>>
	{
		/**
		 * Both start as empty collections, so onPostExecute gets non-null lists even when the
		 * reply's arrays are empty.
		 */
		ArrayList<WishListData> wishResult = new ArrayList<WishListData>();
		Vector<SuggetionListData> suggestionResult = new Vector<SuggetionListData>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mprogressbar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected ArrayList<WishListData> doInBackground(Integer... params1)
		{
			// The shared collections are emptied first, so each run rebuilds them from scratch.
			wishList.clear();
			result.clear();
			// setPeopleData reads this server check.
			serverConn = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
			
			System.out.println("mpreference.getProfileId() "+mpreference.getProfileId());
			JSONObject jsonObject = mFunctions.relatedpeople(mpreference.getProfileId());

			// A null reply skips all parsing and ends in the null return.
			if (jsonObject != null)
			{
				// USERS WISH FETCHING
				try
				{
					// A missing or malformed "wish" array is caught here, and the people array is
					// still parsed.
					JSONArray wishArray = jsonObject.getJSONArray("wish");
					System.out.println("Json araray "+wishArray);

					for (int i = 0; i < wishArray.length(); i++)
					{
						wishList.add(convertWishListData(wishArray.getJSONObject(i)));
						// wishResult points to the shared wishList only when at least one wish
						// exists. Otherwise it stays the empty list made with the task.
						wishResult = wishList;
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
				//USERS PEOPLE FETCHING
				
				try
				{
					JSONArray peopleArray = jsonObject.getJSONArray("people");
					for (int i = 0; i < peopleArray.length(); i++)
					{
						result.add(convertSuggetionListData(peopleArray
								.getJSONObject(i)));
						suggestionResult = result;
					}
					
					// The wishes are returned only if the people array parses; if it throws, the
					// exception is swallowed and null is returned, even when wishes were loaded.
					return wishResult;
				} catch (Exception e)
				{
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(ArrayList<WishListData> result)
		{
			super.onPostExecute(result);
			mprogressbar.setVisibility(View.GONE);

		  	if (result != null)
			{
				swipelistview.setSwipeMode(SocialListView.SWIPE_MODE_BOTH);
				// Swipe offsets are 30 dp on each side, converted for the device's density.
				swipelistview.setOffsetLeft(convertDpToPixel(30.0f));
				swipelistview.setOffsetRight(convertDpToPixel(30.0f));

				// Built from the task's wishResult field rather than the result parameter; the two
				// are the same list whenever any wish was parsed.
				mAdapter = new SimpleAdapter(wishResult,RelatedClass.this, swipelistview);
				
				try
				{
					// The adapter is attached to the list only when it holds at least one wish.
					if (!mAdapter.isEmpty())
					{
						swipelistview.setAdapter(mAdapter);
					} else
					{
						mAdapter.notifyDataSetChanged();
						System.out.println("test 16");
					}
				} catch (Exception e)
				{
				}
				
				setPeopleData(suggestionResult);
				
				swipelistview.setXListViewListener(RelatedClass.this);
				// Seeds the paging offset with the number of wishes shown; for 10 wishes the first
				// load-more asks from offset 10.
				CURRENTLOADEDDATA += result.size();
			} else
			{
			
				Toast.makeText(getApplicationContext(), "No related wishes or people found !!!",
						Toast.LENGTH_LONG).show();
			}

		  	
		  
		}
	}
	/**
	 * Converts a wish JSON object into a WishListData object
	 */
	private WishListData convertWishListData(JSONObject mJsonObject)
	{
		// getString throws on the first missing key; the exception is swallowed and an object is
		// still built from whatever the fields hold.
		try
		{
			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			deathWish = mJsonObject.getString("wish");
			deathWishId = mJsonObject.getString("wish_id");
			deathWishLike = mJsonObject.getString("liked_users");
			deathWishComments = mJsonObject.getString("comment_user");
			wish_time = HandleTime.specificTime(mJsonObject.getString("wish_time"));
			likeuserid=	mJsonObject.getString("liked");
			wishimagecount = mJsonObject.getString("image_count");

		} catch (Exception e)
		{
		}

		// Return the constructed WishListData object
		return new WishListData(user_id, name, city, country, deathWish,
				deathWishId, deathWishLike, deathWishComments, wish_time,likeuserid,wishimagecount);
	}
	
	/**
	 * Converts a suggested user JSON object into a SuggetionListData object
	 */
	private SuggetionListData convertSuggetionListData(JSONObject mJsonObject)
	{
		// These are locals, so a missing key leaves it and every key read after it null in the
		// built object.
		String user_id = null, name = null, city = null, country = null;
		try
		{
			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			
		} catch (Exception e)
		{
		}

		// Return the constructed SuggetionListData object
		return new SuggetionListData(user_id, name, city, country);
		
	}
	

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Scales by density over the 160 dpi baseline and truncates; 30 dp becomes 60 px at 320 dpi
	 * and 45 px at 240 dpi.
	 */
	public int convertDpToPixel(float dp)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Opens the tapped suggestion's profile, passing the row index and user id, then finishes this
	 * screen.
	 */
	public class UserImageClick implements OnClickListener
	{

		private int position;

		public UserImageClick(int position)
		{
			this.position = position;
		}

		// ON SUGGETION USER IMAGE CLICK...
		@Override
		public void onClick(View v)
		{
			Intent profileIntent = new Intent(RelatedClass.this,
					SingleUserProfilePage.class);
			profileIntent.putExtra("position", position);
			profileIntent.putExtra("from", "notification");
			profileIntent.putExtra("user_id", result.get(position).getUserId());
			profileIntent.putExtra("color", "yellow");
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			finish();
		}

	}
	

	/**
	 * Shows a popup of two rows next to the tapped suggestion's help button. Row 0 sends that user
	 * a notification, and the other row opens a private message to them.
	 */
	public class AskforHelpClick implements OnClickListener
	{
		private int position;

		public AskforHelpClick(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			imageArry = new ArrayList<HelpPopupDataBean>();
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popupview, null);

			ListView mListView = (ListView) popupView
					.findViewById(R.id.popuplistview);
			// The popup is 0.479 of the screen width stored in preferences, and it is focusable so
			// it takes touches first.
			popupWindow = new PopupWindow(popupView,
					(int) (mpreference.getScreenWidth() * 0.479f), LayoutParams.WRAP_CONTENT,
					true);

			imageArry.add(new HelpPopupDataBean(R.drawable.sendnotification));
			imageArry.add(new HelpPopupDataBean(R.drawable.privatemsg));

			mArrayAdapter = new HelpPopupListAdapter(getApplicationContext(),
					imageArry);
			mListView.setAdapter(mArrayAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			 {   
				 @Override  public void onItemClick(AdapterView<?> arg0, View arg1, int row, long arg3) 
				 {    
					  if(row == 0)   
					  {
						  // Asking one's own profile for help shows a toast and closes the popup
						  // without sending a request.
						  if(result.get(position).getUserId().equals(mpreference.getProfileId()))
						  {
							  Toast.makeText(getApplicationContext(), "You cant get help at ur own wish..", Toast.LENGTH_LONG).show();
							  popupWindow.dismiss();
						  }
						  
						  else
						  {
							// The request runs on its own thread and the reply is read on the main
							// thread.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									UserFunctions mFunctions = new UserFunctions();
									// The network call runs on this worker thread; the reply is
									// then handled on the main thread.
									final JSONObject jsonObject = mFunctions.sendsuggetionnotification(mpreference.getProfileId(),result.get(position).getUserId());
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// Only a success value that parses to 1 shows the
												// toast and closes the popup. Any other value leaves
												// it open, and any exception, such as a null reply,
												// is printed.
												if (jsonObject.getString(KEY_SUCCESS) != null)
												{
													String res = jsonObject.getString(KEY_SUCCESS);
													if (Integer.parseInt(res) == 1)
													{
														Toast.makeText(getApplicationContext(), "Notification Send Successfully...", Toast.LENGTH_LONG).show();
														popupWindow.dismiss();
													}
												}
											} catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									});
								}
							}).start();
					      }
					  }    
					  else 
					  {
						   popupWindow.dismiss();
						   
						   Intent intent=new Intent(getApplicationContext(),PrivateMessages.class);
						    intent.putExtra("name", result.get(position).getName());
							intent.putExtra("wish_profile_id", result.get(position).getUserId());
							intent.putExtra("helped_user_id",mpreference.getProfileId());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
							// Starting an activity from the application context needs
							// FLAG_ACTIVITY_NEW_TASK, which is set on the line above.
							getApplicationContext().startActivity(intent);
					  }
				 }  
			});
			
			// A popup needs a background for touches outside it to dismiss it, which
			// setOutsideTouchable relies on.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Shifts the popup left by its own width and up by a third of the button's height, so
			// it opens to the left of the button.
			popupWindow.showAsDropDown(v,
					-(int) (mpreference.getScreenWidth() * 0.479f),
					-(v.getHeight() / 3));
		}
	}

	/**
	 * Each branch updates the button drawables and starts its screen with FLAG_ACTIVITY_CLEAR_TOP;
	 * only home also finishes this activity.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.home:
			profile.setBackgroundResource(R.drawable.profile);
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(RelatedClass.this, HomePageActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			break;

		case R.id.profile:
			home.setBackgroundResource(R.drawable.home);
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(RelatedClass.this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			break;

		case R.id.addwish:
			home.setBackgroundResource(R.drawable.home);
			this.profile.setBackgroundResource(R.drawable.profile);
			Intent addWishIntent = new Intent(RelatedClass.this, AddWish.class);
			addWishIntent.putExtra("from", "addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			break;

		case R.id.notification:
			home.setBackgroundResource(R.drawable.home);
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(RelatedClass.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;

		case R.id.more:
			home.setBackgroundResource(R.drawable.home);
			this.more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(RelatedClass.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh()
	{

	}

	/**
	 * The worker thread reads the static CURRENTLOADEDDATA and feedTab when it runs; nothing in
	 * this class changes feedTab from 0.
	 */
	@Override
	public void onLoadMore()
	{
		// The background thread requests the page and posts it as message 0, which handleMessage
		// appends on the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.obtainMessage(0, moreWishList.getMoreWishListData(CURRENTLOADEDDATA,
						feedTab)).sendToTarget();
			}
		}).start();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	
	// CHECKING INTERNET CONNECTIVITY STATUS
			public boolean haveNetworkConnection()
			{
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
				return activeNetworkInfo != null;
			}

}
