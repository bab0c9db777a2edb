/*
 * Shows one of two panels, chosen by the "from" intent extra: a share panel that sends the passed
 * wish text to one messaging or social app, or a menu of account pages with the user's stored
 * name, email and profile picture. Name, email and profile id come from Preferences, and the
 * picture is fetched by UserImageLoader only after a network check and a server reply. Every
 * clickable view routes to the single onClick, which switches on the view id. Tab buttons open
 * another screen with FLAG_ACTIVITY_CLEAR_TOP and most of them finish this one, while menu rows
 * leave it on the back stack.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.CheckNetworkConnection;
import com.calrelix.deathwish.server.CheckServerConnection;
import com.calrelix.deathwish.utils.UserImageLoader;

public class MoreList extends Activity implements OnClickListener{
	private ImageButton home,notification,more,profile,addwish;
	/**
	 * The menu list and the share panel are both inflated from the same layout; onCreate makes
	 * exactly one of them visible.
	 */
	LinearLayout morebacklayout,gmailshare,whatsappshare,fbshare,twittershare,
	privacypolicy,contactus,aboutus,invite,morelistlayout,sharelayout;
	CheckNetworkConnection networkConnection;
	TextView back,morename,moreemail;
	Preferences mPreferences;
	/**
	 * Set in onCreate from the launching intent; the value "share" selects the share panel, and
	 * anything else selects the menu.
	 */
	String from = null;
	/**
	 * Read only when from is "share"; in menu mode it stays null.
	 */
	String wish = null;
	UserImageLoader userImageLoader;
	ImageView profile_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android refuses window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.moreoption);
		// Records an analytics event each time the screen is created.
		Apsalar.event("More page");
		morelistlayout = (LinearLayout)findViewById(R.id.morelistlayout);
		sharelayout = (LinearLayout)findViewById(R.id.sharelayout);
		morename = (TextView)findViewById(R.id.morename);
		moreemail = (TextView)findViewById(R.id.moreemail);
		profile_image = (ImageView)findViewById(R.id.morepic);
		more = (ImageButton)findViewById(R.id.more);
		
		from = getIntent().getStringExtra("from");
		// Example: from "share" shows the share panel, hides the menu list, name and email (GONE
		// frees their space) and makes the picture INVISIBLE, which keeps its space in the layout.
		// Any other value shows the menu and highlights the more tab.
		if(from.equals("share")){
			wish = getIntent().getStringExtra("wish");
			sharelayout.setVisibility(View.VISIBLE);
			morelistlayout.setVisibility(View.GONE);
			morename.setVisibility(View.GONE);
			moreemail.setVisibility(View.GONE);
			profile_image.setVisibility(View.INVISIBLE);
		} else {
			morelistlayout.setVisibility(View.VISIBLE);
			sharelayout.setVisibility(View.GONE);
			more.setBackgroundResource(R.drawable.more_press);
		}
		// Helpers are built on the application context, so they do not hold a reference to this
		// activity.
		userImageLoader = new UserImageLoader(getApplicationContext());
		networkConnection = new CheckNetworkConnection(getApplicationContext());
		mPreferences = new Preferences(getApplicationContext());
		invite         = (LinearLayout)findViewById(R.id.invite);
		aboutus        = (LinearLayout)findViewById(R.id.aboutus);
		privacypolicy  = (LinearLayout)findViewById(R.id.privacypolicy);
		notification = (ImageButton)findViewById(R.id.notification);
		contactus      = (LinearLayout)findViewById(R.id.contactus);
		home           = (ImageButton)findViewById(R.id.home);
		profile        = (ImageButton)findViewById(R.id.profile);
		addwish        = (ImageButton)findViewById(R.id.addwish);
		morebacklayout = (LinearLayout)findViewById(R.id.morebacklayout);
		gmailshare   = (LinearLayout)findViewById(R.id.gmailshare);
		whatsappshare = (LinearLayout)findViewById(R.id.whatsappshare);
		twittershare   = (LinearLayout)findViewById(R.id.twittershare);
		fbshare        = (LinearLayout)findViewById(R.id.facebookshare);
		back = (TextView)findViewById(R.id.moreback);
		Typeface face               = Typeface.createFromAsset(getAssets(), 
                "CastroScript_PERSONAL_USE_ONLY.ttf");
		back.setTypeface(face);
		
		// All listeners point at this activity, so each new clickable view also needs a case in
		// onClick's switch.
		gmailshare.setOnClickListener(this);
		whatsappshare.setOnClickListener(this);
		invite.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		contactus.setOnClickListener(this);      
		privacypolicy.setOnClickListener(this);
		fbshare.setOnClickListener(this);
		twittershare.setOnClickListener(this);
		home.setOnClickListener(this);
		profile.setOnClickListener(this);
		addwish.setOnClickListener(this);
		more.setOnClickListener(this);
		notification.setOnClickListener(this);
		morebacklayout.setOnClickListener(this);
		// Filled in both modes, even though share mode hides these views.
		morename.setText(mPreferences.getUserName());
		moreemail.setText(mPreferences.getUserEmail());
		profile_image.setOnClickListener(this);
		// The profile picture is requested only when there is a network connection and
		// AllUrls.homeURL answers. Otherwise the ImageView keeps its layout image. The server check
		// runs off the main thread; the picture is requested back on it.
		if (networkConnection.haveNetworkConnection()) {
			CheckServerConnection.whenServerAnswers(MoreList.this, AllUrls.homeURL, new Runnable() {
				@Override
				public void run() {
					// Example: a profile id of "42" requests defaultURL + "/42.png".
					userImageLoader.DisplayImage(AllUrls.defaultURL+"/"+mPreferences.getProfileId()+".png", profile_image);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "No Connection", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		Intent share;
		switch (v.getId()) {
		case R.id.morebacklayout:
			// Closes this screen and returns to whatever launched it.
			finish();
			break;
		case R.id.home:
			// Swaps the tab highlight before leaving, then finishes so this screen is not kept
			// under the home screen.
			more.setBackgroundResource(R.drawable.more);
			home.setBackgroundResource(R.drawable.home_press);
			Intent homeIntent = new Intent(this,HomePageActivity.class);
			// If HomePageActivity is already in the task, the activities above it are removed
			// rather than stacking a second copy.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.profile:
			more.setBackgroundResource(R.drawable.more);
			profile.setBackgroundResource(R.drawable.profile_press);
			Intent profileIntent = new Intent(this,ProfileActivity.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			finish();
			break;

		case R.id.addwish:
			// Unlike the other tabs, this does not finish, so back returns here; the extra tells
			// AddWish it was opened as a new wish.
			Intent addWishIntent = new Intent(this,AddWish.class);
			addWishIntent.putExtra("from","addwish");
			addWishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(addWishIntent);
			break;
			
		case R.id.notification:
			more.setBackgroundResource(R.drawable.more);
			notification.setBackgroundResource(R.drawable.notification_press);
			Intent messages = new Intent(this,ChatList.class); 
			messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			finish();
			break;
		// Same target as the profile tab but without changing any tab highlight.
		case R.id.morepic:
			Intent profilePicIntent = new Intent(this,ProfileActivity.class);
			profilePicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profilePicIntent);
			finish();
			break;
		case R.id.invite:
			// The invite row opens the email invite screen and keeps this one on the stack.
			Intent morelistoptionpage = new Intent(this,MoreListOption.class);
			startActivity(morelistoptionpage);
			break;
		case R.id.aboutus:
			Intent aboutusIntent = new Intent(this,AboutUs.class);
			startActivity(aboutusIntent);
			break;
		case R.id.privacypolicy:
			Intent privacyPolicyIntent = new Intent(this,PrivacyPolicy.class);
			startActivity(privacyPolicyIntent);
			break;
		case R.id.contactus:
			Intent contactUs = new Intent(this,ContactUsActivity.class);
			startActivity(contactUs);
			break;
		case R.id.gmailshare:
			// Builds a plain-text ACTION_SEND limited by setPackage to one app and wraps it in a
			// chooser; any exception is printed and the click has no other effect.
			try{
				share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setPackage("com.google.android.gm");
				share.setType("text/plain");
				// The site link goes in the subject, while the body carries the wish and the
				// request line.
				share.putExtra(Intent.EXTRA_SUBJECT, "http://www.appsite.example");
				share.putExtra(Intent.EXTRA_TEXT, wish + "  "+" \n\n Please help me in completing my Death Wish");
				// setFlags replaces any flags already on the intent, whereas the other share cases
				// add to them.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share, "Share with"));
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.whatsappshare:
			try{
				Intent in = new Intent();
				share = new Intent(Intent.ACTION_SEND);
				share.setPackage("com.whatsapp");
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "http://www.appsite.example");
				share.putExtra(Intent.EXTRA_TEXT,wish+"  " + "\n\n Please help me in completing my Death Wish");
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share, "Share with"));
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.facebookshare:
			// This share sends only the site link as its text, without the wish, and any exception
			// is dropped without output.
			try {
				share = new Intent();
		        share.setAction(Intent.ACTION_SEND);
		        share.setType("text/plain");
		        share.setPackage("com.facebook.katana");
		        share.putExtra(Intent.EXTRA_TEXT, "http://www.appsite.example");
		        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share, "Share with"));
		    } catch (Exception e) {
			}
			break;
		case R.id.twittershare:
			try {
				Intent tw = new Intent();
				share = new Intent(Intent.ACTION_SEND);
				share.setPackage("com.twitter.android");
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "http://www.appsite.example");
				// Unlike the other shares, this body has no spaces between the wish and the line
				// breaks.
				share.putExtra(Intent.EXTRA_TEXT, wish+ "\n\n Please help me in completing my Death Wish");
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(share, "Share with"));
		    } catch (Exception e) {
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// finish is called first, and then the default back handling runs on the already-finishing
		// activity.
		finish();
		super.onBackPressed();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed on key down by finishing; for any other key this returns false
    	// without calling super.
    	boolean result = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		result = true;
    	}
		return result;
    	
    }
}
