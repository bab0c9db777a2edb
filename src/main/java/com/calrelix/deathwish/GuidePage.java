/*
 * Shows a guide layout and logs a guide-page event with Apsalar. Any tap on the layout opens
 * HomePageActivity with skip 0, ShowGuide true and guideImageCount 1, then closes this screen.
 */
package com.calrelix.deathwish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.apsalar.sdk.Apsalar;

public class GuidePage extends Activity {
	
	LinearLayout guidelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		Apsalar.event("Guide page");
		
		guidelayout = (LinearLayout)findViewById(R.id.guidepage);
		guidelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuidePage.this, HomePageActivity.class).putExtra("skip", 0).putExtra("ShowGuide", true).putExtra("guideImageCount", 1));
				finish();
			}
		});
		
	}
}
