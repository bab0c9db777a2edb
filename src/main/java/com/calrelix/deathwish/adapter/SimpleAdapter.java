/*
 * Binds each wish in a shared list to one of two alternating row layouts, colors the row by its
 * position, and wires the row's buttons to actions. getView fills a holder-cached row from
 * wishListData. The click listener objects store only the position and look the wish up again when
 * clicked. A like or a comment updates the in-memory WishListData and the row's text at once, then
 * sends the change through UserFunctions in an AsyncTask. The help popup runs its server calls on
 * plain threads and opens other screens with intents, passing a "color" extra from putColorExtra
 * and, in tab 3, a "complete" flag on wish screens. context is cast to Activity for inflation and
 * runOnUiThread, so it has to be one.
 */
package com.calrelix.deathwish.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrelix.deathwish.HomePageActivity;
import com.calrelix.deathwish.ImageClass;
import com.calrelix.deathwish.MoreList;
import com.calrelix.deathwish.Preferences;
import com.calrelix.deathwish.PrivateMessages;
import com.calrelix.deathwish.R;
import com.calrelix.deathwish.SingleUserProfilePage;
import com.calrelix.deathwish.SingleUserWishPage;
import com.calrelix.deathwish.WishDetail;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.HelpPopupDataBean;
import com.calrelix.deathwish.model.WishCommentListData;
import com.calrelix.deathwish.model.WishListData;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.ImageLoader1;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the wish list rows. The same list object is handed to ArrayAdapter and kept in
 * wishListData, so each adapter shows and indexes its own list.
 */
public class SimpleAdapter extends ArrayAdapter<WishListData> {

	/**
	 * Rebuilt on every help click with the two icon entries for the popup that is about to open,
	 * so it only ever holds the last popup's entries.
	 */
	private ArrayList<HelpPopupDataBean> imageArry;
	private HelpPopupListAdapter mArrayAdapter;
	/**
	 * Set by putColorExtra to the last intent it filled.
	 */
	Intent intent2;
	/**
	 * Holds the most recently created help popup. The item listeners and the notification callback
	 * dismiss through this field, so they act on whichever popup was created last.
	 */
	PopupWindow popupWindow;
	/**
	 * Click handlers and background tasks index into this list at the time they run, not at the
	 * time the row was bound.
	 */
	public ArrayList<WishListData> wishListData;
	/**
	 * Loads both the wish thumbnails and the profile pictures into the row image views.
	 */
	ImageLoader1 imageloader1;
	public Context context;
	private UserFunctions mFunctions;
	/**
	 * Static, so every construction overwrites it from Preferences and all instances share the
	 * last values read.
	 */
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;
	/**
	 * Stays 0 until setCurrentTabNumber is called. The value 3 shows the complete icon and adds
	 * the "complete" extra when a wish is opened.
	 */
	int currentTabNumber;
	Preferences mPreferences;
	/**
	 * mCommentTextView is reassigned each time a comment dialog opens, and the Done handler reads
	 * it back, so it refers to the last dialog's text field.
	 */
	TextView commentcount, mCommentTextView;
	/**
	 * Scratch field holding the wish bound by the most recent getView call; it is only meaningful
	 * during that call.
	 */
	WishListData mWishesData;
	/**
	 * Written from worker threads with the reply of sendassocuser.
	 */
	JSONObject jsonObjectassoc;
	ListView swipelistview;
	/**
	 * The local variables named res in getView and in the notification callback shadow this static
	 * field.
	 */
	public static String res;
	/**
	 * Key whose value is parsed as an integer in the notification reply; 1 counts as success.
	 */
	public static String KEY_SUCCESS = "success";
	UserImageLoader userImageLoader;
	public int getCurrentTabNumber() {
		return currentTabNumber;
	}

