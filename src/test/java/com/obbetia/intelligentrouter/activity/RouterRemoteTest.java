/*
 * Runs RouterRestart and RouterSleepOrWake after TransferHelp.bootRemote, which must leave
 * DataCache in remote mode. The restart test counts restarts through ControlCalls. The wake test
 * starts the router asleep and expects both the router state and the cached status to read awake.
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
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.ControlCalls;
import standin.StandIn;

/** A cloud user bound to the router, away from its LAN: the calls go through the cloud's relay. */
@RunWith(RobolectricTestRunner.class)
public class RouterRemoteTest {

	@Test
	public void aRestartThroughTheRelayClosesTheScreenAtOnce() throws Exception {
		StandIn s = TransferHelp.bootRemote();
		assertTrue(DataCache.getInstance().isRemote());
		// The count is read first, so exactly one more restart must be recorded.
		int before = s.router.part(ControlCalls.class).restarts;
		RouterRestart screen = Robolectric.buildActivity(RouterRestart.class).setup().get();
		RouterScreens.confirm(screen, R.string.tips_router_restart_confirm);
		assertEquals(screen.getString(R.string.start_restart_router), text(screen, R.id.up_load_txt));
		// The toast and the finishing screen follow the progress text without a separate wait on
		// the router.
		assertTrue(Accounts.toast(screen, R.string.router_restart_success));
		assertTrue(screen.isFinishing());
		assertEquals(before + 1, s.router.part(ControlCalls.class).restarts);
	}

	@Test
	public void aWakeThroughTheRelayWaitsUntilTheRouterReportsItIsAwake() throws Exception {
		StandIn s = TransferHelp.bootRemote();
		s.router.state.put("sleep_status", "1");
		RouterScreens.statusCached(true);
		RouterSleepOrWake screen = Robolectric.buildActivity(RouterSleepOrWake.class).setup().get();
		// The button reads router_wake, so the screen opened for a sleeping router.
		assertEquals(screen.getString(R.string.router_wake), text(screen, R.id.router_operate_btn));
		RouterScreens.confirm(screen, R.string.tips_router_wake_confirm);
		assertTrue(Accounts.toast(screen, R.string.router_wake_success));
		assertTrue(screen.isFinishing());
		assertEquals("0", s.router.state.get("sleep_status"));
		// The cached status in DataCache must also read awake, not only the router's state.
		assertTrue(!DataCache.getInstance().getmRouterStatus().isRoutersleep());
	}
}
