/*
 * Tests the tool screen: each tile starts its own activity, and the file-manager and backup tiles
 * are visible only when the router reports model RN1. The tools helper waits until DataCache holds
 * the expected model before building the screen. The model test changes the router's model,
 * refreshes the base info, and in its finally block restores RN1 and waits for the cache to catch
 * up, so later tests see the default model.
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
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.fileexplorer.RouterFileViewActivity;
import com.obbetia.intelligentrouter.router.RouterManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ToolPageTest {

	/**
	 * Building waits until the cached router status carries `model`, so the screen is created only
	 * after the expected model is cached.
	 */
	private static ToolActivity tools(final String model) throws Exception {
		Harness.bootAsAdmin();
		assertTrue(Harness.pump(10000, () -> model.equals(DataCache.getInstance().getmRouterStatus().getModel())));
		return Robolectric.buildActivity(ToolActivity.class).setup().get();
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		ToolActivity t = tools("RN1");
		assertEquals(t.getString(R.string.tool), MainScreens.text(t, R.id.title));
		assertEquals(View.VISIBLE, t.findViewById(R.id.file_manager_layout).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.backup_layout).getVisibility());
		// ids and screens are parallel arrays: the tile ids[i] must start screens[i], so both
		// arrays need to keep the same order and length.
		int[] ids = { R.id.tool_check_speed, R.id.tool_restore_router, R.id.tool_restart_router, R.id.tool_led_control,
				R.id.tool_sleep_or_wake_up, R.id.tool_back_up, R.id.tool_health, R.id.tool_guest_wifi,
				R.id.router_file_manager };
		Class<?>[] screens = { CheckSpeed.class, RouterReset.class, RouterRestart.class, RouterLedSwitch.class,
				RouterSleepOrWake.class, AlbumBackup.class, HealthyServer.class, GuestWiFi.class,
				RouterFileViewActivity.class };
		MainScreens.opens(t, ids, screens);
	}

	@Test
	public void theDiskTilesShowOnlyForModelRN1() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// Changing the router's state alone is not enough; routerBaseInfo has to be called again
		// for DataCache to pick up RN3.
		s.router.state.put("model", "RN3");
		try {
			// The router's base info, as the login asks it, brings the model.
			new RouterManager().routerBaseInfo(null);
			ToolActivity t = tools("RN3");
			// The tiles are INVISIBLE rather than GONE, so they still take their place in the
			// layout.
			assertEquals(View.INVISIBLE, t.findViewById(R.id.file_manager_layout).getVisibility());
			assertEquals(View.INVISIBLE, t.findViewById(R.id.backup_layout).getVisibility());
		} finally {
			s.router.state.put("model", "RN1");
			new RouterManager().routerBaseInfo(null);
			// Waiting here keeps a stale RN3 from reaching the next test's cache.
			Harness.pump(10000, () -> "RN1".equals(DataCache.getInstance().getmRouterStatus().getModel()));
		}
	}
}
