/*
 * Tests the Wi-Fi settings screen: saving sends the new name and password for both bands to the
 * router, and the phone then rejoins the renamed network. The open helper waits for the loading
 * panel to hide and the name field to fill from the router. The type helper adds text one
 * character at a time at the cursor, so the name field's per-keystroke checks run as they do from
 * the keyboard. The join step is completed by hand through the Robolectric WifiManager shadow and
 * a network-state broadcast.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WiFiSetTest {

	@Test
	public void savingSendsWifiConfigAndThePhoneRejoinsTheNewNetwork() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		WiFiSet screen = open();
		EditText name = (EditText) screen.findViewById(R.id.wifi_name);
		assertEquals(s.router.state.get("name24g"), name.getText().toString());
		// The 5 GHz name is shown as the 2.4 GHz name with "_5G" added.
		assertEquals(name.getText() + "_5G", text(screen, R.id.fg_wifi_name));

		name.setText("Attic");
		type((EditText) screen.findViewById(R.id.password), "newpass99");
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals(screen.getString(R.string.loading_txt_save), text(screen, R.id.loadtxt));
		// One save sets name and password on both bands: "Attic" becomes name24g and "Attic_5G"
		// becomes name5g, with the same password on both.
		assertTrue(Harness.pump(20000, () -> "Attic".equals(s.router.state.get("name24g"))));
		assertEquals("Attic_5G", s.router.state.get("name5g"));
		assertEquals("newpass99", s.router.state.get("password24g"));
		assertEquals("newpass99", s.router.state.get("password5g"));

		// The phone leaves the old network; WifiConnect enables the new one, and the host joins it.
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Up to 40 seconds are allowed, because the phone first leaves the old network before a
		// new one is enabled.
		assertTrue(Harness.pump(40000, () -> shadowOf(wm).getLastEnabledNetwork() != null));
		WifiConfiguration joined = null;
		// The enabled network is found by networkId among the configured ones; SSID and key carry
		// the quotes Android's WifiConfiguration uses for text values.
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			if (c.networkId == shadowOf(wm).getLastEnabledNetwork().first) {
				joined = c;
			}
		}
		assertEquals("\"Attic\"", joined.SSID);
		assertEquals("\"newpass99\"", joined.preSharedKey);
		WifiInfo info = wm.getConnectionInfo();
		// The connection info and the CONNECTED broadcast pretend that the phone has joined
		// "Attic", which lets the screen finish.
		shadowOf(info).setSSID("Attic");
		shadowOf(wm).setConnectionInfo(info);
		Intent joinedNow = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joinedNow.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ctx.sendBroadcast(joinedNow);

		assertTrue(Harness.pump(20000, screen::isFinishing));
		assertEquals(screen.getString(R.string.tips_wifi_connect_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNameKeepsItsCharactersAndLengthAndAShortPasswordIsRefused() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		WiFiSet screen = open();
		EditText name = (EditText) screen.findViewById(R.id.wifi_name);
		name.setText("");
		// Typing "Den!" keeps "Den": the "!" is dropped with a toast.
		type(name, "Den!");
		assertEquals("Den", name.getText().toString());
		assertEquals(screen.getString(R.string.tips_wifi_name_limit), ShadowToast.getTextOfLatestToast());
		// "Den" plus these 27 characters would make 30; the field stops at 28, and the toast ends
		// with that limit.
		type(name, "_abcdefghijklmnopqrstuvwxyz");
		assertEquals(28, name.length());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("28"));

		String before = s.router.state.get("password24g");
		// "short" has 5 characters, too few for the password check, so saving is refused and the
		// router's password is unchanged.
		type((EditText) screen.findViewById(R.id.password), "short");
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals(screen.getString(R.string.tips_wifi_pwd_length), ShadowToast.getTextOfLatestToast());
		Harness.pump(500);
		assertEquals(before, s.router.state.get("password24g"));
	}

	/** WiFiSet as the settings menu opens it, once wifi_info has filled the name. */
	private static WiFiSet open() throws Exception {
		WiFiSet screen = Robolectric.buildActivity(WiFiSet.class).setup().get();
		// The screen counts as ready once the loading view is no longer shown and the name field
		// is not empty.
		assertTrue(Harness.pump(20000, () -> !screen.findViewById(R.id.loading).isShown()));
		assertTrue(((EditText) screen.findViewById(R.id.wifi_name)).length() > 0);
		return screen;
	}

	/** Types one character at a time at the end, as the keyboard does. */
	static void type(EditText field, String chars) {
		field.requestFocus();
		for (char c : chars.toCharArray()) {
			// The cursor is moved to the end before each character, so every append lands there
			// even if the selection moved.
			field.setSelection(field.length());
			field.getText().append(c);
		}
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
