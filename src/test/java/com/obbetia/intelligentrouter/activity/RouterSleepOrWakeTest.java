/*
 * Puts an awake router to sleep and then wakes it, with the cached router status deciding which
 * mode RouterSleepOrWake opens in. In each phase the test confirms the dialog and checks the
 * progress text. It then waits for the router's sleep_status to flip ("1" after sleep, "0" after
 * wake), checks the toast and checks that the screen is finishing. Between the phases,
 * statusCached(true) refreshes the cache. Because of that, the second screen shows the wake title
 * and wake_layout, and sleep_layout is gone.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.RouterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterSleepOrWakeTest {

	@Test
	public void anAwakeRouterIsPutToSleepAndThenTheScreenWakesIt() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		// The awake status is cached before the screen is built; the second half shows the same
		// screen opening in wake mode once the cache says asleep.
		RouterScreens.statusCached(false);
		RouterSleepOrWake screen = Robolectric.buildActivity(RouterSleepOrWake.class).setup().get();
		assertEquals(screen.getString(R.string.router_sleep), text(screen, R.id.router_operate_btn));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sleep_layout).getVisibility());
		RouterScreens.confirm(screen, R.string.tips_router_sleep_confirm);
		assertEquals(screen.getString(R.string.start_sleep_router), text(screen, R.id.up_load_txt));
		// The router state is polled rather than read at once, and only after it changes are the
		// toast and finish checked.
		assertTrue(Harness.pump(20000, () -> "1".equals(s.router.state.get("sleep_status"))));
		assertTrue(Accounts.toast(screen, R.string.router_sleep_success));
		assertTrue(screen.isFinishing());
		// The router now reports that it sleeps.
		RouterScreens.statusCached(true);

		// A new screen instance is needed, since the first one finished after the sleep succeeded.
		RouterSleepOrWake wake = Robolectric.buildActivity(RouterSleepOrWake.class).setup().get();
		assertEquals(wake.getString(R.string.router_wake), text(wake, R.id.title));
		assertEquals(View.VISIBLE, wake.findViewById(R.id.wake_layout).getVisibility());
		assertEquals(View.GONE, wake.findViewById(R.id.sleep_layout).getVisibility());
		RouterScreens.confirm(wake, R.string.tips_router_wake_confirm);
		assertEquals(wake.getString(R.string.start_wake_router), text(wake, R.id.up_load_txt));
		assertTrue(Harness.pump(20000, () -> "0".equals(s.router.state.get("sleep_status"))));
		assertTrue(Accounts.toast(wake, R.string.router_wake_success));
		assertTrue(wake.isFinishing());
	}
}
