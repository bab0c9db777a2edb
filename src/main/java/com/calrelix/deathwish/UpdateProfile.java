/*
 * Lets the user edit their profile. The text fields are filled from Preferences, and the current
 * picture is downloaded from the server unless a picker has already been opened. A new picture can
 * come from the camera or the gallery. It is cut to a 150x150 centre square, shown at once, and
 * written to DeathWish/image.jpg by a background task. Done checks the network and then the
 * server; it then sends the fields through UserFunctions, starts ProfilePicUploadService if a
 * picture arrived, and opens the Profile screen. Static flags and bitmaps carry picker state and
 * the current picture between the callbacks, tasks and instances.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.UserFunctions;
import com.calrelix.deathwish.service.ProfilePicUploadService;
import com.calrelix.deathwish.utils.DownloadImage;
import com.calrelix.deathwish.utils.UserImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends Activity implements View.OnClickListener {

	private ImageButton done, home, notification, more, profile;
	LinearLayout updatebackLayout;
	TextView backbtn;
	EditText minterest, moccupation, mCity, mCountry, mtagline, mAbout;
	Preferences mPreferences;
	ImageView update_dp;
	ImageButton upload_camera, upload_gallery;
	/**
	 * Of these statics, only profileId is assigned here. onCreate sets it from Preferences and
	 * ProfileUpdate sends it, and being static it keeps the value of the last instance created.
	 */
	public static String mInterestsave, mOccupationsave, mCitysave, mCountrysave,
			profileId;
	CheckNetworkConnection networkConnection;
	/**
	 * imageCheck goes true as soon as the camera or gallery button is pressed. imagechangecheck
	 * goes true only when camera or gallery results bring a bitmap, and the done button reads it
	 * to decide whether to start the upload service.
	 */
	public static boolean imageCheck = false, imagechangecheck = false;
	private Uri picUri;
	/**
	 * Request code for the crop result, distinct from 0 (camera) and 1 (gallery) in
	 * onActivityResult.
	 */
	final int PIC_CROP = 5;
	/**
	 * resultImage is the picture most recently downloaded or picked; SaveImage writes whichever
	 * bitmap it holds when the task runs, not when it was started.
	 */
	public static Bitmap resultImage, selectedImageBitmap;
	public Bitmap mBitmap;
	File cacheDir;
	UserImageLoader userImageLoader;
	JSONArray mJsonArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.updateprofile);
		Apsalar.event("Update_Profile Page");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mPreferences = new Preferences(getApplicationContext());
		
		/********** creating cache folder ************/
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		// Uses a DeathWish folder on external storage when it is mounted, otherwise the app's
		// private cache folder.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), "DeathWish");
		else
			cacheDir = getApplicationContext().getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		
		userImageLoader = new UserImageLoader(getApplicationContext());
		// ............EditText.............
		minterest = (EditText) findViewById(R.id.interestupdate);
		moccupation = (EditText) findViewById(R.id.occupationupdate);
		mCity = (EditText) findViewById(R.id.cityupdate);
		mCountry = (EditText) findViewById(R.id.countryupdate);
		mtagline = (EditText) findViewById(R.id.taglineupdate);
		mAbout = (EditText) findViewById(R.id.about);

		// ............Buttons........................
		backbtn = (TextView) findViewById(R.id.updateback);
		Typeface font = Typeface.createFromAsset(this.getAssets(),
				"CastroScript_PERSONAL_USE_ONLY.ttf");
		backbtn.setTypeface(font);
		home = (ImageButton) findViewById(R.id.home);
		profile = (ImageButton) findViewById(R.id.profile);
		done = (ImageButton) findViewById(R.id.addwish);
		notification = (ImageButton) findViewById(R.id.notification);
		more = (ImageButton) findViewById(R.id.more);
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		done.setOnClickListener(this);
		notification.setOnClickListener(this);
		more.setOnClickListener(this);
		done.setBackgroundResource(R.drawable.donewishselector);
		update_dp = (ImageView) findViewById(R.id.update_dp);
		updatebackLayout = (LinearLayout) findViewById(R.id.updatebacklayout);
		updatebackLayout.setOnClickListener(this);
		upload_camera = (ImageButton) findViewById(R.id.update_icon_camera);
		upload_gallery = (ImageButton) findViewById(R.id.update_icon_gallery);
		upload_camera.setOnClickListener(this);
		upload_gallery.setOnClickListener(this);
		// fill the fields with the values saved in the preferences
		
		minterest.setText(mPreferences.getInterest());
		moccupation.setText(mPreferences.getOccupation());
		mCity.setText(mPreferences.getCity());
		mCountry.setText(mPreferences.getCountry());
		mAbout.setText(mPreferences.getAbout());
		
		// The equals calls compare contents, while the != tests compare references only, so an
		// empty or "null" tag line read back from storage is caught by equals and shown as an
		// empty field.
		if (mPreferences.getTagLine() != null
				&& mPreferences.getTagLine() != ""
				&& mPreferences.getTagLine() != "null"
				&& !mPreferences.getTagLine().equals("null")
				&& !mPreferences.getTagLine().equals(""))
			mtagline.setText(mPreferences.getTagLine());
		 else
			mtagline.setText("");
		profileId = mPreferences.getProfileId();
		
		// imageCheck is static, so it outlives this instance. Once the camera or gallery button
		// has set it, an instance re-created on the way back from the picker skips the server
		// download and does not replace the picked picture. A new visit starts afresh.
		if (savedInstanceState == null) {
			imageCheck = imagechangecheck = false;
		}
		if(!imageCheck){
			new DwdProfilePicTask().execute();
		}
	}

	public void onClick(View v) {

		// Each navigation case shows the pressed icon, starts its screen with CLEAR_TOP and
		// finishes this one, so the edit screen does not stay on the back stack.
		switch (v.getId()) {

		case R.id.home:
			home.setBackgroundResource(R.drawable.home_press);
			Intent i = new Intent(UpdateProfile.this, HomePageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.profile:
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent in = new Intent(UpdateProfile.this, ProfileActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
			break;
		case R.id.addwish:
			if (networkConnection.haveNetworkConnection()) {
				
				// Both the network check and the server check must pass. Otherwise a toast is
				// shown and the user stays on this screen. The server check runs off the main
				// thread; what follows it runs back on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// checkServerConnection is called with homeURL here, on the worker thread
						// rather than the main thread.
						final boolean serverAnswers = CheckServerConnection.checkServerConnection(AllUrls.homeURL);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (serverAnswers) {
									// send the profile changes to the server, start the picture
									// upload if the picture changed and go to the Profile activity


										new ProfileUpdate().execute();
										if(imagechangecheck){
											Intent mIntentService = new Intent(getApplicationContext(),ProfilePicUploadService.class);
											// The image name is the current time in milliseconds
											// followed by .jpg, so each upload gets a new name.
											startService(mIntentService.putExtra("profileId", mPreferences.getProfileId())
													.putExtra("imageName", System.currentTimeMillis() + ".jpg"));
										}
										Intent profileIntent = new Intent(UpdateProfile.this,
												ProfileActivity.class);
										profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(profileIntent);
										finish();


								}

								else
									Toast.makeText(getApplicationContext(),"Network is not responding due to slow speed of your Internet Connection ..Try again after sometime",Toast.LENGTH_LONG).show();
							}
						});
					}
				}).start();
			} else
				Toast.makeText(getApplicationContext(),
						"No Internet connection found",Toast.LENGTH_LONG).show();
			break;
		case R.id.notification:
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(UpdateProfile.this, ChatList.class);
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			finish();
			break;
		case R.id.more:
			more.setBackgroundResource(R.drawable.more_press);
			Intent moreIntent = new Intent(UpdateProfile.this, MoreList.class);
			moreIntent.putExtra("from", "more");
			moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreIntent);
			finish();
			break;
		case R.id.updatebacklayout:
			finish();
			
			break;
		case R.id.update_icon_camera:

			// Request code 0 comes back to onActivityResult, which reads the bitmap from the
			// "data" extra. With no output URI given, camera apps return only a small thumbnail
			// there.
			imageCheck = true;
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				startActivityForResult(takePictureIntent, 0);

			} catch (ActivityNotFoundException anfe) {
			}

			break;

		case R.id.update_icon_gallery:
			imageCheck = true;
			

			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The crop extras ask the picker for a square 200x200 crop returned inline through
			// "return-data", and the result comes back under request code 1.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 3);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);

			try {
				intent.putExtra("return-data", true);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), 1);
			} catch (Exception e) {

			}

			break;

		}
	}

	/*
	 * BY this method we making the bitmap rounded Image.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

		// Keeps only the pixels inside a circle. The circle is centred at (width/2 + 0.7, height/2
		// + 0.7) with radius width/2 + 0.1; for 150x150 that is centre 75.7 and radius 75.1. The
		// radius uses the width alone, so a tall image is cut top and bottom by the width's
		// circle.
		int targetWidth = scaleBitmapImage.getWidth();
		int targetHeight = scaleBitmapImage.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, targetWidth, targetHeight);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// A fully transparent background leaves everything outside the circle see-through.
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		paint.setColor(Color.parseColor("#BAB399"));
		canvas.drawCircle(targetWidth / 2 + 0.7f, targetHeight / 2 + 0.7f,
				targetWidth / 2 + 0.1f, paint);
		// SRC_IN draws the source bitmap only where the circle was painted, so the circle's colour
		// acts purely as a mask and never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);

		return targetBitmap;
	}

	/*
	 * By this method we make the Image in Cropp manner.
	 */
	private void performCrop() {
		// take care of exceptions
		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 200);
			cropIntent.putExtra("outputY", 200);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			// Only a missing crop activity is caught. Its result would come back to
			// onActivityResult under PIC_CROP.
			Toast toast = Toast.makeText(this, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 0:
			if (resultCode == RESULT_OK) {

				// Only a RESULT_OK result reaches here. An ok result without extras would throw on
				// getExtras().get, since nothing checks for null here.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				
				uploadandShowImageData(photo);
				imagechangecheck = true;

			}

			break;
		case 1:
			if (resultCode == RESULT_OK) {

				Bundle extras = data.getExtras();
				// A result without extras brings no picture, so the current one stays as it is.
				if (extras != null) {
					selectedImageBitmap = extras.getParcelable("data");
					uploadandShowImageData(selectedImageBitmap);
					imagechangecheck = true;
				}

			}

			break;
		// This case reads the bitmap whatever the result code is. A missing intent or bundle
		// throws, and the catch logs it, leaving the picture unchanged. Unlike cases 0 and 1, it
		// does not set imagechangecheck.
		case PIC_CROP:
			try {

				Bundle extras = data.getExtras();
				selectedImageBitmap = extras.getParcelable("data");
				uploadandShowImageData(selectedImageBitmap);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}
	
	private void uploadandShowImageData(Bitmap selectedImageBitmap){
		
		// A null bitmap is ignored, so the shown picture and the saved file stay as they were.
		if(selectedImageBitmap!=null){
		// Every picked image becomes 150x150: its centre square, scaled. A 200x200 gallery crop
		// is scaled whole; a 160x120 camera picture loses 20 columns on each side.
		mBitmap = ThumbnailUtils.extractThumbnail(selectedImageBitmap, 150, 150);
		resultImage = mBitmap;
		if(resultImage!=null){
			update_dp.setImageBitmap(resultImage);
			new SaveImage().execute();
		}
		
		}
	}

	/**
	 * Writes the picture to storage off the main thread, then sets it on the view again once the
	 * write ends.
	 */
	class SaveImage extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			saveImage(resultImage);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			update_dp.setImageBitmap(resultImage);
		}
	}
	
	/**
	 * Always writes to the same DeathWish/image.jpg path on external storage, replacing the
	 * previous file, at JPEG quality 100. Any exception, such as storage being unmounted, is
	 * dropped, and the file may then be missing or stale.
	 */
	private void saveImage(Bitmap image) {
		try {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/DeathWish");
		myDir.mkdirs();
		File file = new File (root + "/DeathWish/image.jpg");        

		    FileOutputStream out = null;
		    out = new FileOutputStream(file);
		    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    out.flush();
		    out.close();
		}
		catch (Exception e) {}
}

	 /**
	  * Turns the EXIF orientation tag of the file at imagePath into degrees to rotate. A missing
	  * tag counts as ORIENTATION_NORMAL, so 0 is returned. ROTATE_90 gives 90, ROTATE_180 gives
	  * 180 and ROTATE_270 gives 270. Flip and transpose values, and any failure to read the file,
	  * also give 0.
	  */
	 public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
		    int rotate = 0;
		    try {

		        // Tells observers of imageUri that its content changed before the file is read; it
		        // does not alter the file.
		        context.getContentResolver().notifyChange(imageUri, null);
		        File imageFile = new File(imagePath);

		        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
		        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		        switch (orientation) {
		            case ExifInterface.ORIENTATION_ROTATE_270:
		                rotate = 270;
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_180:
		                rotate = 180;
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_90:
		                rotate = 90;
		                break;
		        }

		       
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return rotate;
		}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Sends the edited fields, together with the stored name, email, GCM id and coordinates, to
	 * the server, reading the EditText text from the background thread. Preferences change only
	 * when the reply has success == 1. A null reply, another value or a missing key leaves the
	 * stored profile as it was.
	 */
	class ProfileUpdate extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			UserFunctions mFunctions = new UserFunctions();
			jsonObject = mFunctions.updateProfile(
					mPreferences.getUserName(), mPreferences.getUserEmail(),
					mPreferences.getGCMId(), profileId, mCity.getText().toString(), minterest
							.getText().toString(),
					moccupation.getText().toString(), mCountry
							.getText().toString(), mPreferences.getLAT(),
					mPreferences.getLONG(), mAbout.getText().toString(),
					mtagline.getText().toString());
			if (jsonObject != null) {
				try {
					// getInt throws JSONException when "success" is absent or not a number, and
					// the empty catch below treats that as a failed update.
					if (jsonObject.getInt("success") == 1) {
						mPreferences.setCity(mCity
								.getText().toString());
						mPreferences.setOccupation(moccupation
								.getText().toString());
						mPreferences.setInterest(minterest.getText()
								.toString());
						mPreferences.setCountry(mCountry.getText()
								.toString());
						mPreferences.setAbout(mAbout.getText().toString());
						mPreferences.setTagLine(mtagline.getText()
								.toString());

					}
				} catch (JSONException e) {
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
	 * Fetches the current picture as defaultURL/<profileId>.png; for profile id 42 that is
	 * defaultURL/42.png. The picture goes into the shared resultImage.
	 */
	class DwdProfilePicTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
		
			resultImage = DownloadImage.downloadBitmap(AllUrls.defaultURL + "/" + mPreferences.getProfileId() + ".png");
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
			// A downloaded picture is shown cut to a circle. A failed download sets a null bitmap,
			// which leaves the view with no picture.
			if (resultImage != null)
				update_dp
				.setImageBitmap(getRoundedShape(resultImage));
			else
				update_dp
				.setImageBitmap(resultImage);
		}
		
	}
}
