/*
 * Signs the user in with Facebook, registers them with the app backend and then opens the invite
 * screen. Once the session is open, a background task runs a blocking Graph "me" request. Its
 * callback stores the name and email, downloads and saves the large profile picture, and calls
 * registerUser with location values read from RegisterLoginSame. A success value of 1 starts
 * ProfileimageServiceTask, which copies the returned user fields into Preferences, starts the
 * picture upload service and opens InviteEmail. The json field carries the registration response
 * from the callback to that task, so it must be set before the task runs.
 */
package com.calrelix.deathwish.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphUser;
import com.calrelix.deathwish.InviteEmail;
import com.calrelix.deathwish.Preferences;
import com.calrelix.deathwish.R;
import com.calrelix.deathwish.RegisterLoginSame;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.service.ProfilePicUploadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	Handler mHandler;
	int getSetting1 = 1;
	public static GraphLocation mLocation;
	private static String KEY_NAME = "name";
	private static String KEY_EMAIL = "email";
	private static String KEY_SUCCESS = "success";
	public static String mProfileId, mName, mEmail, mProfilePic, about,
			interest, work;
	String regId;

	Preferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_login_main);
		mPreferences = new Preferences(getApplicationContext());

		// Registration work starts only when the session is in the OPENED state; an exception is
		// printed and nothing else is done with it.
		Session.openActiveSession(this, true,
				Arrays.asList("user_location", "user_birthday",
						"user_friends", "user_status", "email",
						"public_profile", "user_about_me", "user_interests"),
				new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state,
							Exception exception) {

						if (exception != null) {
							System.out.println("exception "
									+ exception.toString());
						}
						// check current session state
						if (session.getState() == SessionState.OPENED) {
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									// executeAndWait blocks this background thread until the
									// request completes, so the network call never runs on the UI
									// thread.
									Request.newMeRequest(session,
											new Request.GraphUserCallback() {
												@Override
												public void onCompleted(
														GraphUser user,
														Response response) {
													try {
														mProfileId = user
																.getId();
														mName = user.getName();
														mEmail = user
																.getProperty(
																		"email")
																.toString();
														// The picture address is built from the Graph user
														// id, and the same string is both downloaded here
														// and sent to the backend as the profile picture.
														mProfilePic = "https://graph.facebook.com/"
																+ mProfileId
																+ "/picture?type=large";

														downloadBitmap(mProfilePic);
														mPreferences.setUserEmail(mEmail);
														mPreferences.setUserName(mName);
														UserFunctions userFunction = new UserFunctions();
														

														if (mEmail != null
																&& mName != null) {

															// Registration is tried only when the home URL
															// answers; if it does not, the callback ends with
															// nothing further done.
															if (CheckServerConnection
																	.checkServerConnection((AllUrls.homeURL))) {
																System.out
																		.println("RegisterLoginSame.regId "
																				+ RegisterLoginSame.regId);
																// The response goes into the json field because
																// ProfileimageServiceTask reads it later in
																// onPreExecute.
																json = userFunction
																		.registerUser(
																				mName,
																				mEmail,
																				RegisterLoginSame.regId,
																				mProfilePic,
																				RegisterLoginSame.city,
																				RegisterLoginSame.country,
																				String.valueOf(RegisterLoginSame.latitude),
																				String.valueOf(RegisterLoginSame.longitude),
																				String.valueOf("1"));

																try {
																	if (json.getString(KEY_SUCCESS) != null) {

																		String res = json
																				.getString(KEY_SUCCESS);

																		// Only a success value of exactly 1 continues. Any
																		// other number leaves the user on this screen, and
																		// non-numeric text throws NumberFormatException into
																		// the outer catch.
																		if (Integer
																				.parseInt(res) == 1)
																		{
																			
																			new ProfileimageServiceTask()
																					.execute();
																			
																		}

																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}

														} else {
															Intent mIntent = new Intent(
																	MainActivity.this,
																	RegisterLoginSame.class);
															startActivity(mIntent);
															finish();
														}

													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											}).executeAndWait();
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
								}
							}.execute();
						}
					}
				});
	}

	/**
	 * Opens the URL, decodes the response body with BitmapFactory, passes the result to saveImage
	 * and returns it. The finally block disconnects the connection whatever happens. The method
	 * does network I/O, so callers run it off the main thread, as the code in onCreate does.
	 */
	public Bitmap downloadBitmap(String url) {

		URL url1 = null;
		try {
			url1 = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url1
					.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			InputStream in = null;
			try {
				in = new BufferedInputStream(
						urlConnection.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bitmap = BitmapFactory.decodeStream(in);
			saveImage(bitmap);
			return bitmap;
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to a fixed file in a DeathWish folder on external
	 * storage, overwriting the previous picture each time. Any failure is swallowed without a
	 * trace.
	 */
	private void saveImage(Bitmap finalBitmap) {

		try {
			String root = Environment.getExternalStorageDirectory()
					.toString();
			File myDir = new File(root + "/DeathWish");
			myDir.mkdirs();
			File file = new File(root + "/DeathWish/image.jpg");

			FileOutputStream out = new FileOutputStream(file);
			try {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Passes the login activity result to the active Facebook session so the sign-in that onCreate
	 * started can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}



	JSONObject json;
	JSONObject	json_user;
	ProgressDialog mProgressDialog;
	/**
	 * Runs only after a successful registration. onPreExecute stores the backend user on the UI
	 * thread, doInBackground starts the upload service, and onPostExecute saves city and country
	 * and then opens InviteEmail.
	 */
	class ProfileimageServiceTask extends
			AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			try {
				// json_user is kept in a field so that onPostExecute reads city and country from
				// the same parsed object.
				json_user = json.getJSONObject("user");
				mPreferences.setUserEmail(json_user.getString(KEY_EMAIL));
				mPreferences.setUserName(json_user.getString(KEY_NAME));
				mPreferences.setProfileId(json.getString("profile_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The upload service gets its profile id from Preferences, which onPreExecute has just
			// set, and not from mProfileId. The image name is the current time in milliseconds
			// plus ".jpg", for example 1700000000000.jpg.
			if (mProfileId != null) {
				Intent mIntentService = new Intent(
						getApplicationContext(),
						ProfilePicUploadService.class);
				startService(mIntentService.putExtra("profileId",
						mPreferences.getProfileId()).putExtra(
						"imageName",
						new StringBuilder().append(
								System.currentTimeMillis()).append(
								".jpg").toString()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			try {
				
				mPreferences.setCity(json_user
						.getString("city"));
				mPreferences.setCountry(json_user
						.getString("country"));
				Toast.makeText(getApplicationContext(), "Successfully Registered...",
						Toast.LENGTH_LONG).show();
				Intent inviteEmailIntent = new Intent(
						getApplicationContext(),
						InviteEmail.class);
				// CLEAR_TOP removes any activities above an existing InviteEmail; finish then also
				// closes this login screen.
				inviteEmailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inviteEmailIntent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	}

}
