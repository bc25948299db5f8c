/*
 * Checks the setup wizard for a phone away from a router that reports no WAN link. The test gives
 * the router has_wan "0" and a cloud account bound to its MAC. It then moves the phone to mobile
 * data and broadcasts a Wi-Fi disconnect. Next it logs in through UserManager and waits until the
 * router status, now fetched remotely, shows no WAN. Only then does it open Guide.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.user.UserManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GuideRemoteTest {

	@Test
	public void awayFromARouterWithoutWanTheWizardStartsOnTheWifiPageWithNoWayBack() throws Exception {
		StandIn s = Harness.bootWithRouter();
		// Set before the login so that the base info it fetches reports no WAN.
		s.router.state.put("has_wan", "0");
		// The account's password is stored through BqsPwdEnc.enc, while the login below passes the
		// plain text.
		s.cloud.addAccount("bob", BqsPwdEnc.enc("bobpass1"), s.router.state.get("mac"));
		// The phone leaves the router's Wi-Fi for mobile data.
		Harness.mobileData();
		Intent left = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		left.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(left);
		// The broadcast clears the cached device info; waiting for that makes the login below
		// start with no local router known.
		assertTrue(Harness.pump(5000, () -> DataCache.getInstance().getDeviceinfo() == null));
		new UserManager().login(null, DataCache.getInstance().getMac(), "bob", "bobpass1", Constants.TERMINAL_TYPE,
				Constants.OS_TYPE, "15", "test", DataCache.getInstance().getDeviceID());
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().isLogin()));
		// The router's base info, as the login asks it (WorkerService can hold that request back
		// behind the next one, so it is asked again here), brings has_wan through the cloud relay.
		new RouterManager().routerBaseInfo(null);
		assertTrue(Harness.pump(20000, () -> !DataCache.getInstance().getmRouterStatus().isHas_wan()));
		// isRemote confirms that the status came by the cloud path and not from the router's own
		// network.
		assertTrue(DataCache.getInstance().isRemote());

		Guide g = Robolectric.buildActivity(Guide.class).setup().get();
		// The wizard skips the WAN check and opens on the Wi-Fi page, with its back button hidden.
		assertEquals(View.VISIBLE, g.findViewById(R.id.wifi_layout).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.wifi_set_back_btn).getVisibility());
		// Pressing back leaves the Wi-Fi page in place and shows the tips_warm_prompt dialog.
		MainScreens.back(g);
		assertEquals(View.VISIBLE, g.findViewById(R.id.wifi_layout).getVisibility());
		assertEquals(g.getString(R.string.tips_warm_prompt), MainScreens.dialogTitle());
	}
}
