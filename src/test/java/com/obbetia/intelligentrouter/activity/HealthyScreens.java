package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;
import standin.TerminalCalls;

/**
 * Opens Health mode as the tool page does. The stand-in answers the first get_health_mode only
 * once the pager has made its two pages, as a router's reply comes after the first frame on a
 * phone (under Robolectric the reply would otherwise be handled before any layout).
 */
final class HealthyScreens {
	private HealthyScreens() {
	}

	static HealthyServer open(StandIn s) throws Exception {
		TerminalCalls part = s.router.part(TerminalCalls.class);
		CountDownLatch pagesMade = new CountDownLatch(1);
		s.router.on("get_health_mode", req -> {
			pagesMade.await(20, TimeUnit.SECONDS);
			return part.healthMode();
		});
		HealthyServer screen = Robolectric.buildActivity(HealthyServer.class).setup().get();
		assertTrue(Harness.pump(20000, () -> screen.findViewById(R.id.sleep_switch) != null
				&& screen.findViewById(R.id.wifi_mode) != null));
		pagesMade.countDown();
		return screen;
	}
}
