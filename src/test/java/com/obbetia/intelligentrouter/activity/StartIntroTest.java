/*
 * Checks how the splash routes on first and later runs. The first test starts the splash on a
 * fresh install, which leads to the four-page intro. It moves to the last page with the page tabs
 * and taps start_app, which leads to FirstLogin and clears the first-run flag. A second splash
 * then goes straight to FirstLogin. The second test holds the main thread while several timer
 * ticks queue up and checks that they start only one screen.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

@RunWith(RobolectricTestRunner.class)
public class StartIntroTest {

	@Test
	public void firstRunShowsTheIntroThenFirstLoginAndTheNextStartSkipsIt() throws Exception {
		Harness.standIn();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash starts its next screen after some delay, so the test polls for any started
		// activity before asking which one.
		assertTrue(Harness.pump(20000, () -> Harness.started(splash) != null));
		assertEquals(FirstPageGuide.class, Harness.started(splash));

		FirstPageGuide guide = Robolectric.buildActivity(FirstPageGuide.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		guide.findViewById(R.id.page_three).performClick();
		// Tabs map to zero-based pages: page_three selects index 2 and page_four index 3.
		assertEquals(2, pager.getCurrentItem());
		guide.findViewById(R.id.page_four).performClick();
		assertEquals(3, pager.getCurrentItem());
		// The pager keeps more than one page as a child view, so the button is picked by
		// visibility rather than by position.
		visibleStartApp(pager).performClick();
		assertEquals(FirstLogin.class, Harness.started(guide));
		assertFalse(DataCache.getInstance().getConfig().isFirstApp());

		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(Harness.pump(20000, () -> Harness.started(again) != null));
		// With the flag cleared, the second splash skips the intro and opens FirstLogin directly.
		assertEquals(FirstLogin.class, Harness.started(again));
	}

	@Test
	public void ticksQueuedWhileTheSplashIsBusyStartOneScreen() throws Exception {
		// This test uses bootWithRouter instead of standIn and still expects FirstPageGuide below.
		Harness.bootWithRouter();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The main thread is held while the timer posts three ticks; the first one leaves the splash.
		Thread.sleep(1500);
		// One idle runs all the queued ticks back to back, which is the case the test checks.
		ShadowLooper.idleMainLooper();
		assertEquals(FirstPageGuide.class, Harness.started(splash));
		// The first call consumes the guide's intent; the null after it shows the later ticks
		// started nothing more.
		shadowOf(splash).getNextStartedActivity();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** The start_app button that the last page shows. */
	private static View visibleStartApp(ViewGroup pager) {
		// Each pager child is searched for its own start_app view, and the first visible one is
		// returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.start_app);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				return b;
			}
		}
		// Failing here means the pager holds no page with a visible start_app.
		throw new AssertionError("no visible start_app");
	}
}
