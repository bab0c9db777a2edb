/*
 * Lets the user write a wish and what they are looking for, attach up to three photos from the
 * camera or gallery, and post it to the server, either as a new wish or as an edit of an existing
 * one depending on the "from" extra. Each attached photo is shown as a thumbnail in one of three
 * image views and saved as a JPEG named DeathWish/images<n>.jpg on external storage. The static
 * wishImageCounter tracks how many slots are filled. Posting checks the network and the server,
 * then runs WishUploadTask or WishUpdateTask. When a photo was attached, that task hands off to
 * ImageUploadTask, which sends the saved files with the wish id and, on a success code of 1, opens
 * WishDetail.
 */
package com.calrelix.deathwish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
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
import com.calrelix.deathwish.model.GPSTracker;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.server.HttpFileUpload;
import com.calrelix.deathwish.server.UserFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class AddWish extends Activity implements View.OnClickListener {

	EditText add_wish_data, lookingfor;

	Bitmap selectedImageBitmap;

	ImageButton wishPost,addImage;

	ProgressDialog mprogDialog,wishProgressDialog;

	JSONObject jsonObject;

	/**
	 * Static, and set from two places: from the intent in onCreate for an edit, and from the "Id"
	 * in the reply for a new wish. ImageUploadTask sends each picture with whichever value it
	 * holds last.
	 */
	static String wishId = null;
	Preferences mPreferences;

	CheckNetworkConnection networkConnection;

	GPSTracker	gps;
	
	private double latitude;

	private double longitude;

	private String city;

	private String country;

	private LinearLayout backlayout;
	private LinearLayout imagelayout;

	private boolean isclickable=true;

	
	 ImageView wishImage1,wishImage1cross,wishImage2,wishImage2cross
	,wishImage3,wishImage3cross; 
	
	
	/**
	 * Static count of filled picture slots, from 0 to 3. It indexes imageViewArray for the next
	 * picture and tells ImageUploadTask how many files, images0 to images<count-1>, to send.
	 */
	public static int wishImageCounter=0;
	public  static int crosscount=0;

	ImageView[] imageViewArray;
	
	/**
	 * Set when a picture comes back from the camera or gallery. It makes the wish tasks hand off
	 * to ImageUploadTask instead of finishing on their own.
	 */
	public static boolean imaageattachcheck =false;

	/**
	 * Prefill values for the two text fields, read from the intent in onCreate.
	 */
	static String lookingforupdate,wish;

	private static String KEY_SUCCESS = "success";
	
	/**
	 * from decides in onClick whether posting runs the update task ("editwish") or the upload
	 * task.
	 */
	static String deathwishimages,from;
	 
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.addwish);
		
		/*Apsalar event*/
		Apsalar.event("AddNew_Wish page");
		networkConnection=new CheckNetworkConnection(getApplicationContext());
		mPreferences=new Preferences(getApplicationContext());
		add_wish_data=(EditText)findViewById(R.id.add_wish_data);
		lookingfor=(EditText)findViewById(R.id.lookingfor);
		wishPost=(ImageButton)findViewById(R.id.wishpost);
		wishPost.setOnClickListener(this);
		addImage = (ImageButton)findViewById(R.id.add_images);
		addImage.setOnClickListener(this);
		// For an edit, these extras give the id WishUpdateTask sends and the current text shown in
		// the two fields.
		wishId=getIntent().getStringExtra("wishid");
		wish=getIntent().getStringExtra("wish");
		lookingforupdate=getIntent().getStringExtra("lookingfor");
		from=getIntent().getStringExtra("from");
		// A new screen starts with no pictures attached.
		wishImageCounter=0;
		imaageattachcheck=false;
		backlayout=(LinearLayout)findViewById(R.id.addwishbacklayout);
		imagelayout=(LinearLayout)findViewById(R.id.imagelayoutdialog);
		wishImage1=(ImageView)findViewById(R.id.add_1stImage);
		wishImage2=(ImageView)findViewById(R.id.add_2ndImage);
		wishImage3=(ImageView)findViewById(R.id.add_3rdImage);
		TextView back=(TextView)findViewById(R.id.backdialog);
		Typeface face = Typeface.createFromAsset(getAssets(), "CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		// The thumbnail strip stays hidden until the first picture comes back in onActivityResult.
		imagelayout.setVisibility(View.GONE);
		backlayout.setOnClickListener(this);
		// The array order is the slot order. Counter 0 fills wishImage1, 1 fills wishImage2 and 2
		// fills wishImage3.
		imageViewArray=new ImageView[]{wishImage1,wishImage2,wishImage3};
		add_wish_data.setText(wish);
		lookingfor.setText(lookingforupdate);
		
		// Location is read only once, here. The same latitude, longitude, city and country go with
		// both uploads and updates. If GPS is off, they keep their field defaults (0.0 and null)
		// and the settings alert is shown.
		gps = new GPSTracker(AddWish.this);
        // check if GPS enabled        
        if(gps.canGetLocation()){
        	
        	latitude = gps.getLatitude();
        	longitude = gps.getLongitude();
        	
            city  = gps.getAddressCity(latitude,longitude);
            country = gps.getAddressCountry(latitude,longitude);
        	
        }else{
        	// can't get location
        	// GPS or Network is not enabled
        	// Ask user to enable GPS/network in settings
        	gps.showSettingsAlert();
        }
		
	}
	
	//listen to camera and gallery activities
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The request codes match the picker in onClick: 0 is the camera and 1 is the gallery.
			switch (requestCode) {
			case 0://camera
				if (resultCode == Activity.RESULT_OK) {
					imaageattachcheck =true;
					 imagelayout.setVisibility(View.VISIBLE);
					 // The camera hands back only the small bitmap in the "data" extra, because no
					 // output file is given to ACTION_IMAGE_CAPTURE.
					 Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					 // A fourth picture is refused with a toast. The counter goes up only after
					 // the slot has been filled and its file saved, because uploadandShowImageData
					 // fills slot wishImageCounter.
					 if(wishImageCounter < 3)
					 {
						 uploadandShowImageData(bitmap);	 
						 wishImageCounter++;
					 }
					 else {
							
							Toast.makeText(getApplicationContext(), "You can upload upto 3 pics at a time... ", Toast.LENGTH_LONG).show();
							
						}
			    }    
				break;
			case 1://for gallery
				if (resultCode == Activity.RESULT_OK) {
					imaageattachcheck =true;
					Uri selectedImage = data.getData();
				    imagelayout.setVisibility(View.VISIBLE);
					//realpathfile
					String[] filePath = { MediaStore.Images.Media.DATA };
			    	Cursor cursor = getContentResolver().query(selectedImage,
			    			filePath, null, null, null);	
			    	cursor.moveToFirst();
			    	
			    	int columnIndex = cursor.getColumnIndex(filePath[0]);

			    	String imageFilePath = cursor.getString(columnIndex);
			    	cursor.close();
					
					System.out.println("imageFilePath" + imageFilePath);
					
					selectedImageBitmap = BitmapFactory.decodeFile(imageFilePath);
					// Without a file path (or a readable file) there is no picture to attach.
					if (selectedImageBitmap == null) {
						break;
					}
					
					// The EXIF rotation is applied through a matrix so the picture shows upright.
					// For example, ORIENTATION_ROTATE_90 gives 90 degrees, and a normal picture
					// gives 0, which leaves the copy unchanged.
					int rotateImage = getCameraPhotoOrientation(
							AddWish.this, selectedImage, imageFilePath);

					 Matrix mat = new Matrix();
					 mat.postRotate(rotateImage); 

					selectedImageBitmap = Bitmap.createBitmap(selectedImageBitmap, 0, 0,
							selectedImageBitmap.getWidth(),
							selectedImageBitmap.getHeight(), mat, false);
					
					uploadandShowImageData(selectedImageBitmap);
					
					 if(wishImageCounter < 3)
					 {
						 uploadandShowImageData(selectedImageBitmap);
						 
						 wishImageCounter++;
					 }
					 else {
						
						Toast.makeText(getApplicationContext(), "You can upload upto 3 pics at a time... ", Toast.LENGTH_LONG).show();
						
					}
			    }    
				break;
			}
			
		}
	
		//upload and show image
		private void uploadandShowImageData(Bitmap selectedImageBitmap) {
			
			// Fills slot wishImageCounter, so callers increment the counter afterwards. The bound
			// check keeps the array index within 0 to 2.
			if ((selectedImageBitmap != null )&& wishImageCounter <3 ) {
				// The preview bitmap is stretched to the full screen width and 80% of the screen
				// height, without keeping the aspect ratio. The file saved below uses the unscaled
				// bitmap.
				Bitmap mBitmap = Bitmap
						.createScaledBitmap(
								selectedImageBitmap,
								mPreferences.getScreenWidth(),
								((int) (mPreferences.getScreenHeight() * 0.80f)),
								false);

				// Each thumbnail is a square, 22% of the screen width on each side. For example, a
				// screen 1080 px wide gives (int) 237.6 = 237 px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams ( 
						(int)(mPreferences.getScreenWidth() * 0.22f),  (int)(mPreferences.getScreenWidth() * 0.22f));
				lp.setMargins(5, 5, 5, 5);
				
				imageViewArray[wishImageCounter].setImageBitmap(mBitmap);
				
				imageViewArray[wishImageCounter].setLayoutParams(lp);
				
				// The file index equals the slot index, which is how ImageUploadTask and the
				// long-click shift below find each picture.
				saveImage(selectedImageBitmap, wishImageCounter);	
				
				// long click removes the image and shifts the following ones down
				imageViewArray[wishImageCounter].setOnLongClickListener(new View.OnLongClickListener() {
					// id keeps the slot this listener was attached to, because wishImageCounter
					// goes on changing after this call.
					private int id = wishImageCounter;
					
					@Override
					public boolean onLongClick(View v) {
						
						 if (((ImageView) v).getDrawable() != null) 
						    {
					            if (((ImageView) v).getDrawable() != null) 
							      {
					            	// Removing slot id lowers the count, and each later filled
					            	// slot moves down one place, both its bitmap and its saved
					            	// file. Filled slots therefore stay packed from 0. For
					            	// example, with three pictures, removing slot 0 moves slot 1
					            	// to 0 and slot 2 to 1, and leaves a count of 2.
					            	wishImageCounter--;
					            	
							    	((ImageView)v).setImageBitmap(null);
							    	
							    	for(int i=id; i<imageViewArray.length-1;i++)
							    	{
							    		if(imageViewArray[i+1].getDrawable()!=null)
							    		{
							    			imageViewArray[i].setImageBitmap(((BitmapDrawable) imageViewArray[i+1].getDrawable()).getBitmap());
							    			imageViewArray[i+1].setImageBitmap(null);
							    			// The saved file follows its preview, as ImageUploadTask sends the files.
							    			new File(Environment.getExternalStorageDirectory() + "/DeathWish/images" + (i + 1) + ".jpg")
							    					.renameTo(new File(Environment.getExternalStorageDirectory() + "/DeathWish/images" + i + ".jpg"));
							    		}
							    	}
							    } 
						    }
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
				
			}
		}
		
		/**
		 * Maps the EXIF orientation tag to degrees of rotation: 90, 180 or 270. Any other value, a
		 * missing tag or a read error gives 0.
		 */
		public int getCameraPhotoOrientation(Context context, Uri imageUri,
				String imagePath) {
			int rotate = 0;
			try {
				context.getContentResolver().notifyChange(imageUri, null);
				File imageFile = new File(imagePath);

				ExifInterface exif = new ExifInterface(
						imageFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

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
		
		//tempstorage
		private void saveImage(Bitmap image, int imageId) {
			try{
			String path = Environment.getExternalStorageDirectory().toString();
			new File(path+"/DeathWish").mkdirs();
			File name = new File(path+"/DeathWish/images"+imageId+".jpg"); 
			FileOutputStream out = new FileOutputStream(name);
			image.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
			
			} catch(Exception e){}
			}

		@Override
		public void onClick(View view) {
			switch(view.getId())
			{
			// Tapping the back area leaves without posting.
			case R.id.addwishbacklayout:
				finish();
				break;
				
			case R.id.wishpost:

				// isclickable stops a second tap from starting another post. It is set back to true
				// when the post cannot start: no network, or no answer from the server.
				if(isclickable){
					if (add_wish_data.getText().toString() != null) {

						if (add_wish_data.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(),	"Add wish first", Toast.LENGTH_LONG).show();
						}
						else{
							
							isclickable=false;

							if (networkConnection.haveNetworkConnection()) {

								// The server check runs off the main thread; the post starts back on it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (CheckServerConnection
												.checkServerConnection(AllUrls.homeURL)) {
											// AsyncTask.execute must be called on the main thread,
											// so the chosen task is started through runOnUiThread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(from.equals("editwish")){
														new WishUpdateTask().execute();
													}
													else{
														new WishUploadTask().execute();
													}
												}
											});
										}
										else {
											isclickable=true;
										}
									}
								}).start();
							}
							else {
								isclickable=true;
								Toast.makeText(getApplicationContext(),	"Check your Internet Connection", Toast.LENGTH_LONG).show();
							}
						}
					}
					else{
						wishImageCounter=0;
						finish();
					}
				}
				break;
			case R.id.add_images:
				final Dialog mDialog = new Dialog(AddWish.this);

				mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddWish.this);
				
				// The option index picks the request code given to startActivityForResult, and
				// onActivityResult switches on that code: 0 for the camera, 1 for the gallery.
				builder.setItems(R.array.select_options,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                                startActivityForResult(takePictureIntent, 0);
									 break;
								case 1:
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									startActivityForResult(intent, 1);
	                                 break;

                                default:
									break;
								}

							}
						});
				builder.create().show();
				
				break;
			}
			
		}
		@Override
		public void onBackPressed() {
			finish();
			super.onBackPressed();
		}

		/**
		 * Creates the wish from the two text fields, the profile id, a fixed "NA" and the location
		 * read in onCreate, and keeps the server reply in jsonObject for onPostExecute and
		 * ImageUploadTask.
		 */
		class WishUploadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// When pictures follow, this spinner stays up, and ImageUploadTask dismisses it.
				wishProgressDialog = new ProgressDialog(AddWish.this);
				wishProgressDialog.setMessage("Uploading...");
				wishProgressDialog.setIndeterminate(true);
				wishProgressDialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				UserFunctions mFunctions = new UserFunctions();
				jsonObject = mFunctions.uploadWish( add_wish_data.getText().toString(), mPreferences.getProfileId(), "NA", lookingfor.getText().toString(),String.valueOf(latitude), String.valueOf(longitude),city, country);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// A missing reply or one without "Id" throws here, and the outer catch dismisses
					// the spinner and shows a connection error.
					wishId = jsonObject.getString("Id");
					// With pictures attached, finishing is left to ImageUploadTask, which needs
					// the wishId just read.
					if (wishId != null) {
						if (imaageattachcheck) {
							new ImageUploadTask().execute();
						} else {
							try{
							if(jsonObject.getString(KEY_SUCCESS)
									 != null) {
								 wishProgressDialog.dismiss();
								 String res = jsonObject.getString(KEY_SUCCESS);
									// success must parse to 1. Any other number shows a connection
									// error and the screen stays open.
									if(Integer.parseInt(res) == 1){
										Toast.makeText(getApplicationContext(), "Posted Successfully...", Toast.LENGTH_LONG).show();
										Intent i = new Intent(AddWish.this,WishDetail.class);
										i.putExtra("position", 0);
										i.putExtra("wish_id", wishId);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    startActivity(i);
										finish();
									} else {
										Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
									}
								
							} else {
								Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
							}
							} catch (Exception e){
								e.printStackTrace();
							}
						imaageattachcheck =false;							
					  }
					} else {
						Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					wishProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
				}
				
			}

		}
		/**
		 * Sends the edited fields with the wishId taken from the intent. It reads nothing from the
		 * reply: without pictures it dismisses the spinner, shows the success toast and opens
		 * WishDetail.
		 */
		class WishUpdateTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				wishProgressDialog = new ProgressDialog(AddWish.this);
				wishProgressDialog.setMessage("Updating Wish...");
				wishProgressDialog.setIndeterminate(true);
				wishProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				UserFunctions mFunctions = new UserFunctions();
				jsonObject = mFunctions.updateWish( add_wish_data.getText().toString(), mPreferences.getProfileId(), wishId, lookingfor.getText().toString(),String.valueOf(latitude), String.valueOf(longitude),city, country);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
				if (imaageattachcheck) {
					new ImageUploadTask().execute();
				} else {
					try{
									 wishProgressDialog.dismiss();
										Toast.makeText(getApplicationContext(), "Posted Successfully...", Toast.LENGTH_LONG).show();
										Intent i = new Intent(AddWish.this,WishDetail.class);
										i.putExtra("position", 0);
										i.putExtra("wish_id", wishId);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    startActivity(i);
										finish();
									
								
							
				} catch (Exception e){
					e.printStackTrace();
				}
			imaageattachcheck =false;							
		  }
				} catch (Exception e) {
					
				}
				
			}

		}

		/**
		 * Uploads the saved picture files for wishId, then decides success from the wish task's
		 * reply.
		 */
		class ImageUploadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mprogDialog = new ProgressDialog(AddWish.this);
		        mprogDialog.setMessage("Uploading...");
		        mprogDialog.setIndeterminate(true);
		        mprogDialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {

				// Sends each file from images0 to images<wishImageCounter-1> under the form name
				// "images"+i. A missing file is logged and skipped.
				for(int i=0; i < wishImageCounter; i++)
				{
					FileInputStream fstrm;
					
					try {
						// Reads the same files saveImage writes under getExternalStorageDirectory.
						fstrm = new FileInputStream(Environment.getExternalStorageDirectory() + "/DeathWish/images" + i  + ".jpg");
						HttpFileUpload mUpload = new HttpFileUpload(AllUrls.wishUploadURL, wishId);
						mUpload.Send_Now(fstrm, "images" + i);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
			       
				}
				return null;
		}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Both spinners go, the wish post's and this one, whatever the reply.
				mprogDialog.dismiss();
				wishProgressDialog.dismiss();
				try {
					 // Success is judged from the wish task's reply still held in jsonObject, not
					 // from the image uploads.
					 if(jsonObject.getString(KEY_SUCCESS)
							 != null && wishId != null) {
						 
							String res = jsonObject.getString(KEY_SUCCESS);
							if(Integer.parseInt(res) == 1){
								Toast.makeText(getApplicationContext(), "Posted Successfully...", Toast.LENGTH_LONG).show();
								Intent i = new Intent(AddWish.this,WishDetail.class);
								i.putExtra("position", 0);
								i.putExtra("wish_id", wishId);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    startActivity(i);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "Connection Error..", Toast.LENGTH_LONG).show();
							}
						
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both are reset whatever the outcome, so a later post starts with no pictures.
				imaageattachcheck=false;
				wishImageCounter=0;
				
			}

		}
		
	}
