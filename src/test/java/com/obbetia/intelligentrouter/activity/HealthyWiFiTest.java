package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

/** Health mode's Wi-Fi intensity tab: a new mode is asked first, sent, and shown after a reload. */
@RunWith(RobolectricTestRunner.class)
public class HealthyWiFiTest {

	@Test
	public void aNewIntensityIsAskedFirstAndHeldByTheRouter() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		HealthyServer screen = HealthyScreens.open(s);
		TextView mode = (TextView) screen.findViewById(R.id.wifi_mode);
		TextView loading = (TextView) screen.findViewById(R.id.loadtxt);
		screen.findViewById(R.id.wifi_radio).performClick();
		// The tab fills from the router after the click, so the test waits for the standard text
		// before acting on it.
		assertTrue(Harness.pump(20000, () -> string(R.string.healthy_wifi_standard).equals(mode.getText().toString())));

		// Clicking the mode does not send anything at once: it opens a dialog whose message must
		// be wifi_mode_tips, and only its positive button goes on.
		screen.findViewById(R.id.health_mode).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.wifi_mode_tips), ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		assertTrue(Harness.pump(20000, () -> "1".equals(s.router.state.get("intensity"))));
		// The loading text reaches set-success first and restarting after it, each waited for on
		// its own.
		assertTrue(Harness.pump(20000, () -> string(R.string.loading_txt_set_success).equals(loading.getText().toString())));
		assertTrue(Harness.pump(20000, () -> string(R.string.loading_txt_restarting).equals(loading.getText().toString())));

		// Leaving for the sleep tab and coming back reloads the Wi-Fi tab, so the healthy text
		// proves the router's value was read back.
		screen.findViewById(R.id.sleep_radio).performClick();
		screen.findViewById(R.id.wifi_radio).performClick();
		assertTrue(Harness.pump(20000, () -> string(R.string.healthy_wifi_healthy).equals(mode.getText().toString())));
	}

	/**
	 * Resolves string resources through the Robolectric application, so the lambdas need no
	 * activity reference.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
