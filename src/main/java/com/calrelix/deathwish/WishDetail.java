/*
 * Shows one wish and lets the user work with it: its text, time, kind of help, pictures, like
 * count, comments, and a list of other users suggested as helpers. onCreate reads the wish id,
 * list position and color from the Intent and binds the views. When a network is present, it
 * checks the server on a worker thread and then starts NotificationWishTask and DwdProfilePicTask.
 * NotificationWishTask copies the wish record into the f-prefixed fields and calls addlayout,
 * which renders them and starts SuggetionListTask. The static fields result, wishId and
 * wishCommentList are shared by the tasks and click listeners, whose row indexes must match the
 * order in which rows were added to their layouts.
 */
package com.calrelix.deathwish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.calrelix.deathwish.model.SuggetionListData;
import com.calrelix.deathwish.model.WishCommentListData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.DownloadImage;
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

public class WishDetail extends Activity implements OnClickListener
{

	public static int										mylist													= 0;
	private ScrollView										scroll1, scroll2;
	public static boolean editwishcheck=false;

	private ImageButton														home;
	private ImageButton														profile, likeclick, shareclick, comentclick,askforhelp;
	private ImageButton														addwish;
	private ImageButton														notification;
	/**
	 * Taken from the "position" extra in onCreate; only its remainder modulo 4 is used, to pick
	 * the header background color.
	 */
	private int																position;
	private ImageButton														more;
	private HelpPopupListAdapter											mArrayAdapter;

	private ArrayList<HelpPopupDataBean>									imageArry;
	PopupWindow																popupWindow;
	/**
	 * Recreated in onCreate, then cleared and refilled by each SuggetionListTask run;
	 * UserImageClick and AskforHelpClick look users up by the index of the row they were attached
	 * to.
	 */
	public static Vector<SuggetionListData>									result;
	/**
	 * Holds the raw reply text of the delete or complete request. It is written on a worker
	 * thread; the delete path reads it back inside runOnUiThread.
	 */
	public static String													res;
	/**
	 * Starts as the wish's like count from the server and is raised by one locally when the like
	 * button is tapped.
	 */
	public static int														flikecountwishdetail;
	/**
	 * Number of wish pictures; addlayout loads thumbnails only for the values 1, 2 and 3.
	 */
	public static int														fimagecount;
	/**
	 * Static id from the "wish_id" extra; every request and screen opened from here is keyed by
	 * it.
	 */
	public static String													wishId;
	/**
	 * These f-prefixed fields are filled only by NotificationWishTask.onPostExecute and stay null
	 * until it has run, so the edit and share actions send null if used before then.
	 */
	private String															flikeuserid, fkindofhelp, fuserid;
	/**
	 * Compared with "1" in addlayout to decide whether the completed icon shows.
	 */
	String																	complete;
	private String															fdeathWish, fdeathWishComments;
	private String															fname, fcity, fwish_time, fcountry;
	ProgressBar																progsuggestion, progcomment;
	/**
	 * JSON key that the reply handlers read to decide whether a request succeeded.
	 */
	public static String													KEY_SUCCESS												= "success";
	private static String													updated													= "updated";
	private ImageButton														editwish;
	ImageButton																completeicon;
	UserImageLoader															userImageLoader;
	ImageLoader1															imageLoader1;
	TextView																mlocation, back, mkindofHelp, peoplefound, mtextView,
			associatedwishuser, timeofwish, mCommentTextView,wishlikecountdetail;
	TextView																wishdetailloaction, wishdetaillikelist, commentcountwishdetail,
			commentcountwishdetailTV;

	TextView																mname;
	WishCommentListData														data;
	/**
	 * Static comment list, recreated in onCreate and cleared by each WishCommentListTask run; its
	 * index j always matches the j-th row built from it, and CommentPostTask appends a new post at
	 * the end, just like its row.
	 */
	static Vector<WishCommentListData>										wishCommentList;

	SuggetionListData														mUserData;
	NotificationWishListData												mWishData;
	/**
	 * Appended to by NotificationWishTask and never cleared in the shown code; only its last
	 * element's values end up on screen.
	 */
	public Vector<NotificationWishListData>									resultnotification;
	LinearLayout															suggestions;
	LinearLayout															kindofhhelpupper;
	LinearLayout															wishlayout, commentListView;
	LinearLayout															wishimagelayout;
	LinearLayout															kindofhhelplayout, commentlayout;
	private FrameLayout														associatedwishdetail;

	Preferences																mPreferences;
	UserFunctions															mFunctions;
	Context																	mContext;
	private ImageView														profile_picture, mimage, picture1, picture2, picture3;
	ImageButton																suggestionbtn, commentbtn;
	CheckNetworkConnection													networkConnection;
	LinearLayout															suggestionlayout;
	Button																	linebtn;
	LinearLayout															backlayout, listitemcolor;
	/**
	 * jsonObject is overwritten for every suggestion record in the loop; jsonObjectassoc receives
	 * the reply of sendassocuser.
	 */
	JSONObject																jsonObject, jsonObjectassoc;
	JSONArray																json_wish;
	/**
	 * Bitmap downloaded by DwdProfilePicTask on a worker thread and applied to profile_picture in
	 * its onPostExecute.
	 */
	Bitmap																	resultImage, resultprofilePicture						= null;
	public static int														wishcommentcount;
	private ImageButton														commentLikeButton;
	/**
	 * assoc_wish_user is filled as a side effect of convertNotificationListData and read by
	 * addlayout to decide whether the associated-users box is clickable.
	 */
	String																	assoc_wish_user, userid, profilepic,
			individualwish, wishtime, wishimages,location,kindofhelp,username,from,suggetion;

	/**
	 * Color string from the Intent, passed on unchanged when a suggested user's profile is opened.
	 */
	String																	fcolor;

	/**
	 * Click handler for a suggested user's picture; the index it is built with points into result.
	 */
	public class UserImageClick implements OnClickListener
	{

		private int	position;

		public UserImageClick(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// If the tapped user is the signed-in profile, it shows a toast and closes the help
			// popup instead of opening a profile.
			if ((result.get(position).getUserId().equals(mPreferences.getProfileId()))
					|| (result.get(position).getUserId() == mPreferences.getProfileId()))
			{
				Toast.makeText(getApplicationContext(), "You cant help at ur own wish..", Toast.LENGTH_LONG).show();
				popupWindow.dismiss();
			}
			else
			{
				Intent userProfileIntent = new Intent(WishDetail.this, SingleUserProfilePage.class);
				userProfileIntent.putExtra("position", position);
				userProfileIntent.putExtra("from", "notification");
				userProfileIntent.putExtra("user_id", result.get(position).getUserId());
				userProfileIntent.putExtra("color",fcolor);
				// CLEAR_TOP plus the finish() below means this screen is closed once the profile
				// page opens.
				userProfileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(userProfileIntent);
				finish();
			}
		}

	}

