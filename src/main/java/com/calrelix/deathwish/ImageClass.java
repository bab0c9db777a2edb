package com.calrelix.deathwish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.utils.DownloadImage;
import com.calrelix.deathwish.utils.ImageLoader1;

public class ImageClass extends Activity{

	private ImageLoader1 imageLoader;
	private int imageno=0;
	String wishId;
	Preferences mPreferences;
	ProgressBar imageprogress;
	Bitmap resultImage;
	
	ImageView pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelayout);
		
		imageLoader = new ImageLoader1(getApplicationContext());
		pic = (ImageView) findViewById(R.id.pic);
		mPreferences = new Preferences(getApplicationContext());
		wishId = getIntent().getStringExtra("fdeathwishid");
		
		imageno=getIntent().getIntExtra("imageno",0);
		
		imageprogress = (ProgressBar)findViewById(R.id.imageprogress);
		
		// The download starts only when the server check passes. Otherwise pic stays empty.
		// The check runs off the main thread; the download task starts back on it.
		CheckServerConnection.whenServerAnswers(this, AllUrls.homeURL, new Runnable() {
			@Override
			public void run() {
				new DwdWishImageTask().execute();
			}
		});
		
		// The image is full screen width and half screen height, taken from the sizes stored in
		// Preferences.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPreferences.getScreenWidth(),(mPreferences.getScreenHeight()/2));
		lp.setMargins(5, 5, 5, 5);
		
		pic.setLayoutParams(lp);

	}

	class DwdWishImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			imageprogress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// For example, wishId "42" and imageno 2 give defaultURL + "42/images2.jpg". Any
				// failure leaves resultImage null.
				resultImage = DownloadImage.downloadBitmap(AllUrls.defaultURL+ wishId +"/images" +imageno+".jpg");
			} catch (Exception e) {

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On a null result the progress bar goes, the image is cleared and the failure is shown.
			if (resultImage != null) {
				imageprogress.setVisibility(View.GONE);
				pic.setImageBitmap(resultImage);
			} else {
				imageprogress.setVisibility(View.GONE);
				pic.setImageBitmap(resultImage);
				Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
			}
		}
	}
}
