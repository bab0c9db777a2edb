package com.calrelix.deathwish.utils;

import com.calrelix.deathwish.HomePageActivity;
import com.calrelix.deathwish.model.WishListData;
import com.calrelix.deathwish.server.UserFunctions;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of wishes for the feed chosen by feedTab, and turns each JSON entry into a
 * WishListData.
 */
public class LoadMoreWishList {

	private int feedTab;
	String lat_long = null;
	UserFunctions mFunctions = new UserFunctions();
	public Vector<WishListData> result = new Vector<WishListData>();

	/**
	 * feedTab selects the feed: 0 recent, 1 popular, 2 location, 3 complete, and any other value
	 * recent. Only 2 sets HomePageActivity.locationcheck to true.
	 */
	public Vector<WishListData> getMoreWishListData(int start,
			 int feedTab) {

		int lower = start;
		JSONObject jsonObject = null;
	
		if (feedTab == 0) {
			HomePageActivity.locationcheck = false;
			jsonObject = mFunctions.getRecentWishes(lower, 20);
		} else if (feedTab == 1) {
			HomePageActivity.locationcheck = false;
			jsonObject = mFunctions.getPopularWishes(lower);
		} else if (feedTab == 2) {
			
			HomePageActivity.locationcheck = true;
			jsonObject = mFunctions.getLocationWishes(
					HomePageActivity.mPreferences.getLAT(),
					HomePageActivity.mPreferences.getLONG(), lower, 20);
		} else if (feedTab == 3) {
			HomePageActivity.locationcheck = false;
			jsonObject = mFunctions.getCompleteWishes(lower);
		} else {
			HomePageActivity.locationcheck = false;
			jsonObject = mFunctions.getRecentWishes(lower, 20);
		}

		// result is cleared before every fetch, so a null response, a success value other than 1,
		// or an exception returns an empty page. The same Vector instance is returned on every call.
		result.clear();
		try {

			if (jsonObject != null
					&& jsonObject.getInt("success") == 1) {

				JSONArray mJsonArray = jsonObject.getJSONArray("wishes");

				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject mJsonObject = mJsonArray.getJSONObject(i);
					result.add(convertWishListData(mJsonObject));
				}
				System.out.println("output  " + mJsonArray.length());
			}

		} catch (Exception e) {
		}

		return result;
	}

	private WishListData convertWishListData(JSONObject mJsonObject) {

		String mUserId = null, mName = null, mCity = null, mCountry = null, mDeathWish = null, DeathWishTime = null, mDeathWishId = null, mDeathWishLike = null, mDeathWishComments = null,mLike_userid = null,mWishImageCount = null;

		// getString throws on a missing key, so the fields read after the failing one stay null,
		// while those read before it keep their values.
		try {

			mUserId = mJsonObject.getString("profile_id");
			mName = mJsonObject.getString("user_name");
			mCity = mJsonObject.getString("city");
			mCountry = mJsonObject.getString("country");
			mDeathWish = mJsonObject.getString("wish");
			mDeathWishId = mJsonObject.getString("wish_id");
			mDeathWishLike = mJsonObject.getString("likes");
			mDeathWishComments = mJsonObject.getString("comments");
			DeathWishTime = HandleTime.specificTime(mJsonObject
					.getString("wish_time"));
			mLike_userid = mJsonObject.getString("like_user_id");
			mWishImageCount = mJsonObject.getString("images_count");

		} catch (Exception e) {

			System.out.println("Error Occured   " + e);
		}

		return new WishListData(mUserId, mName, mCity, mCountry, mDeathWish,
				mDeathWishId, mDeathWishLike, mDeathWishComments, DeathWishTime,mLike_userid,mWishImageCount);

	}

}
