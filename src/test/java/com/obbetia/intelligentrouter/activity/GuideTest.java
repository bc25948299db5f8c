/*
 * Runs the router setup wizard from end to end. The test passes the WAN-check page, which shows
 * the router's current Wi-Fi name, then skips dialing and sets a new Wi-Fi name and password. It
 * checks what the router stored, waits for the phone to save the new network, and fakes the phone
 * joining it. Guide then finishes and the admin is logged in again with the new password. A second
 * test shows that a short Wi-Fi password stops the wizard on its Wi-Fi page.
 */
package com.obbetia.intelligentrouter.activity;

import static com.obbetia.intelligentrouter.activity.MainScreens.text;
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
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Gives the field focus and then sets its text, as typing would.
	 */
	private static void type(Guide g, int id, String text) {
		EditText e = (EditText) g.findViewById(id);
		e.requestFocus();
		// Robolectric's Activity reports the focus the test gives it, not the window's.
		shadowOf(g).setCurrentFocus(e);
		e.setText(text);
	}

	private static boolean joined(WifiManager wm, String ssid) {
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			// WifiManager keeps SSIDs wrapped in double quotes, so the name is quoted before
			// comparing.
			if (("\"" + ssid + "\"").equals(c.SSID)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theWizardDetectsTheNetSetsUpTheRouterAndRejoinsItsWifiWhereTheAdminLogsInAgain() throws Exception {
		final StandIn s = Harness.bootAsAdmin();
		final String token = DataCache.getInstance().getToken();
		final Guide g = Robolectric.buildActivity(Guide.class).setup().get();
		// guide_2 turns visible once the net-type detection has answered, which can take several
		// pumps.
		assertTrue(Harness.pump(15000, () -> g.findViewById(R.id.guide_2).getVisibility() == View.VISIBLE));
		assertEquals(g.getString(R.string.guide_wan_check), text(g, R.id.title));
		assertEquals("HomeRouter", text(g, R.id.wifi_name));

		// no_dial_btn skips the dial settings and moves straight to the Wi-Fi page.
		g.findViewById(R.id.no_dial_btn).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.wifi_layout).getVisibility());
		assertEquals(g.getString(R.string.guide_wifi_set), text(g, R.id.title));
		type(g, R.id.wifi_name, "NewHome");
		type(g, R.id.wifi_pwd, "newpass99");
		g.findViewById(R.id.wifi_set_next_btn).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.setting_layout).getVisibility());
		assertEquals(g.getString(R.string.guide_sys_setting_tips), text(g, R.id.guide_sys_seting_tips));

		// The other keys are read once name24g has arrived. With "NewHome" and "newpass99":
		// router_name is "NewHome", name5g is "NewHome_5G", and admin_password is the MD5 of
		// "newpass99".
		assertTrue(Harness.pump(15000, () -> "NewHome".equals(s.router.state.get("name24g"))));
		assertEquals("NewHome", s.router.state.get("router_name"));
		assertEquals("newpass99", s.router.state.get("password24g"));
		assertEquals("NewHome_5G", s.router.state.get("name5g"));
		assertEquals(MD5.md5("newpass99"), s.router.state.get("admin_password"));
		assertEquals("1", s.router.state.get("has_config"));

		// WifiConnect saves the new network after its 20 s delay; the phone then joins it.
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		assertTrue(Harness.pump(40000, () -> joined(wm, "NewHome")));
		// The shadow connection info is set to the new SSID before the broadcast, so anything
		// reading the current SSID on CONNECTED sees NewHome.
		WifiInfo wi = wm.getConnectionInfo();
		shadowOf(wi).setSSID("NewHome");
		shadowOf(wm).setConnectionInfo(wi);
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ctx.sendBroadcast(joined);
		assertTrue(Harness.pump(15000, () -> g.isFinishing()));
		// On the rejoined network the silent admin login uses the password the setup gave.
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().isLogin() && !token.equals(DataCache.getInstance().getToken())));
		assertEquals("newpass99", DataCache.getInstance().getUserInfo().getPassword());
	}

	@Test
	public void aWifiPasswordShorterThanEightIsRefused() throws Exception {
		// The router is booted without the admin login. The DHCP netType extra makes Guide open
		// with guide_2 already visible, so no detection wait is needed.
		final StandIn s = Harness.bootWithRouter();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Guide.class);
		i.putExtra("netType", GetNetTypeDetectResponse.NETTYPE_DHCP);
		final Guide g = Robolectric.buildActivity(Guide.class, i).setup().get();
		assertEquals(View.VISIBLE, g.findViewById(R.id.guide_2).getVisibility());
		g.findViewById(R.id.no_dial_btn).performClick();
		type(g, R.id.wifi_name, "Short");
		// A six-character password is refused with tips_wifi_pwd_length, and the wizard stays on
		// the Wi-Fi page.
		type(g, R.id.wifi_pwd, "abc123");
		g.findViewById(R.id.wifi_set_next_btn).performClick();
		assertEquals(g.getString(R.string.tips_wifi_pwd_length), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, g.findViewById(R.id.wifi_layout).getVisibility());
		// The pump gives any stray request time to land before the router's name is checked.
		Harness.pump(1000);
		assertTrue(!"Short".equals(s.router.state.get("name24g")));
	}
}
