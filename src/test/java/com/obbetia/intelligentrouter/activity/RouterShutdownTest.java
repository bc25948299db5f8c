/*
 * Opens the shutdown screen from the Tools tile and checks the whole shutdown. It confirms the
 * dialog, checks the progress text, the success toast and that the router recorded the shutdown.
 * The page must stay open until the main looper is advanced one minute, and close after that.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.ControlCalls;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterShutdownTest {

	@Test
	public void theToolsTileOpensItAndTheRouterShutsDown() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		ToolActivity tools = Robolectric.buildActivity(ToolActivity.class).setup().get();
		tools.findViewById(R.id.tool_shutdown_router).performClick();
		assertEquals(RouterShutdown.class, Harness.started(tools));
		// The screen is built from the very intent the Tools tile started, so it gets whatever
		// extras that tile puts in it.
		RouterShutdown screen = Robolectric.buildActivity(RouterShutdown.class, shadowOf(tools).getNextStartedActivity())
				.setup().get();
		assertEquals(screen.getString(R.string.router_shut), text(screen, R.id.title));
		RouterScreens.confirm(screen, R.string.tips_router_shutdown_confirm);
		assertEquals(screen.getString(R.string.start_shut_router), text(screen, R.id.up_load_txt));
		assertTrue(Accounts.toast(screen, R.string.router_shutdown_success));
		assertTrue(s.router.part(ControlCalls.class).shutDown);
		// The page closes a minute after the router's answer.
		assertFalse(screen.isFinishing());
		// idleMainLooper(60, SECONDS) runs the main-thread tasks due in the next minute, which
		// include the page's delayed close; the assertFalse just above shows it was still open
		// before.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
	}
}
