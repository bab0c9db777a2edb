/*
 * Shows the users associated with a profile, identified by the "user_id" intent extra, as rows
 * with a picture, name, city and country. After a network check, onCreate waits for the server to
 * answer and then starts UserTask. UserTask fetches the list in the background and turns each JSON
 * entry into an AssocUserData. In onPostExecute it inflates one likelist_dialog row per entry into
 * likelayout.
 */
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
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * it displays all the associate user
 * associated with profile within app
 */
public class AssociateUser extends Activity{
	
	Preferences mPreferences;

	String userId,wishId;

	CheckNetworkConnection networkConnection;

	JSONObject jsonObject;

	JSONArray userArray;

	TextView likeusername, likelocation;

	AssocUserData resuldata;

	/**
	 * Each screen's own list, made in onCreate. It is filled in the background task and read in
	 * onPostExecute.
	 */
	public Vector<AssocUserData> userList;

	UserImageLoader userImageLoader;

	ImageView  likeuserimage;

	ProgressBar prgress;

	LinearLayout likelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.likelist);
		prgress = (ProgressBar)findViewById(R.id.prgress);
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		userList = new Vector<AssocUserData>();
		this.userId = getIntent().getStringExtra("user_id");
		likelayout = (LinearLayout)findViewById(R.id.likelayout);
		userImageLoader = new UserImageLoader(getApplicationContext());
		mPreferences = new Preferences(getApplicationContext());
		if (networkConnection.haveNetworkConnection()) {
			// The server check runs off the main thread; the task starts back on it.
			CheckServerConnection.whenServerAnswers(AssociateUser.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					new UserTask().execute();
				}
			});
		} else {
			Toast.makeText(
					getApplicationContext(),
					"No Connection",
					Toast.LENGTH_LONG)
					.show();
		}
	}

	class UserTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in doInBackground so that onPostExecute can use the server check's result without
		 * doing network work on the main thread.
		 */
		boolean serverAnswers;

		@Override
		protected void onPreExecute() {
			prgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserFunctions mFunctions = new UserFunctions();
			// Expects a "user" array in the reply. If there is no reply or no array, the exception is
			// logged, the list stays empty, and the "No User associated" toast is shown.
			JSONObject json = mFunctions.getAssocUserList(userId);
			try {
				userArray = json.getJSONArray("user");	
				for(int i= 0; i < userArray.length(); i++)	
				{
					jsonObject = userArray.getJSONObject(i);
					userList.add(convertAssocUserData(userArray.getJSONObject(i)));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server is checked again here, off the main thread, for onPostExecute.
			serverAnswers = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
		 return null;
		} 
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no network at this point, a toast is shown. If the server did not answer,
			// nothing is shown and the progress bar stays visible.
			if (networkConnection.haveNetworkConnection()) {
				if (serverAnswers) {
					prgress.setVisibility(View.GONE);
					if(userList.size() > 0){
						for(int i=0; i<userList.size(); i++){						
							// Each entry gets its own inflated row. The view fields below are
							// reassigned for every row, so after the loop they hold the last row.
							View mView = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.likelist_dialog, null);
							resuldata = userList.get(i);
			
							likeuserimage = (ImageView) mView.findViewById(R.id.user_like_image);
							
							likeusername = (TextView) mView.findViewById(R.id.likename);
							
							likelocation = (TextView) mView.findViewById(R.id.likelocation);
							 
							// Each picture is loaded by user id from defaultURL + id +
							// "/image.jpg".
							userImageLoader.DisplayImage(AllUrls.defaultURL + resuldata.getUserId() + "/image.jpg", likeuserimage);
							likeusername.setText(resuldata.getName());	
							likelocation.setText(resuldata.getCity()+" "+resuldata.getCountry());

							likelayout.addView(mView);
							mView.invalidate();

						}
					}else{
						Toast.makeText(getApplicationContext(), "No User associated with this profile", Toast.LENGTH_LONG).show();
					}
				}

			} else {
				Toast.makeText(getApplicationContext(), "No Internet connection found",
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

	}
	
	/**
	 * Reads the keys in order: profile_id, user_name, city, then country. A missing key stops the
	 * reads, so that value and every later one stay null while the earlier ones are kept. For
	 * example, with no "city", the id and name are set and city and country stay null.
	 */
	private AssocUserData convertAssocUserData(JSONObject mJsonObj) {

		String user_id = null, name = null, city = null,country = null;

		try {
			user_id = mJsonObj.getString("profile_id");
			name =  mJsonObj.getString("user_name");
			city = mJsonObj.getString("city");
			country = mJsonObj.getString("country");
		} catch (Exception e) {
		}
		return new AssocUserData(user_id, name, city, country);
	}
}
