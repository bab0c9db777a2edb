/*
 * Checks the launcher screen. The package's launch intent must resolve to it, a new install gets
 * five intro pages with a dot per page and a skip into register/login, and a saved signed-in user
 * is forwarded straight to home with the guide off.
 */
package com.calrelix.deathwish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

	/**
	 * The app is installed before the lookup, so the launch intent comes from the manifest's
	 * launcher entry.
	 */
	private ActivityController<FirstScreen> launch() {
		TestSupport.installedApp();
		Intent launcher = TestSupport.context().getPackageManager()
				.getLaunchIntentForPackage("com.calrelix.deathwish");
		assertEquals(FirstScreen.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(FirstScreen.class, launcher).setup();
	}

	@Test
	public void introPagesDotsAndSkip() {
		FirstScreen screen = launch().get();
		ViewPager pager = screen.findViewById(R.id.pagerview);
		assertEquals(5, pager.getAdapter().getCount());
		// The first dot is selected on open; moving to page 2 selects the third dot and clears the
		// first.
		assertEquals(R.drawable.selected_dot, TestSupport.backgroundRes(screen.findViewById(R.id.blinkone)));

		pager.setCurrentItem(2);
		assertEquals(R.drawable.dot, TestSupport.backgroundRes(screen.findViewById(R.id.blinkone)));
		assertEquals(R.drawable.selected_dot, TestSupport.backgroundRes(screen.findViewById(R.id.blinkthree)));

		// Launching registered the device with GCM and kept the id
		assertFalse(com.google.android.gcm.GCMRegistrar.getRegistrationId(screen).isEmpty());

		// Skip starts the combined register/login screen and finishes this one.
		screen.findViewById(R.id.skipintro).performClick();
		assertEquals(RegisterLoginSame.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedUserForwardsToHome() throws Exception {
		TestSupport.freshBackend();
		String me = TestSupport.registered("Asha", "asha@mail.example", "Pune", "India");
		TestSupport.wished(me, "Climb a hill", "Pune");
		TestSupport.signedIn(me, "Asha", "asha@mail.example");
		FirstScreen screen = launch().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		// Read with a default of true, so false means the extra was sent as false.
		assertFalse(next.getBooleanExtra("ShowGuide", true));
		assertTrue(screen.isFinishing());
		// a returning user is not shown the guide once the feed has loaded
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		ListView feed = home.findViewById(R.id.example_swipe_lv_list);
		// The guide's visibility is checked only after the feed adapter is set, since the feed has
		// to load first.
		TestSupport.waitUntil("the feed", () -> feed.getAdapter() != null);
		assertEquals(View.GONE, home.findViewById(R.id.guideImage).getVisibility());
	}
}