	/**
	 * The layout id given to ArrayAdapter is only passed to the superclass, because getView always
	 * inflates its own row layouts.
	 */
	public SimpleAdapter(ArrayList<WishListData> wishDataList, Context context, ListView swipelistview) {
		super(context, android.R.layout.simple_list_item_1, wishDataList);
		// This runs during construction, before anything can register as an observer of this
		// adapter.
		notifyDataSetChanged();
		wishListData = wishDataList;
		this.swipelistview = swipelistview;
		mPreferences = new Preferences(context);
		// These statics are read once here; getView asks mPreferences for the screen width again
		// on every call instead.
		SCREEN_WIDTH = mPreferences.getScreenWidth();
		SCREEN_HEIGHT = mPreferences.getScreenHeight();
		mFunctions = new UserFunctions();
		this.context = context;
		imageloader1 = new ImageLoader1(context);
		userImageLoader = new UserImageLoader(context);
	}

	/**
	 * A null vector is ignored. New items go after the existing ones in vector order, so rows
	 * already shown keep their positions and therefore their colors. The list is the one
	 * ArrayAdapter also holds, so notifyDataSetChanged is enough to rebind.
	 */
	public void appendToList(Vector<WishListData> mWishListDatas) {
		if (mWishListDatas != null) {
			wishListData.addAll(mWishListDatas);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return wishListData != null ? wishListData.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the two layouts chosen in getView, so the ListView only recycles a
		// row into a position that uses the same layout.
		return 2;

	}

	@Override
	public int getItemViewType(int position) {
		// Even positions give type 0 and odd positions type 1; for example, position 5 gives 1,
		// which getView maps to single_wish_view.
		return (position % 2);

	}

	/**
	 * One per inflated row, stored as the view's tag. wishlikecount is the like count that
	 * LikeBtnClick increments for that row.
	 */
	public static class ViewHolder {

		LinearLayout back, lenear;
		ImageButton commentButton, shareButton;
		TextView deathWish, likecount, name;
		public ImageButton completeicon;
		public TextView commentcount;
		public int wishlikecount, wishcommentcount;
		ImageButton helpButton, likeButton;
		ImageView profilePic, image1, image2, tagImg;
		TextView time;
		RelativeLayout front;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// These must equal the values getItemViewType returns, because the switch below uses them
		// to pick the layout.
		final int SWIPE_1 = 0;
		final int SWIPE_2 = 1;

		ViewHolder mHolder;
		int res = 0;
		int typeDeciderInt = getItemViewType(position);
		switch (typeDeciderInt) {

		case SWIPE_1: {
			res = R.layout.single_wish_view_right;
		}
			break;
		case SWIPE_2: {
			res = R.layout.single_wish_view;
		}
			break;
		}
		View mView = convertView;

		if (mView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params and leaves attaching to the ListView.
			mView = ((Activity) context).getLayoutInflater().inflate(res, parent, false);
			mHolder = new ViewHolder();
			mView.setTag(mHolder);

			mHolder.back = (LinearLayout) mView.findViewById(R.id.back);
			mHolder.lenear = (LinearLayout) mView.findViewById(R.id.linear);
			mHolder.completeicon = (ImageButton) mView.findViewById(R.id.completeicon);
			mHolder.front = (RelativeLayout) mView.findViewById(R.id.front);
			mHolder.likeButton = (ImageButton) mView.findViewById(R.id.likemain);
			mHolder.deathWish = (TextView) mView.findViewById(R.id.death_wish);
			mHolder.time = (TextView) mView.findViewById(R.id.time_wish);
			mHolder.name = (TextView) mView.findViewById(R.id.name1);
			mHolder.commentButton = (ImageButton) mView.findViewById(R.id.comment);
			mHolder.shareButton = (ImageButton) mView.findViewById(R.id.sharemain);
			mHolder.helpButton = (ImageButton) mView.findViewById(R.id.help);
			mHolder.profilePic = (ImageView) mView.findViewById(R.id.profile_image);
			mHolder.likecount = (TextView) mView.findViewById(R.id.likecountadapter);
			mHolder.commentcount = (TextView) mView.findViewById(R.id.commentcountadapter);
			mHolder.tagImg = (ImageView) mView.findViewById(R.id.tag_arrow);
			mHolder.image1 = (ImageView) mView.findViewById(R.id.image1);
			mHolder.image2 = (ImageView) mView.findViewById(R.id.image2);

		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		// From here on, mWishesData and wishListData.get(position) refer to the same wish.
		mWishesData = wishListData.get(position);

		// Visibility is set in both branches, because a recycled row may still carry the previous
		// row's icon state.
		if (currentTabNumber == 3) {
			mHolder.completeicon.setVisibility(View.VISIBLE);
		} else {
			mHolder.completeicon.setVisibility(View.GONE);
		}
		// Reset from the data on every bind, so that a recycled row's like handler counts up from
		// this wish's like count and not the previous one's.
		mHolder.wishlikecount = mWishesData.getDeathWishLike();

		// The row colors cycle every four positions. putColorExtra() uses the same position % 4 cycle
		// for the "color" extra it passes on.
		if (position % 4 == 0) {
			mHolder.lenear.setBackgroundColor(Color.rgb(255, 168, 0));
			mHolder.back.setBackgroundResource(R.drawable.a2bg);
			mHolder.tagImg.setBackgroundResource(R.drawable.a11);
			mHolder.front.setBackgroundColor(Color.rgb(255, 168, 0));
		} else if (position % 4 == 1) {
			mHolder.lenear.setBackgroundColor(Color.rgb(253, 81, 43));
			mHolder.back.setBackgroundResource(R.drawable.a3bg);

			mHolder.tagImg.setBackgroundResource(R.drawable.a21);
			mHolder.front.setBackgroundColor(Color.rgb(253, 81, 43));
		} else if (position % 4 == 2) {
			mHolder.lenear.setBackgroundColor(Color.rgb(155, 89, 182));
			mHolder.back.setBackgroundResource(R.drawable.a4bg);
			mHolder.tagImg.setBackgroundResource(R.drawable.a31);
			mHolder.front.setBackgroundColor(Color.rgb(155, 89, 182));
		} else if (position % 4 == 3) {
			mHolder.lenear.setBackgroundColor(Color.rgb(46, 204, 113));
			mHolder.back.setBackgroundResource(R.drawable.a1bg);
			mHolder.tagImg.setBackgroundResource(R.drawable.a41);
			mHolder.front.setBackgroundColor(Color.rgb(46, 204, 113));
		}

		// Runs only when a profile id is stored that is neither empty nor the text null. Otherwise
		// the like button keeps whatever background the row had before.
		if (mPreferences.getProfileId() != null && mPreferences.getProfileId() != "null"
				&& mPreferences.getProfileId() != "" && !mPreferences.getProfileId().equals("")
				&& !mPreferences.getProfileId().equals("null")) {

			// The pressed icon is shown when the wish's like users contain the current profile id.
			if (wishListData.get(position).getLikeuserid().contains(mPreferences.getProfileId())) {
				mHolder.likeButton.setBackgroundResource(R.drawable.like1_press);
			} else {
				mHolder.likeButton.setBackgroundResource(R.drawable.like1);
			}
		}

		// The owner of a wish gets the ask-for-help icon and everyone else the help icon; the help
		// click handler repeats this test to choose which popup entries to show.
		if (mWishesData.getUserId().equals(mPreferences.getProfileId())) {

			mHolder.helpButton.setBackgroundResource(R.drawable.askforhelpselector);
		} else {

			mHolder.helpButton.setBackgroundResource(R.drawable.helpselector);
		}

		// With one image only image1 stays visible. Two and three images both load the first two
		// thumbnails. A count above 3 makes both views visible without loading a thumbnail into
		// them in this call.
		if (wishListData.get(position).getWishimagecount() > 0) {
			mHolder.image1.setVisibility(View.VISIBLE);
			mHolder.image2.setVisibility(View.VISIBLE);
			if (wishListData.get(position).getWishimagecount() == 1) {

				// Thumbnail URLs are the base URL, the wish id, and "/thumbs/images" followed by
				// an index starting at 0.
				imageloader1.DisplayImage(
						AllUrls.defaultURL + wishListData.get(position).getDeathWishId() + "/thumbs/images0.jpg",
						mHolder.image1);

				mHolder.image2.setVisibility(View.GONE);

			} else if (wishListData.get(position).getWishimagecount() == 2) {

				imageloader1.DisplayImage(
						AllUrls.defaultURL + wishListData.get(position).getDeathWishId() + "/thumbs/images0.jpg",
						mHolder.image1);

				imageloader1.DisplayImage(
						AllUrls.defaultURL + wishListData.get(position).getDeathWishId() + "/thumbs/images1.jpg",
						mHolder.image2);

			} else if (wishListData.get(position).getWishimagecount() == 3) {

				imageloader1.DisplayImage(
						AllUrls.defaultURL + wishListData.get(position).getDeathWishId() + "/thumbs/images0.jpg",
						mHolder.image1);

				imageloader1.DisplayImage(
						AllUrls.defaultURL + wishListData.get(position).getDeathWishId() + "/thumbs/images1.jpg",
						mHolder.image2);

			}

			// The thumbnails are square, with a side of 21% of the screen width; for example, 1080
			// px gives (int) 226.8 = 226 px, plus 5 px margins on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (mPreferences.getScreenWidth() * 0.21f),
					(int) (mPreferences.getScreenWidth() * 0.21f));
			lp.setMargins(5, 5, 5, 5);

			mHolder.image1.setLayoutParams(lp);
			mHolder.image2.setLayoutParams(lp);

		} else {
			mHolder.image1.setVisibility(View.GONE);
			mHolder.image2.setVisibility(View.GONE);
		}

		mHolder.name.setText(mWishesData.getName());
		// A wish of 70 or more characters is cut to its first 70 and given a white, bold,
		// underlined "More.." suffix. A wish of exactly 70 characters also gets the suffix even
		// though nothing is removed. The cut text goes through Html.fromHtml, so markup in the
		// wish is read as HTML.
		if (mWishesData.getDeathWish().length() >= 70) {
			String shortDeathWish = mWishesData.getDeathWish().substring(0, 70);
			String movemore = "<font color='#ffffff'><b> <u>More..<u></b></font>";

			mHolder.deathWish.setText(Html.fromHtml(shortDeathWish + movemore));
		} else {
			mHolder.deathWish.setText(mWishesData.getDeathWish());
		}
		// A static flag on HomePageActivity chooses whether the row shows the wish time or the
		// city.
		if (!HomePageActivity.locationcheck) {
			mHolder.time.setText(mWishesData.getDeathWishTime());
		} else {
			mHolder.time.setText(mWishesData.getCity());
		}

		// Adding "" turns the int into text, because setText(int) would treat the number as a
		// resource id.
		mHolder.likecount.setText(mWishesData.getDeathWishLike() + "");

		mHolder.commentcount.setText("" + mWishesData.getDeathWishComments() + "");

		// Without a valid profile id, no click listeners are set on this row in this call.
		if (mPreferences.getProfileId() != null && mPreferences.getProfileId() != "null"
				&& mPreferences.getProfileId() != "" && !mPreferences.getProfileId().equals("")
				&& !mPreferences.getProfileId().equals("null")) {
			mHolder.helpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					imageArry = new ArrayList<HelpPopupDataBean>();
					// The owner sees "ask from friends" and "suggestions"; other users see "send
					// notification" and "private message".
					if (wishListData.get(position).getUserId().equals(mPreferences.getProfileId())) {
						LayoutInflater layoutInflater = (LayoutInflater) context
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(R.layout.popupaskforhelp, null);
						final ListView lv = (ListView) popupView.findViewById(R.id.popupaskforhelp);

						// The popup width is 47.9% of the screen width (1080 px gives 517 px). The
						// last argument makes it focusable, so it takes touches while it is open.
						popupWindow = new PopupWindow(popupView, (int) (mPreferences.getScreenWidth() * 0.479f),
								ViewGroup.LayoutParams.WRAP_CONTENT, true);

						imageArry.add(new HelpPopupDataBean(R.drawable.askfromfriends));
						imageArry.add(new HelpPopupDataBean(R.drawable.suggestions));

						mArrayAdapter = new HelpPopupListAdapter(context, imageArry);
						lv.setAdapter(mArrayAdapter);

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
								// which is the index of the tapped entry in imageArry: 0 opens
								// MoreList to share the wish text, and 1 opens the wish detail
								// screen.
								if (which == 0) {
									Intent sharepage = new Intent(context, MoreList.class);
									sharepage.putExtra("from", "share");
									sharepage.putExtra("wish", wishListData.get(position).getDeathWish());
									// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when it
									// is called from a context that is not an Activity.
									sharepage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(sharepage);
								} else if (which == 1) {
									Intent wishDetailIntent = new Intent(context, WishDetail.class);
									putColorExtra(position, wishDetailIntent);
									wishDetailIntent.putExtra("position", position);
									wishDetailIntent.putExtra("wish_id", wishListData.get(position).getDeathWishId());
									wishDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(wishDetailIntent);
								}

							}
						});

						// A PopupWindow needs a background drawable for outside touches to dismiss
						// it on older Android releases.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.setOutsideTouchable(true);

						// The x offset is -(screenWidth/4 - buttonWidth/2) + 5, and y moves up by
						// a third of the button's height. For example, a 1080 px screen and a
						// 120×90 button give x = -(270 - 60) + 5 = -205 and y = -30.
						popupWindow.showAsDropDown(v,
								-((mPreferences.getScreenWidth() / 4) - v.getWidth() / 2) + 5,
								-(v.getHeight() / 3));

					} else {

						LayoutInflater layoutInflater = (LayoutInflater) context
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(R.layout.popupaskforhelp, null);
						final ListView lv = (ListView) popupView.findViewById(R.id.popupaskforhelp);

						popupWindow = new PopupWindow(popupView, (int) (mPreferences.getScreenWidth() * 0.479f),
								ViewGroup.LayoutParams.WRAP_CONTENT, true);

						imageArry.add(new HelpPopupDataBean(R.drawable.sendnotification));
						imageArry.add(new HelpPopupDataBean(R.drawable.privatemsg));

						mArrayAdapter = new HelpPopupListAdapter(context, imageArry);
						lv.setAdapter(mArrayAdapter);

						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
								if (which == 0) {
									if (wishListData.get(position).getUserId()
											.equals(mPreferences.getProfileId())) {

										popupWindow.dismiss();
									} else {
										// The ids are captured at click time, so the thread does
										// not read the list again.
										final String helperId = wishListData.get(position).getUserId();
										final String wishId = wishListData.get(position).getDeathWishId();
										// Both server calls run on their own thread, and the reply
										// is read on the main thread. The association call is made
										// whatever the notification result is.
										new Thread(new Runnable() {
											@Override
											public void run() {
												UserFunctions mFunctions = new UserFunctions();
												final JSONObject json = mFunctions
														.sendsuggetionnotification(mPreferences.getProfileId(), helperId);
												jsonObjectassoc = mFunctions.sendassocuser(wishId,
														mPreferences.getProfileId());
												((Activity) context).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {

															// success is parsed as an integer. Only 1 shows the
															// toast and closes the popup. Any other value, a
															// missing key, a non-number or a null reply leaves
															// the popup open, and the exception is only printed.
															if (json.getString(KEY_SUCCESS) != null) {

																String res = json.getString(KEY_SUCCESS);
																if (Integer.parseInt(res) == 1) {
																	Toast.makeText(context, "Notification Send Successfully...",
																			Toast.LENGTH_LONG).show();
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

									// Opening a private message registers the association on its
									// own thread and starts the chat with chatlist 2.
									final String wishId = wishListData.get(position).getDeathWishId();
									new Thread(new Runnable() {
										@Override
										public void run() {
											jsonObjectassoc = mFunctions.sendassocuser(wishId, mPreferences.getProfileId());
										}
									}).start();
									// The popup closes and the chat opens right away, without
									// waiting for the association thread to finish.
									popupWindow.dismiss();
									Intent intent = new Intent(context, PrivateMessages.class);
									intent.putExtra("wish_id", wishListData.get(position).getDeathWishId());
									// helped_user_id is the current user, and wish_profile_id is
									// the owner of the wish.
									intent.putExtra("helped_user_id", mPreferences.getProfileId());
									intent.putExtra("wish_profile_id", wishListData.get(position).getUserId());
									intent.putExtra("name", wishListData.get(position).getName());
									intent.putExtra("city", wishListData.get(position).getCity());
									intent.putExtra("country", wishListData.get(position).getCountry());
									intent.putExtra("chatlist", 2);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);

								}

							}
						});

						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.setOutsideTouchable(true);

						popupWindow.showAsDropDown(v,
								-((mPreferences.getScreenWidth() / 4) - v.getWidth() / 2) + 5,
								-(v.getHeight() / 3));

					}
				}

			});

