package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterLedSwitchTest {

	@Test
	public void theLightsGoOffAndOnAndTheRouterKeepsTheSetting() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		RouterLedSwitch screen = Robolectric.buildActivity(RouterLedSwitch.class).setup().get();
		assertEquals(screen.getString(R.string.router_lamp_switch), text(screen, R.id.title));

		screen.findViewById(R.id.led_off_btn).performClick();
		// The setting text shows immediately after the click, before the router answers.
		assertEquals(screen.getString(R.string.loading_txt_setting), text(screen, R.id.loadtxt));
		String off = screen.getString(R.string.led_off_success);
		assertTrue(Harness.pump(20000, () -> off.equals(text(screen, R.id.loadtxt))));
		// Off sets close_led to 1 and led_status to 0; switching on reverses both.
		assertEquals("1", s.router.state.get("close_led"));
		assertEquals("0", s.router.state.get("led_status"));

		screen.findViewById(R.id.led_on_btn).performClick();
		String on = screen.getString(R.string.led_on_success);
		assertTrue(Harness.pump(20000, () -> on.equals(text(screen, R.id.loadtxt))));
		assertEquals("0", s.router.state.get("close_led"));
		assertEquals("1", s.router.state.get("led_status"));
	}
}
