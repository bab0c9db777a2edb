/*
 * Shows one wish owned by another user, picked by the "wish_id" intent extra, with its text,
 * owner, location, likes, thumbnails and comments, and lets the viewer like it, comment, share it,
 * offer help or open a chat with the owner. onCreate binds the views, tints the wish area from the
 * "color" extra and, when a network is present, starts NotificationWishTask. Its result fills the
 * wish fields, and addlayout copies them into the views and then starts WishCommentListTask, which
 * fills wishCommentList and inflates one comment row per entry. The comment list task, the comment
 * click listeners and the comment like and post tasks all address wishCommentList entries by
 * index. Posting a comment ends by relaunching the activity with its own intent, so the whole page
 * loads again.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.adapter.HelpPopupListAdapter;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.HelpPopupDataBean;
import com.calrelix.deathwish.model.NotificationWishListData;
import com.calrelix.deathwish.model.WishCommentListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.HandleTime;
import com.calrelix.deathwish.utils.ImageLoader1;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single onClick switch on view id handles every view
 * registered with setOnClickListener(this) in onCreate.
 */
public class SingleUserWishPage extends Activity implements OnClickListener {

	/**
	 * Name of the status field read from the help-notification reply in the popup; the like and
	 * comment tasks use the literal "success" instead.
	 */
	public static String KEY_SUCCESS = "success";
	/**
	 * Static, so one value is shared by every instance of this page; onClick sets it to 1, 2 or 3
	 * before opening the matching thumbnail in ImageClass.
	 */
	public static int imagecheck = 0;
	private ImageButton home, profile, comentclick, addwish, notification,
			more, shareclick, likeclick;
	ImageButton completeicon;
	private LinearLayout backlayout;
	private FrameLayout associatesingleuserwish;
	public TextView back, wish, kindofhelp, wishlikecount, wishtime,
			wishloaction;
	public TextView singlewishlikelist, commentHeader;
	/**
	 * Position from the launching intent, 0 when absent; passed on to the owner's profile page and
	 * used by putColorExtra for the image click on a freshly posted comment row.
	 */
	int position;
	PopupWindow popupWindow;
	private LinearLayout kindofhhelplayout, kindofhhelpupper, wishlayout,
			wishimagelayout, wishComment, singlewishlikelistLL;
	public static String res;
	/**
	 * Wish fields are null until NotificationWishTask.onPostExecute copies them from the loaded
	 * wish; fdeathWishId, notify and fcolor come from the intent instead.
	 */
	private String fdeathWishId, fuserid, fname, fdeathWish, fwish_time,
			fkindofhelp, fcity, fcountry, fdeathWishComments, flikeuserid,
			fprofilepic, fcolor, notify, from, complete;
	/**
	 * Each page keeps its own; the like count is also changed locally when the like button is
	 * pressed.
	 */
	public int fdeathWishLike, fwishassociatedpeople, fimagecount;
	private ScrollView scroll1, scroll2;
	private ImageView wishpicture1, wishpicture2, wishpicture3;
	private ImageLoader1 imageLoader;
	/**
	 * Filled on the background thread by NotificationWishTask.doInBackground and read on the UI
	 * thread in its onPostExecute; a task run adds at most one entry.
	 */
	public Vector<NotificationWishListData> result;
	NotificationWishListData mWishData;
	ProgressBar setprogress;
	Preferences mPreferences;
	Intent intent2;
	private ImageView profilepic;
	UserFunctions mFunctions;
	TextView wishassociatedpeople;
	LinearLayout commentListView, commentListViewLL;
	HelpPopupListAdapter mArrayAdapter;
	UserImageLoader userImageLoader;
	TextView mCommentTextView;
	public TextView mLocation;
	CheckNetworkConnection networkConnection;
	/**
	 * Holds the latest reply to sendassocuser, written from background threads in the help popup.
	 */
	JSONObject jsonObjectassoc;
	WishCommentListData data;
	ImageButton commentLikeButton;
	ArrayList<HelpPopupDataBean> imageArry;
	/**
	 * Comments in the order they were added; OnCommentImageClick, OnCommentLikeClick and
	 * WishCommentLikeTask look entries up by the row index WishCommentListTask used when it built
	 * each row.
	 */
	Vector<WishCommentListData> wishCommentList;
	ImageView mImage;
	public TextView mName;
	Bitmap bitmap, resizedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.singleuserwishpagenew);

		// Records a named page event with the Apsalar SDK.
		Apsalar.event("Other_User_Wish Page");
		try {

			// Missing extras give position 0 and null strings; a null wish id keeps addlayout from
			// starting the comment load, and a null color picks the default tint below.
			position = getIntent().getIntExtra("position", 0);

			fdeathWishId = getIntent().getStringExtra("wish_id");
			notify = getIntent().getStringExtra("Notify");
			fcolor = getIntent().getStringExtra("color");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Two loaders: userImageLoader for the profile pictures of the owner and commenters,
		// imageLoader for the wish thumbnails.
		userImageLoader = new UserImageLoader(
				SingleUserWishPage.this.getApplicationContext());

		imageLoader = new ImageLoader1(SingleUserWishPage.this
				.getApplicationContext());

		mName = (TextView) findViewById(R.id.name);
		mFunctions = new UserFunctions();

		commentListView = (LinearLayout) findViewById(R.id.commentListView);
		commentListViewLL = (LinearLayout) findViewById(R.id.commentListViewLL);
		profilepic = (ImageView) findViewById(R.id.iconpic);
		completeicon = (ImageButton) findViewById(R.id.completeicon);
		profilepic.setOnClickListener(this);

		networkConnection = new CheckNetworkConnection(
				SingleUserWishPage.this.getApplicationContext());

		wishComment = (LinearLayout) findViewById(R.id.wishComment);

		// Each page has its own wishCommentList, made here before any comment task fills it.
		wishCommentList = null;
		result = new Vector<NotificationWishListData>();
		wishCommentList = new Vector<WishCommentListData>();
		backlayout = (LinearLayout) findViewById(R.id.singlwishbacklayout);
		backlayout.setOnClickListener(this);
		setprogress = (ProgressBar) findViewById(R.id.setprogress);
		mPreferences = new Preferences(getApplicationContext());
		wishpicture1 = (ImageView) findViewById(R.id.wishpicture1);
		wishpicture2 = (ImageView) findViewById(R.id.wishpicture2);
		wishpicture3 = (ImageView) findViewById(R.id.wishpicture3);

		wishlayout = (LinearLayout) findViewById(R.id.wishlayout);
		associatesingleuserwish = (FrameLayout) findViewById(R.id.associatesingleuserwish);
		wishimagelayout = (LinearLayout) findViewById(R.id.wishimagelayout);
		singlewishlikelistLL = (LinearLayout) findViewById(R.id.singlewishlikelistLL);

		wishimagelayout.setVisibility(View.GONE);
		mLocation = (TextView) findViewById(R.id.location);
		commentHeader = (TextView) findViewById(R.id.headerCommentList);
		wishpicture1.setOnClickListener(this);
		wishpicture2.setOnClickListener(this);
		wishpicture3.setOnClickListener(this);
		associatesingleuserwish.setOnClickListener(this);
		// Resets the stored comment count; WishCommentListTask later sets it to the loaded count
		// and CommentPostTask adds one per successful post.
		mPreferences.setCommentcont(0);

		wishassociatedpeople = (TextView) findViewById(R.id.wishassociatedpeople);
		singlewishlikelist = (TextView) findViewById(R.id.singlewishlikelist);
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		comentclick = (ImageButton) findViewById(R.id.comentclick);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		comentclick.setOnClickListener(this);
		back = (TextView) findViewById(R.id.back);
		scroll1 = (ScrollView) findViewById(R.id.scroll1);
		scroll2 = (ScrollView) findViewById(R.id.scroll2);
		Typeface fontname = Typeface.createFromAsset(getAssets(),
				"CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(fontname);
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		singlewishlikelistLL.setOnClickListener(this);
		wish = (TextView) findViewById(R.id.wish);
		addwish.setBackgroundResource(R.drawable.helpselector);
		wishlikecount = (TextView) findViewById(R.id.wishlikecount1);
		wishtime = (TextView) findViewById(R.id.wishtime);
		kindofhelp = (TextView) findViewById(R.id.kindofhelp);

		shareclick = (ImageButton) findViewById(R.id.shareclick);
		likeclick = (ImageButton) findViewById(R.id.likeclick);

		kindofhhelplayout = (LinearLayout) findViewById(R.id.kindofhhelplayout);
		kindofhhelpupper = (LinearLayout) findViewById(R.id.kindofhhelpupper);

		// The help section starts hidden; addlayout shows it only when the kind-of-help text is
		// neither empty nor the string "null".
		kindofhhelplayout.setVisibility(View.GONE);
		kindofhhelpupper.setVisibility(View.GONE);

		likeclick.setOnClickListener(this);
		shareclick.setOnClickListener(this);

		// Maps the color name to one fixed rgb background for the wish layout and the help header,
		// with the comment area set to white. A null extra uses the same rgb as "red". A name
		// outside the four leaves all three layouts at their layout defaults.
		if (fcolor != null) {

			if (fcolor.contentEquals("red")) {
				wishlayout.setBackgroundColor(Color.rgb(255, 168, 0));
				kindofhhelpupper.setBackgroundColor(Color.rgb(255, 168, 0));

				wishComment.setBackgroundColor(Color.WHITE);

			} else if (fcolor.contentEquals("brown")) {

				wishlayout.setBackgroundColor(Color.rgb(253, 81, 43));
				kindofhhelpupper.setBackgroundColor(Color.rgb(253, 81, 43));
				wishComment.setBackgroundColor(Color.WHITE);

			} else if (fcolor.contentEquals("green")) {
				wishlayout.setBackgroundColor(Color.rgb(155, 89, 182));
				kindofhhelpupper.setBackgroundColor(Color.rgb(155, 89, 182));
				wishComment.setBackgroundColor(Color.WHITE);

			} else if (fcolor.contentEquals("yellow")) {
				wishlayout.setBackgroundColor(Color.rgb(46, 204, 113));
				kindofhhelpupper.setBackgroundColor(Color.rgb(46, 204, 113));
				wishComment.setBackgroundColor(Color.WHITE);
			}

		} else {

			wishlayout.setBackgroundColor(Color.rgb(255, 168, 0));
			kindofhhelpupper.setBackgroundColor(Color.rgb(255, 168, 0));
			wishComment.setBackgroundColor(Color.WHITE);
		}

		// With no connection no task is started, so the wish fields stay null and the views keep
		// their layout contents; nothing in this class retries later.
		if (networkConnection.haveNetworkConnection()) {

			new NotificationWishTask().execute();

		}
	}

	/**
	 * Chooses the color extra from the position modulo 4, e.g. 6 % 4 = 2 gives "green" and 8 % 4 =
	 * 0 gives "red". In Java a negative position yields a negative remainder, matches no branch
	 * and adds no color. The intent is also kept in intent2.
	 */
	public void putColorExtra(int probPosition, Intent intent) {
		intent2 = intent;
		if (probPosition % 4 == 0) {

			intent.putExtra("color", "red");

		} else if (probPosition % 4 == 1) {

			intent.putExtra("color", "brown");

		} else if (probPosition % 4 == 2) {

			intent.putExtra("color", "green");

		} else if (probPosition % 4 == 3) {
			intent.putExtra("color", "yellow");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home:
			// Each navigation button switches to its pressed drawable before leaving;
			// FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and
			// removes the activities above it.
			home.setBackgroundResource(R.drawable.home_press);

			Intent i = new Intent(SingleUserWishPage.this, HomePageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.profile:
			profile.setBackgroundResource(R.drawable.profile_press);

			Intent profileIntent = new Intent(SingleUserWishPage.this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);

			break;

		case R.id.addwish:
			// A new two-item popup is built on every tap: item 0 sends a help notification to the
			// wish owner, item 1 opens a private chat with them.
			imageArry = new ArrayList<HelpPopupDataBean>();

			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View popupView = layoutInflater.inflate(R.layout.popupviewhelp, null);
			final ListView mListView = (ListView) popupView
					.findViewById(R.id.popuplistview);
			// Popup width is 0.479 of the stored screen width, e.g. 720 px gives (int) 344.88 =
			// 344 px; the final true makes the popup focusable.
			popupWindow = new PopupWindow(
					popupView,
					(int) (0.479f * (mPreferences
							.getScreenWidth())),
					LayoutParams.WRAP_CONTENT, true);
			imageArry.add(new HelpPopupDataBean(R.drawable.sendnotification));
			imageArry.add(new HelpPopupDataBean(R.drawable.privatemsg));

			mArrayAdapter = new HelpPopupListAdapter(
					getApplicationContext(), imageArry);
			mListView.setAdapter(mArrayAdapter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping help on one's own wish only shows a toast and closes the
							// popup. Before the wish has loaded, fuserid is null, so equals
							// returns false and the requests are sent.
							if (position == 0) {
								if (mPreferences.getProfileId().equals(fuserid)) {
									Toast.makeText(
											getApplicationContext(),
											"You cant help at ur own wish..",
											Toast.LENGTH_LONG).show();
									popupWindow.dismiss();
								} else {

								// The requests run off the main thread; the reply is read back on it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										UserFunctions mFunctions = new UserFunctions();
										final JSONObject jsonObject = mFunctions
												.sendsuggetionnotification(
														mPreferences.getProfileId(),
														fuserid);
										// The associate request's reply goes into jsonObjectassoc;
										// only the notification reply decides what the user sees.
										jsonObjectassoc = mFunctions.sendassocuser(
												fdeathWishId,
												mPreferences.getProfileId());

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													// A missing success key or a non-numeric value
													// throws and is caught, leaving the popup open with
													// no message; the popup is dismissed only when
													// success parses to 1.
													if (jsonObject
															.getString(KEY_SUCCESS) != null) {
														String res = jsonObject
																.getString(KEY_SUCCESS);
														if (Integer.parseInt(res) == 1) {

															Toast.makeText(
																	getApplicationContext(),
																	"Notification Send Successfully...",
																	Toast.LENGTH_LONG)
																	.show();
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
							} else {

								// The associate request runs in the background while the chat
								// opens at once, without waiting for its reply.
								new Thread(new Runnable() {
									@Override
									public void run() {
										jsonObjectassoc = mFunctions.sendassocuser(
												fdeathWishId,
												mPreferences.getProfileId());
									}
								}).start();
								popupWindow.dismiss();

								// Started from the application context, so FLAG_ACTIVITY_NEW_TASK
								// is needed; Android refuses to start an activity from a
								// non-activity context without it.
								Intent intent = new Intent(
										getApplicationContext(),
										PrivateMessages.class);
								intent.putExtra("name", fname);
								intent.putExtra("wish_profile_id", fuserid);
								intent.putExtra("helped_user_id",
										mPreferences.getProfileId());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
							}
						}
					});
			// A PopupWindow dismisses on an outside touch only when it has a background drawable,
			// which is why an empty BitmapDrawable is set here.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			// Shifts the popup left of the help button by x = -(screenWidth / 4 - buttonWidth / 2)
			// + 5; a 720 px screen and a 100 px button give -(180 - 50) + 5 = -125, and it sits 5
			// px below.
			popupWindow.showAsDropDown(
					addwish,
					-(mPreferences.getScreenWidth() / 4 - addwish
							.getWidth() / 2) + 5,
					5);
			break;

		case R.id.notification:
			notification.setBackgroundResource(R.drawable.notification_press);

			Intent messages = new Intent(SingleUserWishPage.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			break;
		case R.id.more:
			more.setBackgroundResource(R.drawable.more_press);

			Intent more = new Intent(SingleUserWishPage.this, MoreList.class);
			// The "from" extra tells MoreList it was opened from the more button.
			more.putExtra("from", "more");

			more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(more);
			break;
		case R.id.iconpic:

			Intent userProfileIntent = new Intent(SingleUserWishPage.this,
					SingleUserProfilePage.class);
			// Owner profile gets the owner id plus this page's position and color, so it uses the
			// same tint.
			userProfileIntent.putExtra("user_id", fuserid);
			userProfileIntent.putExtra("position", position);
			userProfileIntent.putExtra("color", fcolor);
			userProfileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(userProfileIntent);
			break;
		case R.id.singlewishlikelistLL:
			Intent likelist = new Intent(SingleUserWishPage.this, LikeList.class);
			// The like list screen receives both the wish id and the owner id.
			likelist.putExtra("wish_id", fdeathWishId);
			likelist.putExtra("user_id", fuserid);
			startActivity(likelist);
			break;
		case R.id.comentclick:
			showCommentDialog();
			break;
		case R.id.likeclick:

			// The count rises and the button is disabled before the server replies, so a second
			// tap on this page sends nothing more; if saving fails LikeTask only shows a toast and
			// the shown count stays raised.
			new LikeTask().execute();
			likeclick.setBackgroundResource(R.drawable.like1_press);
			likeclick.setClickable(false);
			fdeathWishLike++;
			wishlikecount.setText("" + fdeathWishLike);
			break;
		case R.id.shareclick:

			try {
				// Shares plain text made of the quoted wish and a fixed message through the system
				// chooser.
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "http://www.appsite.example");
				share.putExtra(Intent.EXTRA_TEXT, "\""+fdeathWish+"\".\n\n"+ "Please help me fulfill my DeathWish.\n\n" +"Visit www.appsite.example to download.");
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share,
						"Share DeathWish with Friends"));
				System.out.println("fdeathWish=" + fdeathWish);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.wishpicture1:
			// imagecheck holds the 1-based thumbnail number in a static field, while imageno
			// passes the 0-based index to ImageClass; wishpicture1 gives 1 and 0.
			imagecheck = 1;
			Intent bigimg = new Intent(SingleUserWishPage.this, ImageClass.class);
			bigimg.putExtra("fdeathwishid", fdeathWishId);
			bigimg.putExtra("imageno", 0);
			startActivity(bigimg);
			break;
		case R.id.wishpicture2:
			imagecheck = 2;
			Intent bigimg1 = new Intent(SingleUserWishPage.this, ImageClass.class);
			bigimg1.putExtra("fdeathwishid", fdeathWishId);
			bigimg1.putExtra("imageno", 1);
			startActivity(bigimg1);
			break;
		case R.id.wishpicture3:
			imagecheck = 3;
			Intent bigimg2 = new Intent(SingleUserWishPage.this, ImageClass.class);
			bigimg2.putExtra("fdeathwishid", fdeathWishId);
			bigimg2.putExtra("imageno", 2);
			startActivity(bigimg2);
			break;
		case R.id.associatesingleuserwish:
			// Opens the list of people associated with this wish, keyed by the wish id only.
			Intent associateWishUserIntent = new Intent(SingleUserWishPage.this,
					AssociateWishUser.class);
			associateWishUserIntent.putExtra("wish_id", fdeathWishId);
			startActivity(associateWishUserIntent);
			break;
		case R.id.singlwishbacklayout:
			// When opened with Notify equal to "notify" in any case, the page finishes and opens
			// the home page with CLEAR_TOP; otherwise it only finishes. A null Notify makes
			// equalsIgnoreCase throw, the throw is caught, and the page takes the plain path.
			try {
				if (notify.equalsIgnoreCase("notify")) {

					Intent homeIntent = new Intent(SingleUserWishPage.this,
							HomePageActivity.class);
					finish();

					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homeIntent);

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

	@Override
	public void onBackPressed() {
		try {
			// Same notification check as the back layout, followed by super.onBackPressed(), whose
			// default also finishes the activity.
			if (notify.equalsIgnoreCase("notify")) {
				Intent homeIntent = new Intent(SingleUserWishPage.this, HomePageActivity.class);

				finish();
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(homeIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * Loads the wish by id in the background and hands it to addlayout, which starts the comment
	 * load in turn.
	 */
	public class NotificationWishTask extends
			AsyncTask<Integer, Void, Vector<NotificationWishListData>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Vector<NotificationWishListData> doInBackground(
				Integer... params) {
			// The second argument is the fixed string "1"; a null reply or a missing "user_wish"
			// array ends with a null result.
			final JSONObject jsonObject = mFunctions.NotificationWishdata(
					fdeathWishId, "1");

			if (jsonObject != null) {

				try {
					JSONArray mJsonArray = jsonObject.getJSONArray("user_wish");
					// only the first wish is used
					for (int i = 0; i < mJsonArray.length(); i++) {
						// The return inside the loop ends the task after entry 0 is added, so an
						// array of three wishes adds one; an empty array falls through to return
						// null.
						result.add(convertNotificationListData(mJsonArray
								.getJSONObject(i)));
						return result;
					}

				} catch (JSONException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Vector<NotificationWishListData> result) {
			super.onPostExecute(result);
			// Loops over the activity's result field rather than the parameter, so a null
			// parameter does not stop it; with an empty field the loop is skipped and addlayout
			// still runs with null fields.
			for (int i = 0; i < SingleUserWishPage.this.result.size(); i++) {

				mWishData = SingleUserWishPage.this.result.get(i);
				fuserid = mWishData.getUser_id();
				fname = mWishData.getName();

				fdeathWish = mWishData.getWish();
				// The raw wish time is converted with HandleTime.specificTime before it is stored
				// for display.
				fwish_time = HandleTime.specificTime(mWishData.getWishtime());
				fkindofhelp = mWishData.getKindofhelp();
				fcity = mWishData.getCity();
				fcountry = mWishData.getCountry();
				fdeathWishLike = mWishData.getWishlike();
				flikeuserid = mWishData.getLikeuserid();
				fdeathWishComments = mWishData.getCommentuser();
				fimagecount = mWishData.getWishimagecount();
				fwishassociatedpeople = mWishData.getAssoc_wish_user();
				complete = mWishData.getComplete();

			}
			// Runs on the UI thread after the fields are set, which addlayout needs because it
			// touches views.
			addlayout();

		}
	}

	/**
	 * Opens the commenter's profile for one row. The user id is read from wishCommentList when the
	 * row is clicked, not when the listener is made, so a later replacement of that entry is seen.
	 * The color cycles with the row index through putColorExtra: row 0 gets red, row 1 brown, and
	 * so on.
	 */
	public class OnCommentImageClick implements OnClickListener {

		private int position;

		public OnCommentImageClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(
					SingleUserWishPage.this.getApplicationContext(),
					SingleUserProfilePage.class);
			SingleUserWishPage.this.putColorExtra(position, intent);
			intent.putExtra("position", position);
			intent.putExtra("user_id",
					wishCommentList.get(position)
							.getUserId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SingleUserWishPage.this.startActivity(intent);
		}

	}

	/**
	 * One listener per comment row; isclickable turns false after the first like, so later taps on
	 * that row do nothing.
	 */
	public class OnCommentLikeClick implements OnClickListener {

		private boolean isclickable = true;
		private int itemNumber;
		private View notifyView;

		public OnCommentLikeClick(int position, View view) {
			this.itemNumber = position;
			// Keeps the row's count TextView so a click can update the number without another
			// lookup.
			notifyView = view.findViewById(R.id.comment_like_count);
		}

		@Override
		public void onClick(View view) {
			if (isclickable) {
				// If the current user is already in the comment's like set, only the pressed
				// drawable is shown and no request is sent.
				if (wishCommentList.get(itemNumber).getLikeUserId().contains(mPreferences.getProfileId())) {

					view.setBackgroundResource(R.drawable.like1_press);
				} else {
					// Otherwise the row shows the stored count plus one at once, e.g. 4 becomes 5,
					// and WishCommentLikeTask sends the like for this index.
					isclickable = false;
					view.setBackgroundResource(R.drawable.like1_press);
					view.invalidate();
					((TextView) notifyView)
							.setText(Integer
									.toString(wishCommentList
											.get(itemNumber).getLikeCount() + 1));
					new WishCommentLikeTask().execute(itemNumber);
				}
			}
		}
	}

	/**
	 * Sends a like on this wish by the current user; it reads "success" only to detect a reply
	 * that lacks that integer field, and does not check its value.
	 */
	class LikeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject mjsonObject = mFunctions.likeWish(
					mPreferences.getProfileId(), fdeathWishId);

			// A null reply shows no toast at all.
			if (mjsonObject != null) {
				try {
					mjsonObject.getInt("success");
				} catch (JSONException e) {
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
	 * Sends a like on the comment at the given index, then replaces that entry with a copy whose
	 * count is one higher and whose like set includes the current user.
	 */
	class WishCommentLikeTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			JSONObject mjsonObject = mFunctions.commentLike(fdeathWishId,
					mPreferences.getProfileId(),
					wishCommentList.get(params[0])
							.getCommentId(),
					wishCommentList.get(params[0])
							.getUserId());

			if (mjsonObject != null) {
				try {
					mjsonObject.getInt("success");
				} catch (JSONException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Like not saved...", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				// This update runs for any non-null reply, even one that lacked success and raised
				// the toast; only a null reply leaves the entry as it was.
				Set<String> likeIds = wishCommentList.get(
						params[0]).getLikeUserId();
				likeIds.add(mPreferences.getProfileId());
				// The entry is rebuilt from the old entry's fields, with the count plus one and
				// the updated like set.
				WishCommentListData tempData = new WishCommentListData(
						wishCommentList.get(params[0])
								.getUserComment(),
						wishCommentList.get(params[0])
								.getCommentTime(),
						wishCommentList.get(params[0])
								.getUserName(),
						wishCommentList.get(params[0])
								.getUserId(),
						wishCommentList.get(params[0])
								.getCommentId(),
						wishCommentList.get(params[0])
								.getProfilePic(),
						wishCommentList.get(params[0])
								.getLikeCount() + 1, likeIds);
				wishCommentList.set(params[0], tempData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the typed text as a comment on this wish and, when it succeeds, adds a local entry and
	 * row before the page relaunches.
	 */
	class CommentPostTask extends AsyncTask<String, Void, Boolean> {

		WishCommentListData mData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject mjsonObject = mFunctions.storeWishComment(
					mPreferences.getProfileId(), fdeathWishId, params[0]);
			// posted is true only when success is 1 and cmnt_id can be read. If cmnt_id is
			// missing, getString throws while mData is being built, so the stored count has
			// already risen but no entry is added and posted is false.
			Boolean posted;
			if (mjsonObject != null) {
				try {
					if (mjsonObject.getInt("success") == 1) {

						mPreferences.setCommentcont(mPreferences
								.getCommentcont() + 1);

						Set<String> likeIds = new HashSet<String>();
						// The local entry shows "few seconds ago" as its time, the stored user
						// name, zero likes and an empty like set until the server list is
						// reloaded.
						mData = new WishCommentListData(
								params[0], // user_comment
								"few seconds ago", mPreferences.getUserName(),
								mPreferences.getProfileId(),
								mjsonObject.getString("cmnt_id"), "profile_pic",
								0, likeIds);

						// Inserted at index 0 so the newest comment comes first in the page's
						// list.
						wishCommentList.add(0, mData);

						posted = (mjsonObject.getString("cmnt_id") != null) ? true
								: false;
					} else {
						posted = false;
					}
				} catch (JSONException e) {
					posted = false;
				}
			} else {
				posted = false;
			}
			return posted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Both checks are needed, because mData stays null when the post failed before the
			// entry was built.
			if (result && mData != null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mView = inflater.inflate(R.layout.comment_item, null);
				TextView name = (TextView) mView.findViewById(R.id.name);
				TextView commentText = (TextView) mView
						.findViewById(R.id.comment_item_text);
				TextView commentTime = (TextView) mView
						.findViewById(R.id.time_of_comment);
				TextView commentLikeCount = (TextView) mView
						.findViewById(R.id.comment_like_count);
				ImageView userCommentImage = (ImageView) mView
						.findViewById(R.id.user_comment_image);
				commentLikeButton = (ImageButton) mView
						.findViewById(R.id.comment_like);
				// Header shows the stored count, already raised in doInBackground, e.g. 3 loaded
				// comments become 4.
				commentHeader.setText(new StringBuilder().append(
						mPreferences.getCommentcont()).toString());
				name.setText(mData.getUserName());
				commentText.setText(mData.getUserComment());
				commentTime.setText(mData.getCommentTime());
				commentLikeCount.setText("" + mData.getLikeCount());
				// Profile image URL is defaultURL, a slash, the user id and ".png", the same
				// pattern addlayout uses for the owner picture.
				userImageLoader.DisplayImage(AllUrls.defaultURL + "/"
						+ mData.getUserId() + ".png", userCommentImage);
				userCommentImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								SingleUserProfilePage.class);
						// Uses the activity's position field, not a row index, for both the color
						// and the position extra.
						putColorExtra(position, intent);
						intent.putExtra("position", position);
						intent.putExtra("user_id", mData.getUserId());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				});
				// A new entry's like set is empty, so the plain drawable branch is taken.
				if (mData.getLikeUserId().contains(mPreferences.getProfileId())) {
					commentLikeButton
							.setBackgroundResource(R.drawable.like1_press);
				} else {
					commentLikeButton
							.setBackgroundResource(R.drawable.like1);
					commentLikeButton.setClickable(false);
				}
				commentLikeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						commentLikeButton.setBackgroundResource(R.drawable.like1);
						commentLikeButton.setClickable(false);

					}
				});
				commentListView.addView(mView);
			}
			commentListView.invalidate();
			if (result) {
				Toast.makeText(getApplicationContext(),
						"Comment added successfully.", Toast.LENGTH_LONG).show();
			}
			// restart the page so the comment list is reloaded
			startActivity(getIntent());
			// startActivity(getIntent()) relaunches with the same extras, so wish id, color and
			// Notify carry over; this happens whether or not the post succeeded.
			finish();
		}
	}

	/**
	 * Fetches the comments for the wish id passed to execute and inflates one row per entry, in
	 * list order.
	 */
	class WishCommentListTask extends AsyncTask<String, Void, Vector<WishCommentListData>> {

		@Override
		protected Vector<WishCommentListData> doInBackground(String... params) {
			Vector<WishCommentListData> vector = null;
			UserFunctions mFunctions = new UserFunctions();
			JSONObject jObject = mFunctions.getCommentData(params[0]);

			try {
				// A null reply or a missing wish_comment array returns null, which hides the
				// progress bar. A parse error partway through the array also returns null,
				// although the earlier entries are already in wishCommentList.
				if (jObject != null) {
					JSONArray jsArray = jObject.getJSONArray("wish_comment");

					for (int i = 0; i < jsArray.length(); i++) {
						// Appends to wishCommentList, so server order is kept after any entries
						// already present.
						wishCommentList
								.add(SingleUserWishPage.this
										.convertWishCommentListData(jsArray.getJSONObject(i)));
					}
					// The returned vector is the page's list itself, so in onPostExecute
					// result.get(j) and wishCommentList.get(j) are the same entry;
					// OnCommentImageClick relies on that index.
					vector = wishCommentList;
				}
			} catch (Exception e) {
			}
			return vector;
		}

		@Override
		protected void onPostExecute(Vector<WishCommentListData> result) {
			super.onPostExecute(result);
			// Three outcomes: null hides the progress bar, an empty list shows "No Comments yet",
			// and a non-empty list stores its size as the comment count and adds a row for each
			// entry.
			if (result != null) {
				if (result.size() > 0) {
					setprogress.setVisibility(View.VISIBLE);
					// Replaces the stored count instead of adding to it.
					mPreferences.setCommentcont(result.size());
					for (int j = 0; j < result.size(); j++) {
						data = result.get(j);
						LayoutInflater inflater = (LayoutInflater) getApplicationContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View mView = inflater.inflate(R.layout.comment_item,
								null);
						TextView name = (TextView) mView
								.findViewById(R.id.name);
						TextView commentText = (TextView) mView
								.findViewById(R.id.comment_item_text);
						TextView commentTime = (TextView) mView
								.findViewById(R.id.time_of_comment);
						TextView commentLikeCount = (TextView) mView
								.findViewById(R.id.comment_like_count);
						ImageView userCommentImage = (ImageView) mView
								.findViewById(R.id.user_comment_image);
						commentLikeButton = (ImageButton) mView
								.findViewById(R.id.comment_like);
						name.setText(data.getUserName());
						commentText.setText(data.getUserComment());
						commentTime.setText(data.getCommentTime());
						commentLikeCount.setText(""
								+ data.getLikeCount());
						// wishCommentList.get(j) is the same entry as data here, because result is
						// that list.
						userImageLoader.DisplayImage(AllUrls.defaultURL + "/"
								+wishCommentList.get(j).getUserId() + ".png",
								userCommentImage);
						// The row index j is captured so the listener finds the same entry later.
						userCommentImage
								.setOnClickListener(new OnCommentImageClick(j));
						// Rows already liked by the current user start with the pressed drawable;
						// OnCommentLikeClick still checks the like set on each tap.
						if (data.getLikeUserId().contains(
								mPreferences.getProfileId())) {
							commentLikeButton
									.setBackgroundResource(R.drawable.like1_press);
						} else {
							commentLikeButton
									.setBackgroundResource(R.drawable.like1);
						}
						commentLikeButton
								.setOnClickListener(new OnCommentLikeClick(j,
										mView));
						commentListView.addView(mView);
					}
				} else {
					commentHeader.setText("No Comments yet");
				}
			} else {
				setprogress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads each field as a string in a fixed order, and the first missing key throws and is
	 * caught. That field and every later one stay null, e.g. without "city", city through complete
	 * stay null while user_id through kind_of_help keep their values. Note the mapping:
	 * "liked_users" feeds the like count and "liked" the liker ids.
	 */
	private NotificationWishListData convertNotificationListData(JSONObject mJsonObject) {
		String name = null, wish = null, city = null, country = null, wishtime = null, user_id = null, kindofhelp = null, wishlike = null, commentuser = null, likeuserid = null, wishimagecount = null, assoc_wish_user = null, complete = null;
		try {
			user_id = mJsonObject.getString("user_id");
			name = mJsonObject.getString("user_name");
			wish = mJsonObject.getString("wish");
			wishtime = mJsonObject.getString("wish_time");
			kindofhelp = mJsonObject.getString("kind_of_help");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
			wishlike = mJsonObject.getString("liked_users");
			likeuserid = mJsonObject.getString("liked");
			commentuser = mJsonObject.getString("comment_user");
			wishimagecount = mJsonObject.getString("image_count");
			assoc_wish_user = mJsonObject.getString("wish_assoc");
			complete = mJsonObject.getString("is_complete");

		} catch (Exception e) {
		}
		return new NotificationWishListData(user_id, name, wish, wishtime,
				kindofhelp, city, country, wishlike, commentuser, likeuserid,
				wishimagecount, assoc_wish_user, complete);
	}

	/**
	 * Same rule as convertNotificationListData: reading stops at the first missing key. likeCount
	 * defaults to 0 and the like set to empty, and because like_user_id is read last, a missing
	 * array leaves only the set empty.
	 */
	private WishCommentListData convertWishCommentListData(JSONObject mJsonObject) {
		String userId;
		String userName;
		String commentTime;
		String commentId;
		String userComment;
		String profilePic;
		int likeCount = 0;
		userComment = null;
		commentTime = null;
		userName = null;
		userId = null;
		commentId = null;
		profilePic = null;
		Set<String> likeUserId = new HashSet<String>();
		try {
			userComment = mJsonObject.getString("user_comment");
			// Comment time comes from "timeinmillis" through HandleTime.specificTime, matching how
			// the wish time is shown.
			commentTime = HandleTime.specificTime(mJsonObject
					.getString("timeinmillis"));
			profilePic = mJsonObject.getString("profile_pic");
			commentId = mJsonObject.getString("comment_id");
			likeCount = mJsonObject.getInt("like_count");
			userName = mJsonObject.getString("user_name");
			userId = mJsonObject.getString("user_id");
			JSONArray mjsoArrayLikeId = mJsonObject.getJSONArray("like_user_id");
			for (int i = 0; i < mjsoArrayLikeId.length(); i++) {
				likeUserId.add(mjsoArrayLikeId.getString(i));
			}
		} catch (Exception e) {
		}
		return new WishCommentListData(userComment, commentTime, userName,
				userId, commentId, profilePic, likeCount, likeUserId);
	}

	/**
	 * Builds a new dialog on each tap; Done hands the typed text to CommentPostTask and closes the
	 * dialog at once, and Cancel only closes it.
	 */
	public void showCommentDialog() {
		final Dialog commentDialog = new Dialog(SingleUserWishPage.this);
		// requestFeature has to come before setContentView on the dialog's window, or Android
		// throws.
		commentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.comment_dialog);
		// Kept in a field so the Done listener reads the text at the moment it is tapped.
		mCommentTextView = (TextView) commentDialog
				.findViewById(R.id.commentEditText);
		Button commentCancle = (Button) commentDialog
				.findViewById(R.id.commentCancle);
		Button commentDone = (Button) commentDialog
				.findViewById(R.id.commentDone);
		// Opens the soft keyboard together with the dialog.
		commentDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		commentCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});
		commentDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommentPostTask().execute(mCommentTextView.getText()
						.toString());
				commentDialog.dismiss();
			}
		});
		commentDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_bg);
		// The dialog fills the screen width and wraps its height.
		commentDialog.getWindow().setLayout(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		commentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		commentDialog.show();
	}

	/**
	 * Copies the wish fields into the views and then starts the comment load; call it on the UI
	 * thread and only after NotificationWishTask has set the fields.
	 */
	public void addlayout() {
		try {
			// complete equal to "1" shows the completed icon; a null complete throws inside the
			// try and leaves the icon as laid out.
			if (complete.equals("1")) {
				completeicon.setVisibility(View.VISIBLE);
			} else {
				completeicon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			// A null fkindofhelp throws on equals and is caught, leaving the section hidden as
			// onCreate set it.
			if (fkindofhelp.equals("null") || fkindofhelp.equals("")
					|| fkindofhelp == "" || fkindofhelp == "null") {

				kindofhhelplayout.setVisibility(View.GONE);
				kindofhhelpupper.setVisibility(View.GONE);

			} else {
				kindofhhelplayout.setVisibility(View.VISIBLE);
				kindofhhelpupper.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Substring test for the current profile id in the raw liked string; on a match the
			// like button shows pressed and is disabled, as after a like tap. A null flikeuserid
			// is caught and leaves the button unchanged.
			if (flikeuserid.contains(mPreferences.getProfileId())) {
				likeclick.setBackgroundResource(R.drawable.like1_press);
				likeclick.setClickable(false);

			} else {

				likeclick.setBackgroundResource(R.drawable.like1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mName.setText(fname);
		// Shows city and country separated by a space; StringBuilder.append writes a null field as
		// the text "null".
		mLocation.setText((new StringBuilder()).append(fcity).append(" ")
				.append(fcountry).toString());
		wish.setText(fdeathWish);
		wishlikecount.setText("" + fdeathWishLike);
		wishassociatedpeople.setText("" + fwishassociatedpeople);
		wishtime.setText(fwish_time);
		// Header starts with the wish's comment_user value; WishCommentListTask replaces it only
		// with "No Comments yet" when the list is empty.
		commentHeader.setText(new StringBuilder().append(fdeathWishComments)
				.toString());
		kindofhelp.setText(fkindofhelp);
		userImageLoader.DisplayImage((new StringBuilder()).append(
				AllUrls.defaultURL).append("/").append(fuserid).append(".png")
				.toString(), profilepic);

		// Counts 1 to 3 load thumbnails images0 up to images(count-1) from the wish id's thumbs
		// path into wishpicture1 to 3 and hide the unused slots. A count above 3 shows the row but
		// loads none, and 0 or less hides the row.
		if (fimagecount >= 1) {
			wishimagelayout.setVisibility(View.VISIBLE);
			if (fimagecount == 1) {
				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images0.jpg")
										.toString(), wishpicture1);
				wishpicture2.setVisibility(View.GONE);
				wishpicture3.setVisibility(View.GONE);
			} else if (fimagecount == 2) {
				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images0.jpg")
										.toString(), wishpicture1);

				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images1.jpg")
										.toString(), wishpicture2);
				wishpicture3.setVisibility(View.GONE);
			}
			if (fimagecount == 3) {
				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images0.jpg")
										.toString(), wishpicture1);
				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images1.jpg")
										.toString(), wishpicture2);
				imageLoader
						.DisplayImage(
								(new StringBuilder()).append(
										AllUrls.defaultURL).append(fdeathWishId)
										.append("/thumbs/images2.jpg")
										.toString(), wishpicture3);

			}
		} else {
			wishimagelayout.setVisibility(View.GONE);

		}

		// Each thumbnail is a square 0.18 of the screen width, e.g. 720 px gives (int) 129.6 = 129
		// px, with 5 px margins; hidden slots get the same params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (0.18f * (mPreferences.getScreenWidth())),
				(int) (0.18f * (mPreferences.getScreenWidth())));
		lp.setMargins(5, 5, 5, 5);

		wishpicture1.setLayoutParams(lp);
		wishpicture2.setLayoutParams(lp);
		wishpicture3.setLayoutParams(lp);
		// here i will send fdeathWishId to get all comments under this
		if (fdeathWishId != null) {
			// Runs once per page load, after the wish views are set; a second run would append the
			// same comments to wishCommentList again.
			new WishCommentListTask().execute(fdeathWishId);
		}

	}

}
