package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.router.RouterManager;

/** Test support for the router control screens (not a test itself). */
final class RouterScreens {
	private RouterScreens() {
	}

	/** Taps the screen's operate button, checks the dialog's question and confirms it. */
	static void confirm(Activity a, int question) {
		a.findViewById(R.id.router_operate_btn).performClick();
		assertEquals(a.getString(question),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Refreshes the cached router status, as the main screen's poll does, until it shows `asleep`. */
	static void statusCached(boolean asleep) throws Exception {
		new RouterManager().routerStatus(null);
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().getmRouterStatus().isRoutersleep() == asleep));
	}

	/**
	 * The Wi-Fi settings page was opened, which keeps the router's Wi-Fi in the cache (the main
	 * screen refreshes it only every minute or so).
	 */
	static void wifiCached() throws Exception {
		Robolectric.buildActivity(WiFiSet.class).setup();
		assertTrue(Harness.pump(20000, () -> DataCache.getInstance().getCurrentWiFi().getName24g() != null));
	}

	/** The phone is on the network `ssid`. */
	static void onWifi(String ssid) {
		WifiManager wm = wifiManager();
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/**
	 * Waits (up to `maxMs`) until the app enables a network to join, then has the phone join it.
	 * Returns the network the app asked for.
	 */
	static WifiConfiguration joins(long maxMs) throws Exception {
		WifiManager wm = wifiManager();
		assertTrue(Harness.pump(maxMs, () -> shadowOf(wm).getLastEnabledNetwork() != null));
		WifiConfiguration joined = null;
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			if (c.networkId == shadowOf(wm).getLastEnabledNetwork().first) {
				joined = c;
			}
		}
		onWifi(joined.SSID.replace("\"", ""));
		Intent now = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		now.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(now);
		return joined;
	}

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}
}
