/*
 * Checks the About screen under Robolectric. After Harness.boot the version text must read 1.0.0,
 * and tapping the function row must make its box visible.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheAppVersionAndOpensItsSections() throws Exception {
		Harness.boot();
		final About a = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("1.0.0", MainScreens.text(a, R.id.version));
		a.findViewById(R.id.function_layout).performClick();
		// The box is polled through Harness.pump with a 3000 ms limit rather than read once,
		// because it need not be visible right after the click.
		assertTrue(Harness.pump(3000, () -> a.findViewById(R.id.function_box).getVisibility() == View.VISIBLE));
	}
}
