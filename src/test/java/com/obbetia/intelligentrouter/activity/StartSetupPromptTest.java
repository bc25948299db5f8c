/*
 * Checks that the splash stops on its setup prompt for a router that reports has_config "0". It
 * waits for the start_guide view to become visible, then runs eight more seconds and expects no
 * screen to have started. Tapping start_set_btn must then start Guide.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartSetupPromptTest {

	@Test
	public void anUnconfiguredRouterStopsTheSplashOnTheSetupPrompt() throws Exception {
		StandIn s = Harness.standIn();
		s.router.state.put("has_config", "0");
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		View prompt = splash.findViewById(R.id.start_guide);
		assertTrue(Harness.pump(20000, () -> prompt.getVisibility() == View.VISIBLE));
		// The extra eight seconds show that the prompt holds the splash in place rather than just
		// delaying the next screen.
		Harness.pump(8000);
		assertNull(Harness.started(splash));

		splash.findViewById(R.id.start_set_btn).performClick();
		assertEquals(Guide.class, Harness.started(splash));
	}
}
