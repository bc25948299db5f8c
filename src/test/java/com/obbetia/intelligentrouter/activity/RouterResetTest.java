/*
 * Resets the router through RouterReset and follows what the phone does afterwards. In the first
 * test the reset clears has_config, sets name24g to the device name and empties the 2.4 GHz
 * password. The phone is then asked to join that open network before the success toast. The second
 * test removes the device name and expects the success toast joined with the connection-failure
 * text.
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
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterResetTest {

	@Test
	public void theRouterIsResetAndThePhoneJoinsItsOpenNetwork() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		s.router.state.put("has_config", "1");
		// The phone is put on the network named by name24g before the reset.
		RouterScreens.onWifi(s.router.state.get("name24g"));
		RouterReset screen = Robolectric.buildActivity(RouterReset.class).setup().get();
		RouterScreens.confirm(screen, R.string.tips_router_reset_confirm);
		// This progress text says the phone must reconnect.
		assertEquals(screen.getString(R.string.start_reset_router_needconnect), text(screen, R.id.up_load_txt));
		assertTrue(Harness.pump(20000, () -> "0".equals(s.router.state.get("has_config"))));
		String name = s.router.state.get("name");
		// After the reset, the 2.4 GHz network carries the device name and has an empty password.
		assertEquals(name, s.router.state.get("name24g"));
		assertEquals("", s.router.state.get("password24g"));

		// About 50 s after the answer, the phone is asked to join the open network.
		WifiConfiguration joined = RouterScreens.joins(90000);
		// WifiConfiguration holds the SSID in double quotes, and KeyMgmt NONE marks the join as an
		// open network.
		assertEquals("\"" + name + "\"", joined.SSID);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(Accounts.toast(screen, R.string.router_reset_success));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoDeviceNameToRejoinByTheResetStillEnds() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		s.router.state.put("has_config", "1");
		String name = s.router.state.remove("name");
		try {
			DataCache.getInstance().getDeviceinfo().setName(null);
			RouterReset screen = Robolectric.buildActivity(RouterReset.class).setup().get();
			RouterScreens.confirm(screen, R.string.tips_router_reset_confirm);
			assertTrue(Harness.pump(20000, () -> "0".equals(s.router.state.get("has_config"))));
			// The test waits for the loading view to hide before reading the toast.
			assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.operate_loading).isShown()));
			// The toast is the success text followed directly by tips_wifi_connect_fail, and the
			// screen still finishes.
			assertEquals(screen.getString(R.string.router_reset_success) + screen.getString(R.string.tips_wifi_connect_fail),
					ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		} finally {
			s.router.state.put("name", name);
			DataCache.getInstance().getDeviceinfo().setName(name);
		}
	}
}
