package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Joins an open Wi-Fi network.
 */
public class Wifi {
	private static final String TAG = "Wifi";

	/**
	 * Saves ssid as an open network and connects to it. Older saved open networks beyond
	 * numOpenNetworksKept are removed. Returns false when the network can't be added or enabled.
	 */
	@SuppressWarnings("deprecation")
	public static boolean connectToNewNetwork(Context context, WifiManager wifiManager,
			String ssid, int numOpenNetworksKept) {
		String quoted = "\"" + ssid + "\"";
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			int open = 0;
			for (WifiConfiguration c : configs) {
				if (quoted.equals(c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
				} else if (c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
						&& ++open >= numOpenNetworksKept) {
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			Log.i(TAG, "connectToNewNetwork addNetwork fail:" + ssid);
			return false;
		}
		boolean ok = wifiManager.enableNetwork(netId, true);
		wifiManager.saveConfiguration();
		return ok;
	}
}
