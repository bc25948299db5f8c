/*
 * Runs a full firmware update from 1.0.1 to 1.0.2 while the phone is on the router's 5 GHz
 * network. The test fills the status and Wi-Fi caches first, then opens the update screen and
 * checks the current version, new version, change log and button text. After the confirm it waits
 * for the download to reach 100% and the install step to show. Then it waits for the router's
 * version to change, and checks that the network the phone rejoins is the 5 GHz one, followed by
 * the toast and the close.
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

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterSysUpdateTest {

	@Test
	public void theNewFirmwareIsFetchedAndInstalledAndThePhoneRejoinsThe5GhzNetwork() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		s.router.state.put("new_version", "1.0.2");
		s.router.state.put("change_log", "Faster Wi-Fi");
		String name5g = s.router.state.get("name5g");
		// The phone is put on the 5 GHz network, not the 2.4 GHz one, so the rejoin check at the
		// end tells the two bands apart.
		RouterScreens.onWifi(name5g);
		RouterScreens.statusCached(false);
		// Both caches are filled before the screen opens, in the order the main screen and the
		// Wi-Fi page would fill them.
		RouterScreens.wifiCached();
		RouterSysUpdate screen = RouterSysUpdateRulesTest.open();
		// The current version is the router's version before the update, 1.0.1, shown after the
		// router_current_version label and a space.
		assertEquals(screen.getString(R.string.router_current_version) + " 1.0.1", text(screen, R.id.current_version));
		assertEquals("1.0.2", text(screen, R.id.new_version));
		assertEquals("Faster Wi-Fi", text(screen, R.id.new_function));
		assertEquals(screen.getString(R.string.tips_go_to_upgrade), text(screen, R.id.router_operate_btn));

		RouterScreens.confirm(screen, R.string.tips_router_sys_upgrade_confirm);
		// The progress text is downloading_rom followed by ":100%", so once operate_loading shows,
		// the download must already read 100%.
		String done = screen.getString(R.string.downloading_rom) + ":100%";
		assertTrue(Harness.pump(30000, () -> screen.findViewById(R.id.operate_loading).isShown()));
		assertEquals(done, text(screen, R.id.progress));
		assertEquals(screen.getString(R.string.start_update_router_needconnect), text(screen, R.id.up_load_txt));
		// The update counts as installed only when the router's own version becomes 1.0.2.
		assertTrue(Harness.pump(20000, () -> "1.0.2".equals(s.router.state.get("version"))));

		// The phone rejoins the 5 GHz network by its own name.
		WifiConfiguration joined = RouterScreens.joins(90000);
		// The SSID carries Android's surrounding double quotes, as stored in WifiConfiguration.
		assertEquals("\"" + name5g + "\"", joined.SSID);
		assertTrue(Accounts.toast(screen, R.string.router_sys_update_success));
		assertTrue(screen.isFinishing());
	}
}
