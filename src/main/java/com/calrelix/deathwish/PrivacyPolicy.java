package com.calrelix.deathwish;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * A page of text on what happens to the data entered in the app.
 */
public class PrivacyPolicy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacypolicy);
	}
}
