/*
 * Answers questions about the phone's connection: whether any network is up, whether it is Wi-Fi,
 * whether a mobile link is a 2G or 3G kind, and which IPv4 address the device has. The
 * connectivity checks all go through getActiveInfo, which turns every unavailable case into null.
 * The generation checks also go through getMobileSubtype, which turns a missing or non-mobile
 * network into -1 so their switches fall to false. The two address methods read the Wi-Fi service
 * and the network interfaces directly instead, and nothing is cached between calls.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Reads the phone's active network. Every check gives false (or null) for a null context or when
 * no network is connected.
 */
public class NetworkStatus {
	private static final String TAG = "NetworkStatus";

	/**
	 * A network that is active but not yet connected is reported as none, so callers never see a
	 * half-up link.
	 */
	private static NetworkInfo getActiveInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info;
	}

	public static boolean hasNetwork(Context context) {
		return getActiveInfo(context) != null;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * -1 is none of the subtypes listed in is2G or is3G, so both give false on Wi-Fi or with no
	 * network.
	 */
	private static int getMobileSubtype(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return -1;
		}
		return info.getSubtype();
	}

	/**
	 * Subtypes listed neither here nor in is3G, LTE among them, make both checks false.
	 */
	public static boolean is2G(Context context) {
		switch (getMobileSubtype(context)) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}

	public static boolean is3G(Context context) {
		switch (getMobileSubtype(context)) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The Wi-Fi interface's IPv4 address as dotted text, or null when there is none.
	 */
	public static String getWifiAddress(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
			return null;
		}
		// The int holds the first octet in its lowest byte.
		int ip = wifiInfo.getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
				+ ((ip >> 24) & 0xff);
	}

	/**
	 * The first IPv4 address of any interface that is not loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// A null enumeration is treated as no interfaces.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// IPv6 addresses are skipped, and when several interfaces qualify the
					// enumeration order decides which one is returned.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged and end in null, the same result as having no address.
			Log.i(TAG, "getLocalIpAddress: " + e.toString());
		}
		return null;
	}
}
