/*
 * Intro screen with three parts: a five-page image pager whose row of dots follows the current
 * page, a Skip link to RegisterLoginSame, and a GCM registration step whose id is saved in
 * Preferences. onCreate checks GCM support and registers. It then sends a user with a stored name,
 * email and GCM id straight to HomePageActivity. RegisterWithGCM writes the shared regId field,
 * and the Skip handler reads it to decide whether to try registering again. Any key press raises
 * an exit dialog.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.calrelix.deathwish.server.CheckNetworkConnection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirstScreen extends Activity{
	
	CheckNetworkConnection mCheckNetworkConnection;
	Preferences mPreferences;

	private ImageView mImageViewOne, mImageViewTwo, mImageViewThree, mImageViewFour, mImageViewFive;
	private TextView mSkip;
	private ViewPager mViewPager;
	private MyViewPageAdapter mMyViewPageAdapter;
	
	/**
	 * Stays null until RegisterWithGCM runs with a network, and the Skip handler treats null as a
	 * cue to retry.
	 */
	String regId;
	
	private void pageAdapter() {
		
		mImageViewOne = (ImageView)findViewById(R.id.blinkone);
		mImageViewTwo = (ImageView)findViewById(R.id.blinktwo);
		mImageViewThree = (ImageView)findViewById(R.id.blinkthree);
		mImageViewFour = (ImageView)findViewById(R.id.blinkfour);
		mImageViewFive = (ImageView)findViewById(R.id.blinkfive);
		
		mViewPager = (ViewPager)findViewById(R.id.pagerview);
		mMyViewPageAdapter = new MyViewPageAdapter(this);
		
		mViewPager.setAdapter(mMyViewPageAdapter);
		
		// ViewPager does not call onPageSelected for the first page, so dot one is marked here by
		// hand.
		mImageViewOne.setBackgroundResource(R.drawable.selected_dot);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Highlights the dot of the selected page
				switch (position) {
				// Each case marks one dot and clears the other four. Positions run 0 to 4 because
				// the adapter has five images, so a sixth image would need a sixth dot and case.
				case 0:
					mImageViewOne.setBackgroundResource(R.drawable.selected_dot);
					mImageViewTwo.setBackgroundResource(R.drawable.dot);
					mImageViewThree.setBackgroundResource(R.drawable.dot);
					mImageViewFour.setBackgroundResource(R.drawable.dot);
					mImageViewFive.setBackgroundResource(R.drawable.dot);
					break;
					
				case 1:
					mImageViewOne.setBackgroundResource(R.drawable.dot);
					mImageViewTwo.setBackgroundResource(R.drawable.selected_dot);
					mImageViewThree.setBackgroundResource(R.drawable.dot);
					mImageViewFour.setBackgroundResource(R.drawable.dot);
					mImageViewFive.setBackgroundResource(R.drawable.dot);
					break;
				
				case 2:
					mImageViewOne.setBackgroundResource(R.drawable.dot);
					mImageViewTwo.setBackgroundResource(R.drawable.dot);
					mImageViewThree.setBackgroundResource(R.drawable.selected_dot);
					mImageViewFour.setBackgroundResource(R.drawable.dot);
					mImageViewFive.setBackgroundResource(R.drawable.dot);
					break;
					
				case 3:
					mImageViewOne.setBackgroundResource(R.drawable.dot);
					mImageViewTwo.setBackgroundResource(R.drawable.dot);
					mImageViewThree.setBackgroundResource(R.drawable.dot);
					mImageViewFour.setBackgroundResource(R.drawable.selected_dot);
					mImageViewFive.setBackgroundResource(R.drawable.dot);
					break;
			
				case 4:
					mImageViewOne.setBackgroundResource(R.drawable.dot);
					mImageViewTwo.setBackgroundResource(R.drawable.dot);
					mImageViewThree.setBackgroundResource(R.drawable.dot);
					mImageViewFour.setBackgroundResource(R.drawable.dot);
					mImageViewFive.setBackgroundResource(R.drawable.selected_dot);
					break;
				}
			
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mViewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstscreen);
		mSkip = (TextView) findViewById(R.id.skipintro);
		
		mCheckNetworkConnection = new CheckNetworkConnection(getApplicationContext());
		mPreferences = new Preferences(getApplicationContext());
		    
		//Checks that the device supports GCM
		GCMRegistrar.checkDevice(this);
		  
		//Checks that the manifest is set up for GCM
		GCMRegistrar.checkManifest(this);
	
		//Registers with GCM and stores in shared preference
		RegisterWithGCM();
		
		//checks if user deatils are present in preferences...If present does not allow the user to login again
		if (mPreferences.getUserName() != null && mPreferences.getUserEmail() != null && mPreferences.getGCMId() != null) {
			// With a network the returning user goes to the home page with the guide off, and this
			// screen closes. Offline, the home page opens without ShowGuide and this screen stays
			// below it, and the rest of onCreate still runs.
			if (mCheckNetworkConnection.haveNetworkConnection()) {		
				startActivity(new Intent(FirstScreen.this, HomePageActivity.class).putExtra("ShowGuide", false));
				finish();
			} else {
				startActivity(new Intent(FirstScreen.this, HomePageActivity.class));
			}
		}
		
		//Skip Intro
		mSkip.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// regId is still null only when the earlier attempt found no network, so
				// registration is tried once more. Its result is not awaited before moving on.
				if (regId == null) {
					RegisterWithGCM();
				}
				Intent loginIntent = new Intent(FirstScreen.this, RegisterLoginSame.class);
				startActivity(loginIntent);
				finish();
			}
		});
		
		pageAdapter();
		
		  // Computes a SHA digest of each signing certificate of this package and prints it as
		  // Base64. Both exceptions are ignored, so a missing package or algorithm only skips the
		  // output.
		  try {        
	            PackageInfo info = getPackageManager().getPackageInfo(        
	                    "com.calrelix.deathwish",         
	                    PackageManager.GET_SIGNATURES);        
	            for (Signature signature : info.signatures) {        
	                MessageDigest md = MessageDigest.getInstance("SHA");        
	                md.update(signature.toByteArray());        
	                System.out.println("KeyHash:" +Base64.encodeToString(md.digest(), Base64.DEFAULT));                        
	                }        
	        } catch (PackageManager.NameNotFoundException e) {        
	        	
	        } catch (NoSuchAlgorithmException e) {
	        	
	        }
	}
	
	//Registers with GCM and store it in SharedPreference
	private void RegisterWithGCM() {
		
		// Without a network nothing is read or stored, and regId keeps its value.
		if(haveNetworkConnection()) {
			try {
				regId = GCMRegistrar.getRegistrationId(this);
				
				//Checks if the regId is present
				if (regId.equals("") || regId == null) {
					// register starts an asynchronous request and regId is not updated afterwards,
					// so the value stored below is the one read above.
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				}
				
				System.out.println("reg" + regId);
				// Any exception in this block is swallowed, so on failure the preference keeps its
				// previous value.
				mPreferences.setGCMId(regId);
			} catch (Exception e) {
			}
		}
	}
	
	public boolean haveNetworkConnection() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    // A non-null active NetworkInfo counts as a connection, and its connected state is not
	    // checked.
	    return netInfo != null;
	    
	}

	/**
	 * Any key, not only Back, opens the exit dialog. Back is consumed here so the dialog decides;
	 * other keys still go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Death Wish");
		alertDialogBuilder
				.setMessage("Are you sure you want to exit the application?")
				.setCancelable(false)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The dialog is not cancelable, so this button is the way to
								// dismiss it without leaving.
								dialog.cancel();
							}
						})
				.setNegativeButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								// Closes this screen and starts the home launcher in a new task,
								// bringing the device's home screen to the front.
								finish();
								Intent intent = new Intent(
										Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serves one page per drawable in mScrollScreen, and the inflated item view itself is the key
	 * object that ViewPager tracks.
	 */
	public class MyViewPageAdapter extends PagerAdapter {
		
		private Context context;
		private int[] mScrollScreen;
		private int count;
		
		public MyViewPageAdapter(Context context) {
			
			this.context = context;
			this.mScrollScreen = new int[] {R.drawable.splash1, R.drawable.splash2, R.drawable.splash3, R.drawable.splash4, R.drawable.splash5};
			this.count = mScrollScreen.length;
		}

		@Override
		public int getCount() {
			
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			// The key is the view returned by instantiateItem, so the casts here and in
			// destroyItem need viewpager_item's root to be a RelativeLayout.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false and then added by hand, because instantiateItem
			// must both add the page to the container and return it.
			View view = layoutInflater.inflate(R.layout.viewpager_item, container, false);
			
			ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
			itemImage.setImageResource(mScrollScreen[position]);
			
			container.addView(view);
		
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		
			container.removeView((RelativeLayout) object);
		}
		
	}

	static class ViewHolder {
		TextView text;
	}
	
}
