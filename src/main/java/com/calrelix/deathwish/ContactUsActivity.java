/*
 * Shows a three-row contact list and opens email, Twitter or Facebook for the tapped row.
 * ContactUsAdapter supplies the rows. The item click listener first checks connectivity through
 * ConnectionDetector and shows an alert through AlertDialogManager when offline. For the two
 * social rows it looks up the installed app by package name and opens its deep link, and falls
 * back to the web page in a browser when anything in that step throws.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.apsalar.sdk.Apsalar;
import com.startapp.android.publish.StartAppAd;

public class ContactUsActivity extends Activity {
	public Preferences mPreferences;
	private ConnectionDetector mConnectionDetector;
	private AlertDialogManager mAlertDialogManager;
	private StartAppAd startAppAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.contactus_activity);
		Apsalar.event("Contact_us page");

		mConnectionDetector = new ConnectionDetector(getApplicationContext());
		mAlertDialogManager = new AlertDialogManager();

		/* ListView code */
		ListView mListView = (ListView) findViewById(R.id.contactuslist);
		ContactUsAdapter mContactUsAdapter = new ContactUsAdapter(
				getApplicationContext(), 0);
		mListView.setAdapter(mContactUsAdapter);

		LinearLayout startAppBanner1 = (LinearLayout) findViewById(R.id.startAppBanner1);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// position is the row position: 0 is email, 1 is Twitter, 2 is Facebook. These must
				// match the order of the arrays in ContactUsAdapter.
				switch (position) {
				case 0:

					// connecting to internet connection present or not...
					if (mConnectionDetector.isConnectingToInternet()) {
						Apsalar.event("Send_Email page");
						// ACTION_SENDTO with a mailto URI is answered only by apps that handle
						// that scheme. The chooser asks the user each time instead of using a
						// remembered default.
						final Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SENDTO, Uri
										.fromParts("mailto", "support@mail.example",
												null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Example App(Android)");
						startActivity(Intent.createChooser(emailIntent,
								"Send email..."));
						break;

					} else {
						mAlertDialogManager
								.showAlertDialog(
										ContactUsActivity.this,
										"Internet Connection Error",
										"Please connect to working Internet connection",
										false);
					}
					break;
				case 1:
					// Open the Twitter account

					// connecting to internet connection present or not...
					if (mConnectionDetector.isConnectingToInternet()) {

						try {
							Apsalar.event("Contacts_us_on_twitter page");
							// getPackageInfo throws NameNotFoundException when the app is not
							// installed, and the catch below turns that into the browser fallback.
							// The same catch also covers startActivity failing when the installed
							// app has no handler for the deep link.
							getPackageManager().getPackageInfo(
									"com.twitter.android", 0);
							Intent twitter = new Intent(Intent.ACTION_VIEW, Uri
									.parse("twitter://user?screen_name=ExampleApp"));
							// NEW_TASK starts the Twitter app in its own task rather than on top
							// of this activity's task.
							twitter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(twitter);
						} catch (Exception e) {
							Intent httpIntent = new Intent(
									android.content.Intent.ACTION_VIEW);
							httpIntent
									.setData(Uri
											.parse("https://twitter.com/ExampleApp"));
							startActivity(httpIntent);
						}

					} else {
						mAlertDialogManager
								.showAlertDialog(
										ContactUsActivity.this,
										"Internet Connection Error",
										"Please connect to working Internet connection",
										false);
					}
					break;

				case 2:
					// Open the Facebook page.

					// connecting to internet connection present or not...
					if (mConnectionDetector.isConnectingToInternet()) {

						try {
							Apsalar.event("Contacts_us_on_facebook page");
							// Same installed-app check as the Twitter row, using the Facebook
							// app's package name, with the same browser fallback when it throws.
							getPackageManager()
									.getPackageInfo("com.facebook.katana", 0);
							Intent facebook = new Intent(Intent.ACTION_VIEW,
									Uri.parse("fb://profile/000000000000000"));
							facebook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(facebook);
						} catch (Exception e) {
							// no Facebook app, revert to browser
							Intent httpIntent = new Intent(
									android.content.Intent.ACTION_VIEW);
							httpIntent
									.setData(Uri
											.parse("https://www.facebook.com/pages/Example-App/000000000000000?tab=page_info&view"));
							startActivity(httpIntent);
						}

					} else {
						mAlertDialogManager
								.showAlertDialog(
										ContactUsActivity.this,
										"Internet Connection Error",
										"Please connect to working Internet connection",
										false);
					}

					break;

				default:
					break;
				}
			}

		});

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}
}
