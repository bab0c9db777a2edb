/*
 * Shows the users linked to one wish, given by the "wish_id" extra. onCreate checks the network
 * and the server, then starts WishTask. The task fetches the list off the main thread, converts
 * each entry of the "user" array into an AssocWishData and appends it to the static userList. Back
 * on the main thread, onPostExecute inflates one row per entry into likelayout with picture, name
 * and location, or shows a toast when the list is empty. userList is shared between the two task
 * phases and is replaced on each onCreate, so the rows come only from the current fetch.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.AssocWishData;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociateWishUser extends Activity {
	String wishId;
	ProgressBar prgress;
	CheckNetworkConnection networkConnection;
	JSONArray userArray;
	JSONObject jsonObject;
	LinearLayout likelayout;
	ImageView likeuserimage;
	TextView likelocation, likeusername;
	AssocWishData resuldata;
	UserImageLoader userImageLoader;
	/**
	 * Static and public, so it outlives this activity instance. onCreate replaces it with an empty
	 * Vector before the task starts, which keeps entries from an earlier screen out of this one.
	 */
	public static Vector<AssocWishData> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.likelist);
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		userList = new Vector<AssocWishData>();
		prgress = (ProgressBar) findViewById(R.id.prgress);
		wishId = getIntent().getStringExtra("wish_id");
		likelayout = (LinearLayout) findViewById(R.id.likelayout);
		userImageLoader = new UserImageLoader(getApplicationContext());

		if (networkConnection.haveNetworkConnection()) {

			// When the network is up but this server check fails, no task starts and no message is
			// shown.
			if (CheckServerConnection.checkServerConnection(AllUrls.homeURL)) {
				new WishTask().execute();
			}
		} else {
			Toast.makeText(getApplicationContext(), "No Connection",
					Toast.LENGTH_LONG).show();
		}
	}

	class WishTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			prgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			UserFunctions mFunctions = new UserFunctions();
			JSONObject json = mFunctions.getAssocWishList(wishId);
			try {
				// A response without a "user" array throws JSONException, which leaves userList
				// empty, so onPostExecute shows the "no user" toast.
				userArray = json.getJSONArray("user");

				for (int i = 0; i < userArray.length(); i++) {
					// jsonObject is overwritten on each pass and ends up holding the last entry.
					// The conversion reads the same index again rather than using it.
					jsonObject = userArray.getJSONObject(i);
					userList.add(convertAssocWishData(userArray
							.getJSONObject(i)));

				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (networkConnection.haveNetworkConnection()) {
				if (CheckServerConnection
						.checkServerConnection(AllUrls.homeURL)) {
					prgress.setVisibility(View.GONE);

					if (userList.size() > 0) {

						for (int i = 0; i < userList.size(); i++) {
							LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View mView = mInflater.inflate(
									R.layout.likelist_dialog, null);
							resuldata = userList.get(i);
							likeuserimage = (ImageView) mView
									.findViewById(R.id.user_like_image);
							likeusername = (TextView) mView
									.findViewById(R.id.likename);
							likelocation = (TextView) mView
									.findViewById(R.id.likelocation);
							// The picture URL is defaultURL followed by the user id and
							// "/image.jpg", so a user id of "42" gives defaultURL +
							// "42/image.jpg". A null id puts the text "null" into the path.
							userImageLoader
									.DisplayImage(
											AllUrls.defaultURL
													+ resuldata.getUserId()
													+ "/image.jpg",
											likeuserimage);
							likeusername.setText(resuldata.getName());
							// Fields left null by convertAssocWishData print as the text "null"
							// here.
							likelocation.setText(resuldata.getCity() + " "
									+ resuldata.getCountry());
							likelayout.addView(mView);
							mView.invalidate();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"No User associated with this profile",
								Toast.LENGTH_LONG).show();
					}
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet connection found", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the four keys in order, and the first missing key throws into the empty catch. That
	 * field and every later one stay null, while the earlier ones keep their values; a missing
	 * "city" still yields an object with id and name but null city and country.
	 */
	private AssocWishData convertAssocWishData(JSONObject mJsonObject) {
		String user_id = null;
		String name = null;
		String city = null;
		String country = null;
		try {
			user_id = mJsonObject.getString("profile_id");
			name = mJsonObject.getString("user_name");
			city = mJsonObject.getString("city");
			country = mJsonObject.getString("country");

		} catch (Exception e) {

		}

		return new AssocWishData(user_id, name, city, country);

	}

}