	/**
	 * Click handler for a suggestion row's help button. It builds a two-row popup: row 0 notifies
	 * that user and links the current user to the wish, and row 1 links and opens a private chat.
	 */
	public class AskforHelpClick implements OnClickListener
	{

		private int	position;
		public AskforHelpClick(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			imageArry = new ArrayList<HelpPopupDataBean>();
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popupview, null);
			ListView mListView = (ListView) popupView.findViewById(R.id.popuplistview);
			// The popup width is 0.479 of the screen width; on a 1080 px screen that gives (int)
			// 517.32 = 517 px.
			popupWindow = new PopupWindow(popupView, (int) (mPreferences.getScreenWidth() * 0.479f), LayoutParams.WRAP_CONTENT, true);
			imageArry.add(new HelpPopupDataBean(R.drawable.sendnotification));
			imageArry.add(new HelpPopupDataBean(R.drawable.privatemsg));
			mArrayAdapter = new HelpPopupListAdapter(getApplicationContext(), imageArry);
			mListView.setAdapter(mArrayAdapter);

			mListView.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int row, long arg3)
				{
					if (row == 0)
					{
						// Row 0 refuses to notify the signed-in user about their own wish; the
						// same toast and dismiss are used as in UserImageClick.
						if ((result.get(position).getUserId().equals(mPreferences.getProfileId())))
						{
							Toast.makeText(getApplicationContext(), "You cant help at ur own wish..", Toast.LENGTH_LONG).show();
							popupWindow.dismiss();
						}
						else
						{
							// The requests run off the main thread; the reply is read back on it.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// Both requests run one after the other on this worker thread;
									// only the first reply decides the toast, and the second is
									// stored in jsonObjectassoc.
									UserFunctions mFunctions = new UserFunctions();
									final JSONObject jsonObject = mFunctions.sendsuggetionnotification(mPreferences.getProfileId(),
											result.get(position).getUserId());
									jsonObjectassoc = mFunctions.sendassocuser(wishId, mPreferences.getProfileId());
									// The reply is inspected on the UI thread because it shows a
									// Toast and dismisses the popup.
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// getString throws when the key is absent, and a
												// null reply throws here too; both land in the
												// catch, which only prints. The popup then stays
												// open.
												if (jsonObject.getString(KEY_SUCCESS) != null)
												{
													String res = jsonObject.getString(KEY_SUCCESS);
													// Only a success value that parses to 1 confirms the
													// send; any other number leaves the popup open with
													// no message.
													if (Integer.parseInt(res) == 1)
													{
														Toast.makeText(getApplicationContext(), "Notification Send Successfully...", Toast.LENGTH_LONG).show();
														popupWindow.dismiss();
													}
												}
											}
											catch (Exception e)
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
						// Row 1 sends the association request without waiting for its reply and
						// opens the private-message screen straight away.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								jsonObjectassoc = mFunctions.sendassocuser(wishId, mPreferences.getProfileId());
							}
						}).start();
						popupWindow.dismiss();
						Intent intent = new Intent(getApplicationContext(), PrivateMessages.class);
						intent.putExtra("name", result.get(position).getName());
						intent.putExtra("wish_profile_id", result.get(position).getUserId());
						intent.putExtra("helped_user_id", mPreferences.getProfileId());
						// NEW_TASK is set because the activity is started through the application
						// context rather than this Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					}
				}
			});

			// Giving the popup a background drawable lets the outside-touch setting below close it
			// when the user taps elsewhere.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Shifting left by the popup's own width puts its right edge at the anchor's left
			// edge. The y offset pulls it up by a third of the anchor height, for example -30 for
			// a 90 px button.
			popupWindow.showAsDropDown(v, -(int) (mPreferences.getScreenWidth() * 0.479f), -(v.getHeight() / 3));

		}

	}

	/**
	 * Loads the record for wishId on a background thread and hands it to addlayout. doInBackground
	 * always returns null, so onPostExecute reads resultnotification instead of its parameter.
	 */
	public class NotificationWishTask extends AsyncTask<Integer, Void, Vector<NotificationWishListData>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Vector<NotificationWishListData> doInBackground(Integer... arg0)
		{
			JSONArray mJsonArray;
			// The second argument is always "0" here.
			JSONObject jsonObject	= mFunctions.NotificationWishdata(wishId, "0");

			try
			{
				if (jsonObject != null)
				{

					mJsonArray = jsonObject.getJSONArray("user_wish");

					System.out.println("mJsonArray" + mJsonArray);
					for (int i = 0; i < mJsonArray.length(); i++)
					{
						resultnotification.add(convertNotificationListData(mJsonArray.getJSONObject(i)));

					}

				}
			}
			catch (JSONException e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Vector<NotificationWishListData> result)
		{
			super.onPostExecute(result);
			// Each pass overwrites the same fields, so with several records the last one wins.
			// With none, the fields keep their earlier values, and addlayout still runs and shows
			// them.
			for (int i = 0; i < resultnotification.size(); i++)
			{
				mWishData = resultnotification.get(i);
				fuserid = mWishData.getUser_id();
				fname = mWishData.getName();

				fdeathWish = mWishData.getWish();
				// The raw wish time is turned into display text by HandleTime.specificTime before
				// it is stored.
				fwish_time = HandleTime.specificTime(mWishData.getWishtime());

				fkindofhelp = mWishData.getKindofhelp();
				fcity = mWishData.getCity();
				fcountry = mWishData.getCountry();
				flikecountwishdetail = mWishData.getWishlike();
				flikeuserid = mWishData.getLikeuserid();
				fdeathWishComments = mWishData.getCommentuser();
				fimagecount = mWishData.getWishimagecount();
				complete=mWishData.getComplete();
			}
			// addlayout must run after the fields above are set, since it renders them and
			// branches on complete, fkindofhelp and fimagecount.
			addlayout();

		}

	}

	/**
	 * Reads one wish record key by key. A missing key throws, and the catch leaves that field and
	 * every later one null. It also writes the activity field assoc_wish_user, which addlayout
	 * reads later.
	 */
	private NotificationWishListData convertNotificationListData(JSONObject mJsonObject)
	{

		String user_id = null, name = null, city = null, country = null, wish = null, wishtime = null,
				complete = null;
		String kindofhelp = null, wishlike = null, commentuser = null, likeuserid = null,
				wishimagecount = null;

		try
		{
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
			complete=mJsonObject.getString("is_complete");

		}
		catch (Exception e)
		{
		}
		return new NotificationWishListData(user_id, name, wish, wishtime, kindofhelp, city, country, wishlike,
				commentuser, likeuserid, wishimagecount, assoc_wish_user,complete);
	}

	/**
	 * Downloads the signed-in user's picture as a PNG named by profile id under
	 * AllUrls.defaultURL. Both branches apply the result, so a failed download sets a null bitmap.
	 */
	class DwdProfilePicTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			resultImage = DownloadImage.downloadBitmap(AllUrls.defaultURL + "/" + mPreferences.getProfileId() + ".png");
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (resultImage != null)
			{
				profile_picture.setImageBitmap(resultImage);
			}
			else
			{
				profile_picture.setImageBitmap(resultImage);
			}
		}

	}

	/**
	 * Rebuilds the suggested-helpers list. It clears result, fetches suggestions for wishId,
	 * leaves out the signed-in user, checks the server, and then redraws the rows.
	 */
	class SuggetionListTask extends AsyncTask<Void, Void, Void>
	{
		// The server check runs in doInBackground; onPostExecute reads its answer here.
		boolean	serverUp;

		@Override
		protected void onPreExecute()
		{
			// Clearing on the UI thread before the background fetch means result only ever holds
			// this run's records.
			if (result != null && result.size() > 0)
			{
				result.clear();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... urls)
		{
			UserFunctions mFunctions = new UserFunctions();
			JSONObject json = mFunctions.getUserAllSuggetions(wishId);
			try
			{
				// Only the presence of the success key is checked, not its value; a missing key
				// throws and is caught below.
				if (json != null && json.getString(KEY_SUCCESS) != null)
				{
					// If the "suggestion" array is missing or malformed, the exception is printed
					// and result keeps whatever was added before the error.
					json_wish = json.getJSONArray("suggestion");

					for (int i = 0; i < json_wish.length(); i++)
					{
						jsonObject = json_wish.getJSONObject(i);

						// the current user is left out of the suggestions
						if (!mPreferences.getProfileId().equals(jsonObject.getString("profile_id")))
						{
							result.add(convertSuggetionListData(json_wish.getJSONObject(i)));

						}
					}

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The server check runs after the fetch on this background thread, so the UI thread
			// never blocks on it.
			serverUp = CheckServerConnection.checkServerConnection(AllUrls.homeURL);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Old rows are removed first, because the suggestion tab can rerun this task and the
			// rows would otherwise pile up.
			if (suggestions != null)
			{
				suggestions.removeAllViews();
			}
			// The count is written before the network and server checks, so it shows even when no
			// rows are drawn.
			peoplefound.setText(String.valueOf(WishDetail.result.size()));
			progsuggestion.setVisibility(View.GONE);

				if (networkConnection.haveNetworkConnection())
				{

					if (serverUp)
					{
						// Rows are added in result order, so the index i passed to both listeners
						// names the same user the row displays.
						for (int i = 0; i < WishDetail.result.size(); i++)
						{

							View mView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.suggetion_view, null);

							mUserData = WishDetail.result.get(i);
							TextView name = (TextView) mView.findViewById(R.id.name);
							TextView city = (TextView) mView.findViewById(R.id.city);
							askforhelp = (ImageButton) mView.findViewById(R.id.askforhelp);
							// The shared askforhelp and mimage fields end up pointing at the last
							// row's views; each row's own listener carries its index.
							askforhelp.setOnClickListener(new AskforHelpClick(i));

							mimage = (ImageView) mView.findViewById(R.id.image);
							mimage.setOnClickListener(new UserImageClick(i));

							userImageLoader.DisplayImage(AllUrls.defaultURL + mUserData.getUserId() + ".png", mimage);

							name.setText(mUserData.getName());
							city.setText(mUserData.getCity() + " " + mUserData.getCountry());
							suggestions.addView(mView);
							mView.invalidate();

						}
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "No Internet connection found", Toast.LENGTH_LONG).show();
				}


				super.onPostExecute(result);
		}
	}

	/**
	 * Reads one suggestion record; a missing key leaves that field and all later ones null, and an
	 * object is returned anyway.
	 */
	private SuggetionListData convertSuggetionListData(JSONObject mJsonObject)
	{
		String user_id = null, name = null, city = null, country = null;
		try
		{
			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");
		}
		catch (Exception e)
		{

		}

		return new SuggetionListData(user_id, name, city, country);
	}

	/**
	 * Reads one comment record into a WishCommentListData. Its time goes through
	 * HandleTime.specificTime, and the like_user_id array becomes a set of ids. If a key is
	 * missing, the rest keep their defaults: null strings, zero likes and whatever ids were added
	 * so far.
	 */
	private WishCommentListData convertWishCommentListData(JSONObject mJsonObject)
	{
		String comment = null, time = null, commenterName = null, commenterId = null, cmntId = null,
				picture = null;
		int likes = 0;
		Set<String> likedBy = new HashSet<String>();
		try
		{
			comment = mJsonObject.getString("user_comment");
			time = HandleTime.specificTime(mJsonObject.getString("timeinmillis"));
			picture = mJsonObject.getString("profile_pic");
			cmntId = mJsonObject.getString("comment_id");
			likes = mJsonObject.getInt("like_count");
			commenterName = mJsonObject.getString("user_name");
			commenterId = mJsonObject.getString("user_id");
			JSONArray likedByArray = mJsonObject.getJSONArray("like_user_id");
			for (int k = 0; k < likedByArray.length(); k++)
			{
				likedBy.add(likedByArray.getString(k));
			}
		}
		catch (Exception e)
		{

		}

		return new WishCommentListData(comment, time, commenterName, commenterId, cmntId, picture, likes, likedBy);
	}

	/**
	 * Loads the comments of the wish id passed as params[0] into the static wishCommentList and
	 * draws one comment_item row per entry.
	 */
	class WishCommentListTask extends AsyncTask<String, Void, Vector<WishCommentListData>>
	{
		@Override
		protected void onPreExecute()
		{

			try
			{
				// Clearing on the UI thread before the fetch keeps the list from mixing in entries
				// from an earlier load; the catch ignores any failure.
				if (wishCommentList != null)
					wishCommentList.clear();
			}
			catch (Exception e)
			{

			}
			super.onPreExecute();
		}

		@Override
		protected Vector<WishCommentListData> doInBackground(String... params)
		{
			JSONArray jsArray;
			JSONObject jsObject;
			Vector<WishCommentListData> mVector = null;
			JSONObject jObject = new UserFunctions().getCommentData(params[0]);
			try
			{
				if (jObject != null)
				{
					jsArray = jObject.getJSONArray("wish_comment");

					for (int i = 0; i < jsArray.length(); i++)
					{
						jsObject = jsArray.getJSONObject(i);

						WishDetail.wishCommentList.add(convertWishCommentListData(jsObject));
					}

					// This returns the static vector itself, so onPostExecute's result and
					// wishCommentList are the same object and share indexes.
					return WishDetail.wishCommentList;
				}
			}
			catch (Exception e)
			{

			}
			// A null reply, a missing array or a conversion error returns null, which
			// onPostExecute treats as "draw nothing".
			return mVector;
		}

		@Override
		protected void onPostExecute(Vector<WishCommentListData> result)
		{
			super.onPostExecute(result);

			progcomment.setVisibility(View.GONE);
			// On a null result only the progress bar is hidden; rows from an earlier load stay on
			// screen.
			if (result == null)
			{
				return;
			}

			// An empty result also leaves the existing rows and the stored count untouched.
			if (result.size() > 0)
			{
				if (commentListView != null)
				{
					commentListView.removeAllViews();
				}
				// The stored count becomes the number of loaded comments; CommentPostTask adds one
				// to it for each new post.
				mPreferences.setCommentcont(result.size());

				for (int j = 0; j < result.size(); j++)
				{
					data = result.get(j);

					View mView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.comment_item, null);

					TextView name = (TextView) mView.findViewById(R.id.name);
					TextView commentText = (TextView) mView.findViewById(R.id.comment_item_text);
					TextView commentTime = (TextView) mView.findViewById(R.id.time_of_comment);
					TextView commentLikeCount = (TextView) mView.findViewById(R.id.comment_like_count);
					ImageView userCommentImage = (ImageView) mView.findViewById(R.id.user_comment_image);
					commentLikeButton = (ImageButton) mView.findViewById(R.id.comment_like);

					userImageLoader.DisplayImage(AllUrls.defaultURL + "/" + wishCommentList.get(j).getUserId() + ".png",
							userCommentImage);
					userCommentImage.setOnClickListener(new OnCommentImageClick(j));
					name.setText(data.getUserName());
					commentText.setText(data.getUserComment());
					commentTime.setText(data.getCommentTime());
					commentLikeCount.setText(String.valueOf(data.getLikeCount()));

					// The like button starts pressed when the signed-in profile id is in that
					// comment's set of likers.
					if (data.getLikeUserId().contains(mPreferences.getProfileId()))
					{
						commentLikeButton.setBackgroundResource(R.drawable.like1_press);
					}
					else
					{
						commentLikeButton.setBackgroundResource(R.drawable.like1);
					}

					// The listener receives the row view so it can update that row's own
					// like-count text.
					commentLikeButton.setOnClickListener(new OnCommentLikeClick(j, mView));

					commentListView.addView(mView);
				}

			}
		}
	}

	/**
	 * Like handler for one comment row. Each listener allows one like through isclickable, and
	 * comments the user already liked only get the pressed image again.
	 */
	public class OnCommentLikeClick implements View.OnClickListener
	{
		private int		itemNumber;
		private View	notifyView;
		private boolean	isclickable = true;

		public OnCommentLikeClick(int position, View view)
		{
			this.itemNumber = position;
			// Only the count TextView of the row is kept, not the row itself.
			notifyView = view.findViewById(R.id.comment_like_count);
		}

		@Override
		public void onClick(View v)
		{
			if (isclickable)
			{
				if (wishCommentList.get(this.itemNumber).getLikeUserId().contains(mPreferences.getProfileId()))
				{
					v.setBackgroundResource(R.drawable.like1_press);
				}
				else
				{
					// Setting the flag first makes later taps on this row do nothing, so only one
					// like request is sent from it.
					isclickable = false;
					v.setBackgroundResource(R.drawable.like1_press);
					v.invalidate();
					((TextView) notifyView).setText(String.valueOf(wishCommentList.get(this.itemNumber).getLikeCount() + 1));
					new WishCommentLikeTask().execute(new Integer[] { this.itemNumber });
				}
			}
		}
	}

	/**
	 * Sends a like for the comment at index pos[0] and then rewrites that list entry with the user
	 * added and the count raised by one.
	 */
	class WishCommentLikeTask extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... pos)
		{
			JSONObject mjsonObject;
			mjsonObject = mFunctions.commentLike(wishId, mPreferences.getProfileId(),
					wishCommentList.get(pos[0]).getCommentId(), wishCommentList.get(pos[0]).getUserId());

			if (mjsonObject != null)
			{
				try
				{
					// The value is read only to find out whether the key exists; a missing key
					// shows the "Like not saved" toast on the UI thread, and the number itself is
					// not checked.
					mjsonObject.getInt("success");

				}
				catch (JSONException e)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "Like not saved...", Toast.LENGTH_LONG).show();
						}
					});
				}

				// The local entry is updated whenever a reply arrived, even when the toast was
				// shown. The profile id is added to the set from getLikeUserId, and the entry is
				// rebuilt with count plus one, for example 4 to 5.
				Set<String> likeIds = wishCommentList.get(pos[0]).getLikeUserId();
				likeIds.add(mPreferences.getProfileId());
				WishCommentListData tempData = new WishCommentListData(wishCommentList.get(pos[0]).getUserComment(),
						wishCommentList.get(pos[0]).getCommentTime(), wishCommentList.get(pos[0]).getUserName(),
						wishCommentList.get(pos[0]).getUserId(), wishCommentList.get(pos[0]).getCommentId(),
						wishCommentList.get(pos[0]).getProfilePic(), wishCommentList.get(pos[0]).getLikeCount() + 1,
						likeIds);
				// Replacing the entry at the same index keeps list positions aligned with the rows
				// on screen.
				wishCommentList.set(pos[0], tempData);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

		}
	}

	/**
	 * Opens the profile of the commenter at this index; unlike UserImageClick it leaves this
	 * screen open.
	 */
	public class OnCommentImageClick implements View.OnClickListener
	{
		private int	position;

		public OnCommentImageClick(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(), SingleUserProfilePage.class);
			intent.putExtra("from", "notification");
			intent.putExtra("user_id", wishCommentList.get(position).getUserId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Posts the text in args[0] as a comment on wishId. On success it appends a local entry and
	 * one new row, so the comment appears without reloading the list.
	 */
	class CommentPostTask extends AsyncTask<String, Void, Boolean>
	{
		WishCommentListData	mData;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... args)
		{

			JSONObject mjsonObject;

			Boolean b = false;
			mjsonObject = mFunctions.storeWishComment(mPreferences.getProfileId(), wishId, args[0]);
			if (mjsonObject != null)
			{
				try
				{
					int i = mjsonObject.getInt("success");
					// Only a success value of 1 counts; then the stored comment count goes up by
					// one and a local entry is built with "few seconds ago" as its time, zero
					// likes and an empty liker set.
					if (i == 1)
					{
						mPreferences.setCommentcont(mPreferences.getCommentcont() + 1);
						Set<String> likeIds = new HashSet<String>();
						mData = new WishCommentListData(args[0], "few seconds ago", mPreferences.getUserName(),
								mPreferences.getProfileId(), mjsonObject.getString("cmnt_id"), "profile_pic", 0,
								likeIds);
						// The entry is appended at the end of wishCommentList, just as its row is
						// appended to commentListView below, so the two keep the same indexes.
						wishCommentList.add(mData);
						if (mjsonObject.getString("cmnt_id") != null)
						{
							b = true;
						}
					}

				}
				catch (JSONException e)
				{

				}

			}
			// The result is true only when success was 1 and cmnt_id could be read; any JSON error
			// leaves it false.
			return b;

		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			super.onPostExecute(result);
			if (result)
			{
				if (mData != null)
				{
					View mView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.comment_item, null);

					TextView name = (TextView) mView.findViewById(R.id.name);
					TextView commentText = (TextView) mView.findViewById(R.id.comment_item_text);
					TextView commentTime = (TextView) mView.findViewById(R.id.time_of_comment);
					TextView commentLikeCount = (TextView) mView.findViewById(R.id.comment_like_count);
					ImageView userCommentImage = (ImageView) mView.findViewById(R.id.user_comment_image);
					commentLikeButton = (ImageButton) mView.findViewById(R.id.comment_like);

					// The comment count text comes from the stored preference count that was
					// raised in doInBackground.
					commentcountwishdetail.setText(String.valueOf(mPreferences.getCommentcont()));
					name.setText(mData.getUserName());
					commentText.setText(mData.getUserComment());
					commentTime.setText(mData.getCommentTime());
					commentLikeCount.setText(String.valueOf(mData.getLikeCount()));
					userImageLoader.DisplayImage(AllUrls.defaultURL + "/" + mData.getUserId() + ".png", userCommentImage);
					userCommentImage.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							Intent intent = new Intent(getApplicationContext(), SingleUserProfilePage.class);
							intent.putExtra("from", "notification");
							intent.putExtra("user_id", mData.getUserId());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});


					if (mData.getLikeUserId().contains(mPreferences.getProfileId()))
					{
						commentLikeButton.setBackgroundResource(R.drawable.like1_press);
					}
					else
					{
						commentLikeButton.setBackgroundResource(R.drawable.like1);
						commentLikeButton.setClickable(false);
					}

					// This row's like button only changes its image and disables itself; it sends
					// no request to the server.
					commentLikeButton.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							commentLikeButton.setBackgroundResource(R.drawable.like1);
							commentLikeButton.setClickable(false);
						}
					});
					commentListView.addView(mView);

				}

			}
			// The list is redrawn whether or not the post succeeded.
			commentListView.invalidate();
		}
	}

	/**
	 * Sets up the screen, reads the Intent extras, binds the views and listeners, and starts the
	 * first data load when a network is present.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title and fullscreen window features are requested before setContentView, the point
		// by which Android requires window features to be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wishdetail);

		// Logs a page event through the Apsalar SDK.
		Apsalar.event("My_wish page");

		// The static suggestion list is replaced each time this screen is created, so rows from an
		// earlier instance are not reused.
		result = new Vector<SuggetionListData>();
		mPreferences = new Preferences(getApplicationContext());
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		userImageLoader = new UserImageLoader(getApplicationContext());
		imageLoader1 = new ImageLoader1(getApplicationContext());
		mFunctions = new UserFunctions();
		try
		{
			// A missing "position" extra defaults to 0, which picks the first of the four header
			// colors.
			position = getIntent().getIntExtra("position", 0);
			wishId = getIntent().getStringExtra("wish_id");
			fcolor = getIntent().getStringExtra("color");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		System.out.println("complete"+complete);
		completeicon = (ImageButton) findViewById(R.id.completeicon);
		progsuggestion = (ProgressBar) findViewById(R.id.progsuggestion);
		progcomment = (ProgressBar) findViewById(R.id.progcomment);
		wishCommentList = null;
		// The comment list is made empty and non-null before any task can touch it.
		wishCommentList = new Vector<WishCommentListData>();
		timeofwish = (TextView) findViewById(R.id.wishforsuggetiontime);
		mname = (TextView) findViewById(R.id.mname);

		mlocation = (TextView) findViewById(R.id.mlocation);
		peoplefound = (TextView) findViewById(R.id.peoplefound);
		resultnotification = new Vector<NotificationWishListData>();

		associatedwishuser = (TextView) findViewById(R.id.associatedwishuser);

		wishlikecountdetail = (TextView) findViewById(R.id.wishlikecountdetail);

		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		addwish = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);

		scroll1 = (ScrollView) findViewById(R.id.scroll1);
		scroll2 = (ScrollView) findViewById(R.id.scroll2);

		editwish = (ImageButton) findViewById(R.id.editwishdetail);

		likeclick = (ImageButton) findViewById(R.id.likeclick);
		shareclick = (ImageButton) findViewById(R.id.shareclick);
		comentclick = (ImageButton) findViewById(R.id.comentclick);

		associatedwishdetail = (FrameLayout) findViewById(R.id.associatedwishdetail);
		suggestionlayout = (LinearLayout) findViewById(R.id.suggestionlayout);
		commentlayout = (LinearLayout) findViewById(R.id.commentlayout);

		// The screen opens on the suggestion tab: the comment layout is hidden, and the c1/c4
		// images mark suggestions as the active tab.
		commentlayout.setVisibility(View.GONE);

		suggestionbtn = (ImageButton) findViewById(R.id.suggestionbtn);
		commentbtn = (ImageButton) findViewById(R.id.commentbtn);
		suggestionbtn.setBackgroundResource(R.drawable.c1);
		commentbtn.setBackgroundResource(R.drawable.c4);

		likeclick.setOnClickListener(this);
		shareclick.setOnClickListener(this);
		comentclick.setOnClickListener(this);
		associatedwishdetail.setOnClickListener(this);
		// The associated-users box starts unclickable; addlayout enables it once an associated
		// user is known.
		associatedwishdetail.setClickable(false);

		wishimagelayout = (LinearLayout) findViewById(R.id.wishimagelayout);
		// The image row and both kind-of-help areas stay hidden until addlayout has the wish data.
		wishimagelayout.setVisibility(View.GONE);

		wishlayout = (LinearLayout) findViewById(R.id.wishlayout);
		kindofhhelplayout = (LinearLayout) findViewById(R.id.wishkindofhhelplayout);
		kindofhhelpupper = (LinearLayout) findViewById(R.id.wishkindofhhelpupper);

		kindofhhelplayout.setVisibility(View.GONE);
		kindofhhelpupper.setVisibility(View.GONE);

		mkindofHelp = (TextView) findViewById(R.id.kindofhelpwish);

		editwish.setOnClickListener(this);
		commentListView = (LinearLayout) findViewById(R.id.commentListView);
		commentcountwishdetail = (TextView) findViewById(R.id.commentcountwishdetail);
		commentcountwishdetailTV = (TextView) findViewById(R.id.commentcountwishdetailTV);
		profile_picture = (ImageView) findViewById(R.id.iconpicwishdetail);

		wishdetaillikelist = (TextView) findViewById(R.id.wishdetaillikelist);

		wishdetaillikelist.setOnClickListener(this);
		picture1 = (ImageView) findViewById(R.id.picture1);
		picture2 = (ImageView) findViewById(R.id.picture2);
		picture3 = (ImageView) findViewById(R.id.picture3);
		picture1.setOnClickListener(this);
		picture2.setOnClickListener(this);
		picture3.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		home.setOnClickListener(this);
		addwish.setBackgroundResource(R.drawable.pushselector);

		listitemcolor = (LinearLayout) findViewById(R.id.layoutcolor);

		// Setting the background color according to position
		if (position % 4 == 0)
		{

			wishlayout.setBackgroundColor(Color.rgb(46,204,113));
			kindofhhelpupper.setBackgroundColor(Color.rgb(46,204,113));
		}
		else if (position % 4 == 1)
		{
			wishlayout.setBackgroundColor(Color.rgb(253,81,43));
			kindofhhelpupper.setBackgroundColor(Color.rgb(253, 81, 43));
		}
		else if (position % 4 == 2)
		{
			wishlayout.setBackgroundColor(Color.rgb(155, 89, 182));
			kindofhhelpupper.setBackgroundColor(Color.rgb(155, 89, 182));
		}
		else if (position % 4 == 3)
		{
			wishlayout.setBackgroundColor(Color.rgb(255,168,0));
			kindofhhelpupper.setBackgroundColor(Color.rgb(255,168,0));
		}
		// The network test runs on the main thread, but the server check runs on t0. The record
		// and picture tasks start only if the server answers, and when it does not, nothing loads
		// and no message appears.
		if (networkConnection.haveNetworkConnection())
		{
			Thread t0 = new Thread()
			{
				public void run()
				{
					if (CheckServerConnection.checkServerConnection(AllUrls.homeURL))
					{
						Thread t1 = new Thread()
						{
							public void run()
							{
								new NotificationWishTask().execute();

							}
						};
						t1.start();
						Thread t2 = new Thread()
						{
							public void run()
							{
								new DwdProfilePicTask().execute();

							}
						};
						t2.start();
					}
				}
			};
			t0.start();
		}
		else
		{

			Toast.makeText(getApplicationContext(), "No Internet connection found", Toast.LENGTH_LONG).show();
		}

		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		suggestions = (LinearLayout) findViewById(R.id.suggestions);
		back = (TextView) findViewById(R.id.back);
		// The back label uses a font loaded from the app's assets.
		Typeface face = Typeface.createFromAsset(getAssets(), "CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		backlayout.setOnClickListener(this);
		mtextView = (TextView) findViewById(R.id.wishforsuggestion);
		profile_picture.setOnClickListener(this);

		// Switches to the suggestion tab and reruns SuggetionListTask each time it is tapped,
		// provided a network is present and the server answers.
		suggestionbtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0)
			{
				suggestionlayout.invalidate();
				commentlayout.setVisibility(View.GONE);
				suggestionlayout.setVisibility(View.VISIBLE);
				suggestionbtn.setBackgroundResource(R.drawable.c1);
				commentbtn.setBackgroundResource(R.drawable.c4);

				Thread t = new Thread()
				{
					public void run()
					{
						if (networkConnection.haveNetworkConnection())
						{

							if (CheckServerConnection.checkServerConnection(AllUrls.homeURL))
							{
								new SuggetionListTask().execute();
							}
						}

					}
				};
				t.start();
			}
		});

		// Switches to the comment tab and reloads the comments for wishId on every tap, with no
		// network or server check first.
		commentbtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0)
			{
				commentlayout.invalidate();
				commentlayout.setVisibility(View.VISIBLE);
				suggestionlayout.setVisibility(View.GONE);
				suggestionbtn.setBackgroundResource(R.drawable.c2);
				commentbtn.setBackgroundResource(R.drawable.c3);

				Thread t1 = new Thread()
				{
					public void run()
					{

						new WishCommentListTask().execute(new String[] { wishId });

					}
				};
				t1.start();

			}
		});
		// The result of this call is not used.
		networkConnection.haveNetworkConnection();

	}

	/**
	 * Single handler for the screen's own buttons, chosen by view id; most navigation cases open
	 * another screen with CLEAR_TOP and then finish this one.
	 */
	@Override
	public void onClick(View v)
	{
		Intent profileIntent;
		Intent chatIntent;
		Intent moreIntent;

		switch (v.getId())
		{
		case R.id.iconpicwishdetail:
			Intent icon = new Intent(WishDetail.this, ProfileActivity.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(icon);
			finish();
			break;
		case R.id.backlayout:

			System.out.println("share in exception");
			finish();

			break;
		case R.id.editwishdetail:

			// The wish menu reuses the popup layout with three rows: edit, delete and mark
			// complete.
			imageArry = new ArrayList<HelpPopupDataBean>();
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popupview, null);
			ListView mListView = (ListView) popupView.findViewById(R.id.popuplistview);
			popupWindow = new PopupWindow(popupView, (int) (mPreferences.getScreenWidth() * 0.479f),
					LayoutParams.WRAP_CONTENT, true);
			imageArry.add(new HelpPopupDataBean(R.drawable.editwish1));
			imageArry.add(new HelpPopupDataBean(R.drawable.deletewish1));
			imageArry.add(new HelpPopupDataBean(R.drawable.completed));
			mArrayAdapter = new HelpPopupListAdapter(getApplicationContext(), imageArry);
			mListView.setAdapter(mArrayAdapter);

			mListView.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int row, long arg3)
				{
					// Row 0 passes the current wish text and kind of help into AddWish in edit
					// mode; these are null if NotificationWishTask has not yet finished.
					if (row == 0)
					{

						Intent addWishIntent = new Intent(WishDetail.this, AddWish.class);
						addWishIntent.putExtra("from", "editwish");
						addWishIntent.putExtra("wishid", wishId);
						addWishIntent.putExtra("wish", fdeathWish);
						addWishIntent.putExtra("lookingfor", fkindofhelp);
						addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(addWishIntent);
						finish();
						popupWindow.dismiss();

					}
					else if (row == 1)
					{
						// The request runs off the main thread; the reply is read back on it.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// The delete request runs on a worker thread; its reply text is
								// checked for "true" on the UI thread, and only then does the user
								// go to the profile screen and this one close.
								res = UserFunctions.deletewish("http://app-site.example/app/iPhone/delete_wish.php", wishId,
										mPreferences.getProfileId());
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (res.contains("true"))
										{
											Intent profileIntent = new Intent(WishDetail.this, ProfileActivity.class);
											profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(profileIntent);
											finish();
										}
										else
										{
											System.out.println("not deleted");
										}
									}
								});
							}
						}).start();
					}
					else if (row == 2)
					{
						// The completion request goes through the same deletewish helper with a
						// different endpoint; its reply is not checked.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								res = UserFunctions.deletewish("http://app-site.example/app/iPhone/complete_wish.php", wishId,
										mPreferences.getProfileId());
							}
						}).start();

						// The completed icon is shown immediately, without waiting for the server
						// to confirm.
						completeicon.setVisibility(View.VISIBLE);
					}
					// Every row dismisses the popup here, row 0 included, even though it already
					// dismissed it above.
					popupWindow.dismiss();
				}
			});

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(v, -(int) (mPreferences.getScreenWidth() * 0.479f), -(v.getHeight() / 3));

			break;
		case R.id.home:
			this.home.setBackgroundResource(R.drawable.home_press);
			Intent homepage = new Intent(this, HomePageActivity.class);
			homepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homepage);
			finish();
			break;
		case R.id.profile:
			this.profile.setBackgroundResource(R.drawable.profile_press);
			profileIntent = new Intent(this, ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			finish();
			break;
		// This button opens MoreList in share mode with the wish text, and this screen stays open.
		case R.id.addwish:
			Intent sharepage = new Intent(getApplicationContext(), MoreList.class);
			sharepage.putExtra("from", "share");
			sharepage.putExtra("wish", fdeathWish);
			sharepage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sharepage);
			break;
		case R.id.notification:
			this.notification.setBackgroundResource(R.drawable.notification_press);
			chatIntent = new Intent(this, ChatList.class);
			chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(chatIntent);
			finish();
			break;
		case R.id.more:
			this.more.setBackgroundResource(R.drawable.more_press);
			moreIntent = new Intent(this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			finish();
			break;

		case R.id.comentclick:
			showCommentDialog();
			break;
		// The like is sent in the background while the button is disabled and the count is raised
		// right away, for example from 7 to 8. LikeTask does not undo this if saving fails.
		case R.id.likeclick:

			new LikeTask().execute();
			likeclick.setBackgroundResource(R.drawable.like1_press);
			likeclick.setClickable(false);
			 flikecountwishdetail++;
			 wishlikecountdetail.setText(flikecountwishdetail+ "");

			break;

		case R.id.shareclick:

			try
				{
				    Intent intent = new Intent();
				    intent.setAction(Intent.ACTION_SEND);
				    intent.setType("text/plain");
				    intent.putExtra(Intent.EXTRA_SUBJECT, "http://www.app-site.example");
				    // The shared text is the wish in quotes followed by two fixed lines asking for
				    // help.
				    intent.putExtra(android.content.Intent.EXTRA_TEXT, "\""+fdeathWish+ "\""+ "." + "\n\n"+"Please help me fulfill my DeathWish." + "\n\n" + "Visit www.app-site.example to download.");

				    startActivity(Intent.createChooser(intent, "Share your DeathWish with Friends"));
				}

			catch(Exception e)
			{
				System.out.println("share in exception");
				e.printStackTrace();
			}
			break;

		// The picture buttons pass image numbers 0, 1 and 2, which match the images0 to images2
		// thumbnails loaded in addlayout.
		case R.id.picture1:
			Intent bigimg = new Intent(WishDetail.this, ImageClass.class);
			bigimg.putExtra("fdeathwishid", wishId);
			bigimg.putExtra("imageno", 0);
			startActivity(bigimg);
			break;
		case R.id.picture2:
			Intent bigimg1 = new Intent(WishDetail.this, ImageClass.class);
			bigimg1.putExtra("fdeathwishid", wishId);
			bigimg1.putExtra("imageno", 1);
			startActivity(bigimg1);
			break;
		case R.id.picture3:
			Intent bigimg2 = new Intent(WishDetail.this, ImageClass.class);
			bigimg2.putExtra("fdeathwishid", wishId);
			bigimg2.putExtra("imageno", 2);
			startActivity(bigimg2);
			break;
		case R.id.wishdetaillikelist:

			Intent likelist = new Intent(this, LikeList.class);
			likelist.putExtra("wish_id", wishId);
			likelist.putExtra("user_id", mPreferences.getProfileId());
			startActivity(likelist);

			break;
		// This case only fires once addlayout has made the box clickable.
		case R.id.associatedwishdetail:
			Intent associateWishUserIntent = new Intent(this, AssociateWishUser.class);
			associateWishUserIntent.putExtra("wish_id", wishId);
			startActivity(associateWishUserIntent);

			break;

		}
	}

	/**
	 * Shows a dialog for writing a comment; the feature request comes before setContentView, the
	 * order Android requires.
	 */
	public void showCommentDialog()
	{
		final Dialog commentDialog = new Dialog(this);
		commentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.comment_dialog);
		mCommentTextView = (TextView) commentDialog.findViewById(R.id.commentEditText);
		final Button commentCancle = (Button) commentDialog.findViewById(R.id.commentCancle);
		final Button commentDone = (Button) commentDialog.findViewById(R.id.commentDone);
		// The soft keyboard is forced open so the user can type right away.
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		commentCancle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				commentDialog.dismiss();
			}
		});
		commentDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The text is posted as typed, empty or not, and the dialog closes at once; the
				// new row appears only when CommentPostTask finishes.
				new CommentPostTask().execute(mCommentTextView.getText().toString());
				commentDialog.dismiss();
			}
		});
		commentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		// The dialog is stretched to full width and sized to its content in height.
		commentDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		commentDialog.setOnCancelListener(new OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		commentDialog.show();
	}

	/**
	 * Renders the wish fields set by NotificationWishTask; it runs on the UI thread from that
	 * task's onPostExecute. It first starts the suggestion load on a worker thread, which then
	 * kicks off SuggetionListTask.
	 */
	public void addlayout()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				if (networkConnection.haveNetworkConnection())
				{

					if (CheckServerConnection.checkServerConnection(AllUrls.homeURL))
					{
						new SuggetionListTask().execute();
					}
				}
			}
		};
		t.start();
		 try
		    {
		        // When complete is still null this call throws; the catch prints it and the icon
		        // keeps its current visibility.
		        if(complete.equals("1"))
		        {
		                completeicon.setVisibility(View.VISIBLE);
		                }
		        else
		        {
		            completeicon.setVisibility(View.GONE);
		                        }
		        }
		 catch(Exception e)
		    {
		        e.printStackTrace();
		    }

		userImageLoader.DisplayImage(AllUrls.defaultURL + mPreferences.getProfileId() + ".png", profile_picture);
		// A kind of help that is null, empty or the text "null" hides both kind-of-help areas;
		// anything else shows them.
		if ( fkindofhelp == null || fkindofhelp.equals("null") || fkindofhelp.equals("") || fkindofhelp == "null" || fkindofhelp == "" )
		{
			kindofhhelplayout.setVisibility(View.GONE);
			kindofhhelpupper.setVisibility(View.GONE);
		}
		else

		{
			kindofhhelplayout.setVisibility(View.VISIBLE);
			kindofhhelpupper.setVisibility(View.VISIBLE);
		}

		mname.setText(mPreferences.getUserName());
		mlocation.setText(mPreferences.getCity() + " " + mPreferences.getCountry());
		mtextView.setText(fdeathWish);
		timeofwish.setText(fwish_time);
		mkindofHelp.setText(fkindofhelp);
		associatedwishuser.setText(assoc_wish_user);

		// The associated-users box becomes clickable only when assoc_wish_user is non-null,
		// non-empty and not the text "null".
		if((assoc_wish_user==null)||(assoc_wish_user=="null")||(assoc_wish_user=="")||(assoc_wish_user=="")||(assoc_wish_user.equals("null"))||assoc_wish_user.equals(""))
		{
			associatedwishdetail.setClickable(false);
		}
		else
		{
			associatedwishdetail.setClickable(true);
		}

		wishlikecountdetail.setText(flikecountwishdetail + "");
		// Appending "" turns a null comment count into the text "null".
		commentcountwishdetail.setText(fdeathWishComments + "");

		// One, two or three thumbnails fill picture1 to picture3 in order; for example, a count of
		// 2 loads images0 and images1 and hides picture3. A count above 3 shows the row but loads
		// nothing, and 0 or less hides it.
		if (fimagecount >= 1)
		{
			wishimagelayout.setVisibility(View.VISIBLE);

			if (fimagecount == 1)
			{

				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images0.jpg", picture1);
				picture2.setVisibility(View.GONE);
				picture3.setVisibility(View.GONE);
			}
			else if (fimagecount == 2)
			{

				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images0.jpg", picture1);
				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images1.jpg", picture2);
				picture3.setVisibility(View.GONE);

			}
			if (fimagecount == 3)
			{

				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images0.jpg", picture1);
				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images1.jpg", picture2);
				imageLoader1.DisplayImage(AllUrls.defaultURL + wishId + "/thumbs/images2.jpg", picture3);

			}

		}
		else
		{
			wishimagelayout.setVisibility(View.GONE);
		}
		// Each thumbnail is a square whose side is 0.18 of the screen width, for example 194 px on
		// a 1080 px screen, with a 5 px margin on every side.
		LayoutParams lp = new LayoutParams((int) (mPreferences.getScreenWidth() * 0.18f),
				(int) (mPreferences.getScreenWidth() * 0.18f));

		lp.setMargins(5, 5, 5, 5);
		picture1.setLayoutParams(lp);
		picture2.setLayoutParams(lp);
		picture3.setLayoutParams(lp);

		// If the liked text contains the signed-in profile id, the wish like button shows pressed
		// and is disabled; otherwise it stays enabled.
		if (flikeuserid != null && flikeuserid.contains(mPreferences.getProfileId()))

		{
			likeclick.setBackgroundResource(R.drawable.like1_press);
			likeclick.setClickable(false);
		}
		else
		{
			likeclick.setBackgroundResource(R.drawable.like1);

		}
	}

	/**
	 * Sends the wish like for the signed-in user. Only a reply without the success key triggers
	 * the "Like not saved" toast, and the count shown on screen was already raised in onClick.
	 */
	class LikeTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			JSONObject mjsonObject;
			mjsonObject = mFunctions.likeWish(mPreferences.getProfileId(), wishId);
			if (mjsonObject != null)
			{
				try
				{
					mjsonObject.getInt("success");

				}
				catch (JSONException e)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "Like not saved...", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

		}
	}

	/**
	 * finish() runs before the default back handling, so this screen is always closed.
	 */
	@Override
	public void onBackPressed()
	{

		finish();
		super.onBackPressed();
	}

	/**
	 * The back key finishes this screen and reports the event as handled. Other keys return false
	 * without calling the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return false;
	}

}
