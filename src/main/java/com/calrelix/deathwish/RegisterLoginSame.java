/*
 * Shows a combined sign-in and registration screen that switches between two layouts and either
 * sends an email-only login or a name-and-email registration to the server in a background task,
 * or hands off to the Facebook flow in MainActivity. onCreate records the screen size and GPS
 * position in Preferences, wires the tab and form buttons, and makes sure a GCM registration id is
 * requested. That id is kept in the static regId and in Preferences, and the stored copy is sent
 * with every login and registration request. attemptLogin and registration validate the form and
 * then start UserLoginTask or UserRegistrationTask, which store the returned profile in
 * Preferences and move on to InviteEmail when the server reports success. Data passes between the
 * steps through static fields such as mName, mEmail, latitude, longitude, city and country.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.facebook.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.calrelix.deathwish.facebook.MainActivity;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.model.GPSTracker;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginSame extends Activity {
	private UserRegistrationTask mAuthTask = null;
	/**
	 * With its starting value 0, onCreate shows the login layout first; any other value shows the
	 * registration layout.
	 */
	public int position = 0;
	/**
	 * Static reference to the latest instance, used by UserLoginTask to post a toast on the UI
	 * thread from its background work.
	 */
	private static RegisterLoginSame parent;
	private EditText mNameView;
	private EditText mEmailView;
	/**
	 * Copied from the form by registration() and read by UserRegistrationTask off the main thread,
	 * so they must be set before the task starts.
	 */
	public static String mName;
	public static String mEmail;
	Preferences mPreferences;
	/**
	 * Set only by RegisterWithGCM; the button handlers treat null as meaning that no GCM lookup
	 * has been tried yet.
	 */
	public static String regId;
	private static String KEY_SUCCESS = "success";
	LinearLayout layoutlogin, layoutregister;
	ProgressDialog mProgressDialog, loginProgressDialog;
	ImageButton registerSame, loginSame;
	private View alternateView;
	/**
	 * These stay 0.0 when GPS cannot give a location, and those zeros are still sent with a
	 * registration.
	 */
	public static double latitude, longitude;
	/**
	 * lat_long joins the two coordinates with "~~", for example "12.5~~77.25".
	 */
	public static String lat_long, address, country, city;
	GPSTracker gps;
	CheckNetworkConnection mCheckNetworkConnection;
	EditText inputEmail;
	Button btnLogin;
	private String mEmaillogin;
	private UserLoginTask mAuthTasklogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_register_single);
		Apsalar.event("Register_signin Page");
		parent = this;
		// Relaxes the thread policy so that network and disk work on the main thread raises no
		// StrictMode penalty; it is applied only on API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mPreferences = new Preferences(this);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mCheckNetworkConnection = new CheckNetworkConnection(
				getApplicationContext());
		// The screen size is saved so that other screens can read it from Preferences.
		mPreferences.setScreenHeight(mDisplayMetrics.heightPixels);
		mPreferences.setScreenWidth(mDisplayMetrics.widthPixels);
		inputEmail = (EditText) findViewById(R.id.user_email_login);
		btnLogin = (Button) findViewById(R.id.login_button_login);
		mCheckNetworkConnection = new CheckNetworkConnection(
				getApplicationContext());

		// Asks for a GCM id when none is stored; the catch also asks when reading the stored id
		// throws, for example when it is null and equals fails.
		try {
			if (mPreferences.getGCMId().equals(""))
				RegisterWithGCM();
		} catch (Exception e) {
			RegisterWithGCM();
		}

		printHashKey();

		registerSame = (ImageButton) findViewById(R.id.registersame);
		loginSame = (ImageButton) findViewById(R.id.loginsame);
		layoutregister = (LinearLayout) findViewById(R.id.layoutregister);
		layoutlogin = (LinearLayout) findViewById(R.id.layoutlogin);
		alternateView = findViewById(R.id.alternate);
		// Whichever tab is not being shown gets its "press" drawable and the shown tab gets
		// "unpress"; the two click listeners below keep the same pairing.
		if (position == 0) {
			layoutregister.setVisibility(View.GONE);
			layoutlogin.setVisibility(View.VISIBLE);
			registerSame.setBackgroundResource(R.drawable.register_btn_press);
			loginSame.setBackgroundResource(R.drawable.signin_btn_unpress);
		} else {
			layoutlogin.setVisibility(View.GONE);
			layoutregister.setVisibility(View.VISIBLE);
			loginSame.setBackgroundResource(R.drawable.signin_btn_press);
			registerSame.setBackgroundResource(R.drawable.register_btn_unpress);
		}

		// Switching to the registration tab retries GCM registration when no id is stored, because
		// the id must exist before a request is sent.
		registerSame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mPreferences.getGCMId().equals(""))
					RegisterWithGCM();
				layoutlogin.setVisibility(View.GONE);
				layoutregister.setVisibility(View.VISIBLE);
				loginSame
						.setBackgroundResource(R.drawable.signin_btn_press);
				registerSame
						.setBackgroundResource(R.drawable.register_btn_unpress);
			}
		});
		loginSame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mPreferences.getGCMId().equals(""))
					RegisterWithGCM();
				layoutregister.setVisibility(View.GONE);
				layoutlogin.setVisibility(View.VISIBLE);
				registerSame
						.setBackgroundResource(R.drawable.register_btn_press);
				loginSame
						.setBackgroundResource(R.drawable.signin_btn_unpress);
			}
		});

		mNameView = (EditText) findViewById(R.id.user_name);
		mEmailView = (EditText) findViewById(R.id.user_email);

		gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			lat_long = String.valueOf(latitude) + "~~" + String.valueOf(longitude);
			country = gps.getAddressCountry(latitude, longitude);
			city = gps.getAddressCity(latitude, longitude);

			mPreferences.setLAT("" + latitude);
			mPreferences.setLONG("" + longitude);

		} else {

			gps.showSettingsAlert();
		}

		// registration() validates the form and may never reach the server, but a GCM lookup is
		// tried first whenever regId is still null.
		findViewById(R.id.register_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (regId == null)
							RegisterWithGCM();
						registration();
					}

				});

		// Facebook sign-in needs a connection; without one, the offline view is shown instead. On
		// success it opens MainActivity and finishes this screen so Back does not return here.
		findViewById(R.id.authButtonlogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (checkInternetConnection()) {
							alternateView.setVisibility(View.INVISIBLE);
							if (regId == null)
								RegisterWithGCM();
							LoginButton mLoginButton = new LoginButton(
									getApplicationContext());
							mLoginButton
									.setReadPermissions(Arrays.asList(
											"user_location",
											"user_birthday",
											"user_friends", "user_status",
											"email", "public_profile"));
							startActivity(new Intent(
									RegisterLoginSame.this,
									MainActivity.class));
							finish();
						} else {
							alternateView.setVisibility(View.VISIBLE);
						}
					}

				});

		// Same Facebook hand-off as the login side, started from the registration layout.
		findViewById(R.id.authButtonregister).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (checkInternetConnection()) {
							alternateView.setVisibility(View.INVISIBLE);
							if (regId == null)
								RegisterWithGCM();
							LoginButton mLoginButton = new LoginButton(
									getApplicationContext());
							mLoginButton
									.setReadPermissions(Arrays.asList(
											"user_location",
											"user_birthday",
											"user_friends", "user_status",
											"email", "public_profile"));
							startActivity(new Intent(
									getApplicationContext(),
									MainActivity.class));
							finish();

						} else {
							alternateView.setVisibility(View.VISIBLE);
						}
					}

				});
		// Email sign-in: the offline view is hidden only after the login attempt has been started.
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (checkInternetConnection()) {

					if (regId == null)
						RegisterWithGCM();
					attemptLogin();
					alternateView.setVisibility(View.INVISIBLE);

				} else {
					alternateView.setVisibility(View.VISIBLE);
				}
			}

		});
		// Shows the offline view immediately if there is no network when the screen opens.
		if (!checkInternetConnection()) {
			alternateView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Looks up this package's signing certificates and feeds each one into a fresh SHA digest; a
	 * missing package or algorithm is ignored.
	 */
	public void printHashKey() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.calrelix.deathwish", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

			}
		} catch (NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}

	/**
	 * Signs in by email alone; on success it stores the server's profile and opens InviteEmail,
	 * and on a rejected login it shows a toast.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		String showMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginProgressDialog = new ProgressDialog(RegisterLoginSame.this);
			loginProgressDialog.setMessage("Wait while Sign In.....");
			loginProgressDialog.setIndeterminate(false);
			loginProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The email is read again from the field, not taken from mEmaillogin.
			final String email = inputEmail.getText().toString();
			UserFunctions userFunction = new UserFunctions();
			// The request is made only if the server at AllUrls.homeURL answers; otherwise only
			// showMessage is set.
			if (CheckServerConnection.checkServerConnection(AllUrls.homeURL)) {
				showMessage = "Welcome to Death Wish";

System.out.println("mPreferences.getGCMId()--login"+ mPreferences.getGCMId());
				JSONObject json = userFunction.loginUser(email,
						mPreferences.getGCMId(), "1");
				try {
					// getString throws a JSONException when "success" is missing, which the catch
					// below absorbs; only the value 1 counts as a successful login.
					if (json.getString(KEY_SUCCESS) != null) {
						String res = json.getString(KEY_SUCCESS);
						if (Integer.parseInt(res) == 1) {
							// Profile fields are copied one by one, so if any field is missing the
							// JSONException stops the copying partway and the screen does not
							// change.
							JSONObject mObject = (JSONObject) json.get("user");
							mPreferences.setUserEmail(email);
							mPreferences.setUserName(mObject.getString("name"));
							mPreferences.setProfileId(json
									.getString("profile_id"));
							mPreferences.setCity(mObject.getString("city"));
							mPreferences.setCountry(mObject
									.getString("country"));

							mPreferences.setInterest(mObject
									.getString("interest"));
							mPreferences.setAbout(mObject.getString("about"));
							mPreferences.setOccupation(mObject
									.getString("occupation"));
							mPreferences
									.setTagLine(mObject.getString("tagline"));
							// CLEAR_TOP together with finish() means this screen is not left
							// behind InviteEmail.
							Intent inviteEmailIntent = new Intent(
									getApplicationContext(),
									InviteEmail.class);
							inviteEmailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(inviteEmailIntent);
							finish();
						} else {
							// doInBackground runs off the main thread, so the toast is posted
							// through parent.runOnUiThread.
							parent.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"Enter Correct Email Id",
											Toast.LENGTH_LONG).show();

								}
							});
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				showMessage = "Check Network Connection";
			}
			// Always returns true; onPostExecute ignores the value and only dismisses the dialog.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			loginProgressDialog.dismiss();

		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Validates the login email before starting UserLoginTask: an empty field shows "required",
	 * and a value without '@' such as "bob" is rejected, while "a@b" passes.
	 */
	public void attemptLogin() {

		// Reset errors.
		inputEmail.setError(null);

		// Store values at the time of the login attempt.
		mEmaillogin = inputEmail.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmaillogin)) {
			inputEmail.setError("This Field is Required");
			focusView = inputEmail;
			cancel = true;
		} else if (!mEmaillogin.contains("@")) {
			inputEmail.setError("Enter Correct Email");
			focusView = inputEmail;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {

			if (regId == null)
				RegisterWithGCM();

			mAuthTasklogin = new UserLoginTask();
			mAuthTasklogin.execute((Void) null);

		}
	}

	/**
	 * Returns true whenever there is an active network entry; it does not check whether that
	 * network is actually connected.
	 */
	public final boolean checkInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo != null) {
			// connected to the internet
			return true;
		}

		return false;
	}

	/**
	 * Registers a new user from mName and mEmail together with the location fields; on success it
	 * stores the profile and opens InviteEmail.
	 */
	public class UserRegistrationTask extends AsyncTask<Void, Void, Boolean> {
		String showMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(RegisterLoginSame.this);
			mProgressDialog.setMessage("Registering.....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			final String name = mName;
			final String email = mEmail;
			UserFunctions userFunction = new UserFunctions();
			if (CheckServerConnection.checkServerConnection(AllUrls.homeURL)) {

				// The GCM flag is 0 when regId is null or shorter than 5 characters (for example
				// "" or "abc") and 1 otherwise.
				if (regId == null) {
					mPreferences.setGCMRegistration(0);
				} else if (regId != null) {
					if (regId.length() < 5) {
						mPreferences.setGCMRegistration(0);
					} else {
						mPreferences.setGCMRegistration(1);
					}
				}
System.out.println("mPreferences.getGCMId()--register"+ mPreferences.getGCMId());
				// Sends the GCM id stored in Preferences, not regId; the coordinates go as strings
				// ("0.0" without GPS), and city and country can be null.
				JSONObject json = userFunction.registerUserthoughapp(name,
						email, mPreferences.getGCMId(), "" + latitude, ""
								+ longitude, city, country,"1");

				try {
					if (json.getString(KEY_SUCCESS) != null) {

						String res = json.getString(KEY_SUCCESS);
						if (Integer.parseInt(res) == 1) {

							// Name and email are stored from the form values, while city, country
							// and profile_id come from the server response.
							JSONObject jsonObject = json.getJSONObject("user");
							mPreferences.setUserEmail(mEmail);
							mPreferences.setUserName(mName);
							mPreferences.setProfileId(json
									.getString("profile_id"));
							mPreferences.setCity(jsonObject.getString("city"));
							mPreferences.setCountry(jsonObject.getString("country"));
							Intent inviteEmailIntent = new Intent(
									getApplicationContext(),
									InviteEmail.class);
							inviteEmailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(inviteEmailIntent);
							finish();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			mProgressDialog.dismiss();

		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Each failing check overwrites focusView, so focus goes to the last failing field. For
	 * example, an empty name trips both name checks and shows the length message, and a bad email
	 * then moves focus to the email field.
	 */
	public void registration() {

		// Reset errors.
		mEmailView.setError(null);

		// Store values at the time of the registration attempt.
		mEmail = mEmailView.getText().toString();
		mName = mNameView.getText().toString();
		boolean cancel = false;
		View focusView = null;

		// Check for a valid name and email address.
		if (TextUtils.isEmpty(mName)) {
			mNameView.setError("This Field is Required");
			focusView = mNameView;
			cancel = true;
		}
		if (mName.length() < 3) {
			mNameView.setError("Name Must not  less 3 Charecter");
			focusView = mNameView;
			cancel = true;
		}

		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError("This Field is Required");
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError("Enter Correct Email Id");
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt registration and focus the
			// last form field with an error.
			focusView.requestFocus();
		} else {
			// Passing validation is not enough to register: without a network, the offline view is
			// shown and no task starts.
			if (checkInternetConnection()) {
				if (regId == null)
					RegisterWithGCM();

				mAuthTask = new UserRegistrationTask();
				mAuthTask.execute((Void) null);
			} else {
				alternateView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Does nothing when there is no network. checkDevice and checkManifest throw if GCM is
	 * unsupported or not declared, and that exception is swallowed. An existing id is saved to
	 * Preferences. An empty id starts asynchronous registration and leaves regId as "" rather than
	 * null, so the regId == null checks in the handlers will not try again.
	 */
	private void RegisterWithGCM() {
		boolean net = checkInternetConnection();
		try {
			if (net) {
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				regId = GCMRegistrar.getRegistrationId(this);
				if (regId.equals("")) {

					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} else {
					mPreferences.setGCMId(regId);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Back simply closes this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