			// The profile picture is square, with a side of 31% of the screen width (1080 px gives
			// (int) 334.8 = 334 px).
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int) (mPreferences.getScreenWidth() * 0.31f),
					(int) (mPreferences.getScreenWidth() * 0.31f));
			mHolder.profilePic.setLayoutParams(lp2);

			// New listener objects are created on every bind. Each one captures the current
			// position, and the like and comment listeners also capture this row's holder,
			// replacing the listeners the recycled row had.
			mHolder.profilePic.setOnClickListener(new ProfilePicItemClick(position));
			mHolder.likeButton.setOnClickListener(new LikeBtnClick(position, mHolder));
			mHolder.commentButton.setOnClickListener(new CommentBtnClick(position, mHolder, mHolder.commentcount));

			mHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Sharing goes through the static HomePageActivity.mThis. Any exception,
						// including one caused by mThis being null, is printed, and the click does
						// nothing more.
						HomePageActivity.mThis.share(wishListData.get(position));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// image1 opens image index 0 and image2 opens index 1, matching thumbnails images0 and
			// images1.
			mHolder.image1.setOnClickListener(new ImageClick1(position));

			mHolder.image2.setOnClickListener(new ImageClick2(position));

			mHolder.deathWish.setOnClickListener(new DeathWishItemClick(position));

		}

		try {
			// The profile picture URL is the base URL, "/", the user id and ".png". It is loaded
			// on every bind, whether or not a profile id is stored, and load errors are swallowed.
			imageloader1.DisplayImage(AllUrls.defaultURL + "/" + mWishesData.getUserId() + ".png", mHolder.profilePic);
		} catch (Exception e) {
		}

		return mView;

	}

	/**
	 * Opens WishDetail for the user's own wish and SingleUserWishPage for anyone else's. Both get
	 * the color, position and wish_id extras, plus complete=1 in tab 3. These intents have no
	 * NEW_TASK flag, so they depend on context being an Activity.
	 */
	public class DeathWishItemClick implements View.OnClickListener {

		private int position;

		public DeathWishItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (wishListData.get(position).getUserId().equals(mPreferences.getProfileId())) {
				Intent wishDetailIntent = new Intent(context, WishDetail.class);
				if (currentTabNumber == 3) {
					wishDetailIntent.putExtra("complete", 1);
				}
				putColorExtra(position, wishDetailIntent);
				wishDetailIntent.putExtra("position", position);
				wishDetailIntent.putExtra("wish_id", wishListData.get(position).getDeathWishId());

				wishDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(wishDetailIntent);

			} else {
				Intent singleUserWishIntent = new Intent(context, SingleUserWishPage.class);
				if (currentTabNumber == 3) {
					singleUserWishIntent.putExtra("complete", 1);
				}
				putColorExtra(position, singleUserWishIntent);
				singleUserWishIntent.putExtra("position", position);
				singleUserWishIntent.putExtra("wish_id", wishListData.get(position).getDeathWishId());

				singleUserWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(singleUserWishIntent);

			}

		}

	}

	// Passes the color name of the row's background to the opened screen.
	public void putColorExtra(int position, Intent intent) {
		// The four names follow position % 4, the same cycle getView uses for row colors. For
		// example, position 6 gives 6 % 4 = 2, which becomes "green".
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
	 * Rows already on screen show the new tab's complete icon only when they are next bound.
	 */
	public void setCurrentTabNumber(int currentTabNumber) {
		this.currentTabNumber = currentTabNumber;
	}

	/**
	 * Opens the image viewer on the wish's first image, index 0.
	 */
	public class ImageClick1 implements View.OnClickListener {

		private int position;

		public ImageClick1(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Intent imageIntent = new Intent(context, ImageClass.class);
			imageIntent.putExtra("fdeathwishid", wishListData.get(position).getDeathWishId());

			imageIntent.putExtra("imageno", 0);
			context.startActivity(imageIntent);
		}

	}

	/**
	 * Opens the image viewer on the wish's second image, index 1.
	 */
	public class ImageClick2 implements View.OnClickListener {

		private int position;

		public ImageClick2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Intent imageIntent = new Intent(context, ImageClass.class);
			imageIntent.putExtra("fdeathwishid", wishListData.get(position).getDeathWishId());

			imageIntent.putExtra("imageno", 1);
			context.startActivity(imageIntent);
		}

	}

	/**
	 * Opens the profile of the wish's author, with the row's color and position passed along.
	 */
	public class ProfilePicItemClick implements View.OnClickListener {

		private int position;

		public ProfilePicItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent profileIntent = new Intent(context, SingleUserProfilePage.class);
			putColorExtra(position, profileIntent);
			profileIntent.putExtra("position", position);
			profileIntent.putExtra("user_id", wishListData.get(position).getUserId());
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(profileIntent);

		}

	}

	/**
	 * isclickable is recomputed from the data on every click, so its initial value and the false
	 * set after sending never carry over to the next click. If the user has not liked the wish
	 * yet, the click updates the icon, the data and the count text at once, then sends the like.
	 * For example, a count of 4 shows 5 before the server answers.
	 */
	public class LikeBtnClick implements View.OnClickListener {

		private boolean isclickable = true;
		private int position;
		private ViewHolder mDataView;

		public LikeBtnClick(int position, ViewHolder holder) {
			this.position = position;
			mDataView = holder;
		}

		@Override
		public void onClick(View v) {
			if (wishListData.get(position).getLikeuserid().contains(mPreferences.getProfileId())) {
				mDataView.likeButton.setBackgroundResource(R.drawable.like1_press);
				isclickable = false;
			} else {
				mDataView.likeButton.setBackgroundResource(R.drawable.like1);
				isclickable = true;
			}

			if (isclickable) {
				v.setBackgroundResource(R.drawable.like1_press);
				// Records the current user on the wish before the server replies, so that the next
				// click or rebind finds the wish already liked.
				wishListData.get(position).setLikeuserid(mPreferences.getProfileId());
				// Counts up from the holder's value set at bind time, and writes the result back
				// into the wish so that a later rebind shows it.
				mDataView.wishlikecount = mDataView.wishlikecount + 1;
				wishListData.get(position).setDeathWishLike(mDataView.wishlikecount);
				mDataView.likecount.setText(mDataView.wishlikecount + "");

				// Only the position is passed, so LikeTask looks the wish up by index again.
				new LikeTask().execute(position);
				isclickable = false;

				v.invalidate();
			}
		}

	}

	public class LikeTask extends AsyncTask<Integer, Void, Void> {
		int positionLike = 0;
		String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			// This reads the adapter's list on the worker thread, so it sees any change made to the
			// list in between.
			positionLike = params[0];

			// Network call, made here on the AsyncTask's worker thread.
			JSONObject mjsonObject = mFunctions.likeWish(mPreferences.getProfileId(),
					wishListData.get(positionLike).getDeathWishId());
			if (mjsonObject != null) {

				try {

					// A null response and a non-1 success leave no message, so they fail silently.
					// Only a JSONException produces the not-saved toast.
					if (mjsonObject.getInt("success") == 1) {

						// On success the user is recorded on the wish a second time, as the click
						// handler already did.
						wishListData.get(positionLike).setLikeuserid(mPreferences.getProfileId());

					}

				} catch (JSONException e) {
					message = "Like not saved...";

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Toasts can only be shown from the UI thread.
			if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * textView is the holder's comment count view, captured when the row was bound.
	 */
	public class CommentBtnClick implements View.OnClickListener {
		private TextView textView;
		private int position;
		private ViewHolder mDataView;

		public CommentBtnClick(int position, ViewHolder holder, TextView textView) {
			this.position = position;
			mDataView = holder;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {

			showCommentDialog(wishListData.get(position).getDeathWishId(), position, mDataView);
		}

		public void showCommentDialog(final String wishId, final int position, final ViewHolder mDataView) {
			final Dialog commentDialog = new Dialog(context);
			// requestFeature has to come before setContentView; Android throws if a window feature
			// is requested after content has been added.
			commentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(R.layout.comment_dialog);

			mCommentTextView = (TextView) commentDialog.findViewById(R.id.commentEditText);
			Button commentCancle = (Button) commentDialog.findViewById(R.id.commentCancle);
			Button commentDone = (Button) commentDialog.findViewById(R.id.commentDone);
			// Opens the keyboard together with the dialog, so the user can type straight away.
			commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			commentCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentDialog.dismiss();
				}
			});
			commentDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The argument order (text, then wish id) matches CommentPostTask, which reads
					// params[1] as the wish id and params[0] as the text. The comment count goes
					// up by one before the reply and is not lowered if posting fails; empty text
					// is sent as well.
					new CommentPostTask().execute(mCommentTextView.getText().toString(), wishId);
					wishListData.get(position).setDeathWishComments(wishListData.get(position).getDeathWishComments() + 1);
					textView.setText(""+wishListData.get(position).getDeathWishComments());
					commentDialog.dismiss();
					textView.invalidate();
				}
			});

			commentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
			// The layout is set after the content view, so the dialog spans the full width and
			// wraps its height.
			commentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			commentDialog.show();

		}
	}

	/**
	 * Posts one comment and toasts the outcome. A null reply or a JSONException leaves no message,
	 * so no toast is shown. The Boolean result is returned, but onPostExecute does not use it.
	 */
	class CommentPostTask extends AsyncTask<String, Void, Boolean> {

		WishCommentListData mData;
		String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean isSuccess = false;

			// The arguments are passed as profile id, wish id, comment text.
			JSONObject mjsonObject = mFunctions.storeWishComment(mPreferences.getProfileId(), params[1], params[0]);
			if (mjsonObject != null) {

				try {

					if (mjsonObject.getInt("success") == 1) {

						message = "Comment successfully posted... ";
						isSuccess = true;

					} else {
						message = "Comment not posted... ";
					}
				} catch (JSONException e) {
					isSuccess = false;
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Toasts can only be shown from the UI thread.
			if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class InviteFriendsBtnClick implements View.OnClickListener {

		private int position;

		public InviteFriendsBtnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			System.out.println("clicked");
			showsharedialog(position);

		}

		public void showsharedialog(int position) {

		}
	}
}
