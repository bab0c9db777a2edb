package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.AssocUserData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the users who liked one wish, given by the "wish_id" and "user_id" extras, with one
 * inflated row per user, the same way AssociateUser lists its users.
 */
public class LikeList extends Activity {

	String wishId, userId;
	CheckNetworkConnection networkConnection;
	UserImageLoader userImageLoader;
	ProgressBar prgress;
	LinearLayout likelayout;
	Vector<AssocUserData> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.likelist);
		prgress = (ProgressBar) findViewById(R.id.prgress);
		likelayout = (LinearLayout) findViewById(R.id.likelayout);
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		userImageLoader = new UserImageLoader(getApplicationContext());
		userList = new Vector<AssocUserData>();
		wishId = getIntent().getStringExtra("wish_id");
		userId = getIntent().getStringExtra("user_id");
		if (networkConnection.haveNetworkConnection()) {
			new LikeTask().execute();
		} else {
			Toast.makeText(getApplicationContext(), "No Connection", Toast.LENGTH_LONG).show();
		}
	}

	class LikeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			prgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserFunctions mFunctions = new UserFunctions();
			// The reply is read like the associated-user lists: a "user" array. Without a reply
			// or without the array the list stays empty.
			JSONObject json = mFunctions.getLikeList(wishId, userId);
			if (json != null) {
				try {
					JSONArray json_like = json.getJSONArray("user");
					for (int i = 0; i < json_like.length(); i++) {
						userList.add(convertAssocUserData(json_like.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prgress.setVisibility(View.GONE);
			if (userList.size() > 0) {
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < userList.size(); i++) {
					View mView = mInflater.inflate(R.layout.likelist_dialog, null);
					AssocUserData resuldata = userList.get(i);
					ImageView likeuserimage = (ImageView) mView.findViewById(R.id.user_like_image);
					TextView likeusername = (TextView) mView.findViewById(R.id.likename);
					TextView likelocation = (TextView) mView.findViewById(R.id.likelocation);
					userImageLoader.DisplayImage(AllUrls.defaultURL + resuldata.getUserId()
							+ "/image.jpg", likeuserimage);
					likeusername.setText(resuldata.getName());
					likelocation.setText(resuldata.getCity() + " " + resuldata.getCountry());
					likelayout.addView(mView);
				}
			} else {
				Toast.makeText(getApplicationContext(), "No User liked this wish",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private AssocUserData convertAssocUserData(JSONObject mJsonObj) {
		String user_id = null, name = null, city = null, country = null;
		try {
			user_id = mJsonObj.getString("profile_id");
			name = mJsonObj.getString("user_name");
			city = mJsonObj.getString("city");
			country = mJsonObj.getString("country");
		} catch (Exception e) {
		}
		return new AssocUserData(user_id, name, city, country);
	}
}
