package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.service.DiscoveryService;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainWarningsTest {

	/**
	 * Each router state the stand-in reports (setting, value, and the setting the previous step
	 * restores) shows its warning, and the warning icon opens the screen or toast it names.
	 */
	@Test
	public void eachRouterStateShowsItsWarningAndTheIconOpensItsPlace() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		final MainActivity m = MainScreens.main("HomeRouter");
		Map<String, String> st = s.router.state;
		// Each row holds a key and value, an optional second key and value, the expected warning
		// string, and then either a screen class or a string expected in mytoast. For example, the
		// fourth row sets sleep_status to 1 and restores network_status to 1.
		Object[][] steps = {
				{ "network_status", "0", "wan_link", "0", R.string.wan_break, R.string.wan_break_tips },
				{ "wan_link", "2", null, null, R.string.internet_config_bug, R.string.internet_config_bug },
				{ "wan_link", "1", null, null, R.string.internet_bug, InternetSet.class },
				{ "sleep_status", "1", "network_status", "1", R.string.router_sleeping, RouterSleepOrWake.class },
				{ "sleep_status", "2", null, null, R.string.healthy_wifi_closed, R.string.tips_wifi_close_plan },
				{ "store_status", "0", "sleep_status", "0", R.string.router_store_break, RouterFormat.class },
				{ "password24g", "", "store_status", "1", R.string.wifi_password_bug_2, WiFiSet.class },
				{ "has_config", "0", "password24g", "wifipass1", R.string.router_no_config, Guide.class } };
		// State carries over between rows, so order matters: each row's second pair undoes the
		// fault the row before set.
		for (Object[] step : steps) {
			st.put((String) step[0], (String) step[1]);
			if (step[2] != null) {
				st.put((String) step[2], (String) step[3]);
			}
			// notifyRun prompts the discovery service to run again, so the new state reaches the
			// screen.
			DiscoveryService.getInstance().notifyRun();
			final String warning = m.getString((Integer) step[4]);
			assertTrue(warning, Harness.pump(20000, () -> warning.equals(text(m, R.id.warn_tips))));
			m.findViewById(R.id.router_warn_img).performClick();
			// A class means the icon must start that screen; otherwise the string's text must
			// appear in mytoast.
			if (step[5] instanceof Class) {
				assertEquals(step[5], Harness.started(m));
			} else {
				assertEquals(m.getString((Integer) step[5]), text(m, R.id.mytoast));
			}
		}
	}
}
