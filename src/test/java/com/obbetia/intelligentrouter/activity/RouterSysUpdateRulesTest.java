/*
 * Two RouterSysUpdate cases that do not install anything, plus the shared open() helper. With no
 * new_version in the router state, the screen shows the current version and the check_update
 * button. Tapping that button gives the errorcode_31056 toast. With new_version 9.0.0, the test
 * confirms the upgrade and waits for the download progress view. It then cancels and checks the
 * toast, the router's fetched counter going from 0 to -1 and that the version stays as it was.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.ControlCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterSysUpdateRulesTest {

	@Test
	public void aRouterThatIsUpToDateAnswers31056() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// Without new_version the router reports no newer firmware, so the new_version field shows
		// the current version instead.
		s.router.state.remove("new_version");
		RouterScreens.statusCached(false);
		RouterSysUpdate screen = open();
		assertEquals(s.router.state.get("version"), text(screen, R.id.new_version));
		assertEquals(screen.getString(R.string.check_update), text(screen, R.id.router_operate_btn));
		screen.findViewById(R.id.router_operate_btn).performClick();
		assertTrue(Accounts.toast(screen, R.string.errorcode_31056));
	}

	@Test
	public void cancelStopsTheFirmwareDownload() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		String version = s.router.state.get("version");
		s.router.state.put("new_version", "9.0.0");
		RouterScreens.statusCached(false);
		RouterSysUpdate screen = open();
		RouterScreens.confirm(screen, R.string.tips_router_sys_upgrade_confirm);
		assertTrue(Harness.pump(20000, () -> screen.findViewById(R.id.rom_download_progress_view).isShown()));
		// fetched is read while the progress view shows and again after load_cancel, so its change
		// to -1 is tied to the cancel tap.
		assertEquals(0, s.router.part(ControlCalls.class).fetched);
		screen.findViewById(R.id.load_cancel).performClick();
		assertTrue(Accounts.toast(screen, R.string.downloading_rom_cancel));
		assertEquals(-1, s.router.part(ControlCalls.class).fetched);
		// Three more seconds of pumping show that no install follows the cancel: the version read
		// at the start is unchanged.
		Harness.pump(3000);
		assertEquals(version, s.router.state.get("version"));
	}

	/** RouterSysUpdate as the settings menu opens it, once get_firmware_info has answered. */
	static RouterSysUpdate open() throws Exception {
		RouterSysUpdate screen = Robolectric.buildActivity(RouterSysUpdate.class).setup().get();
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		return screen;
	}
}
