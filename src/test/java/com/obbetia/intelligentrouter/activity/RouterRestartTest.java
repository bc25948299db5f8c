/*
 * Drives a router restart from the Tools screen as a logged-in admin and checks that the phone is
 * then asked to rejoin the 2.4 GHz network it was on. The test puts the phone on that network,
 * opens the main screen, then Tools, and confirms the restart dialog. It waits for the router to
 * count one restart, then uses RouterScreens.joins to pick up the network the app enables. Last it
 * checks that network's name and key, the success toast and that the screen is closing.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.ControlCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterRestartTest {

	@Test
	public void rightAfterLoginTheRouterRestartsAndThePhoneRejoinsItsWifi() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// The phone joins the router's 2.4 GHz network before any screen opens, so the rejoin
		// checked at the end can be matched against this name and its password.
		RouterScreens.onWifi(s.router.state.get("name24g"));
		// The main screen, as the login opens it, then Tools and Restart.
		MainScreens.main(s.router.state.get("router_name"));
		ToolActivity tools = Robolectric.buildActivity(ToolActivity.class).setup().get();
		tools.findViewById(R.id.tool_restart_router).performClick();
		assertEquals(RouterRestart.class, Harness.started(tools));
		RouterRestart screen = Robolectric.buildActivity(RouterRestart.class).setup().get();
		RouterScreens.confirm(screen, R.string.tips_router_restart_confirm);
		assertEquals(screen.getString(R.string.start_restart_router_needconnect), text(screen, R.id.up_load_txt));
		// The check is for exactly one restart, so a repeated restart request also fails here.
		assertTrue(Harness.pump(20000, () -> s.router.part(ControlCalls.class).restarts == 1));

		// About 45 s after the answer, the phone is asked to rejoin the network it was on.
		WifiConfiguration joined = RouterScreens.joins(90000);
		// Android keeps a WifiConfiguration's SSID and preSharedKey wrapped in double quotes,
		// which is why the expected values are quoted.
		assertEquals("\"" + s.router.state.get("name24g") + "\"", joined.SSID);
		assertEquals("\"" + s.router.state.get("password24g") + "\"", joined.preSharedKey);
		assertTrue(Accounts.toast(screen, R.string.router_restart_success));
		assertTrue(screen.isFinishing());
	}
}
