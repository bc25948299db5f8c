/*
 * Watches connectivity broadcasts, decides whether the device has a working connection, and if so
 * resets router state in DataCache and wakes DiscoveryService. onReceive first reads the Wi-Fi
 * NetworkInfo carried by a Wi-Fi network-state broadcast. It then checks network type 0 from
 * ConnectivityManager. It acts only when DataCache holds a Context and a local address can be
 * obtained.
 */
package com.obbetia.intelligentrouter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.NetworkStatus;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();
	/**
	 * Recomputed on every broadcast; ends true when either the Wi-Fi extra or network type 0
	 * reports CONNECTED.
	 */
	private boolean mState;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "网络状态改变");
		mState = false;

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Parcelable parcelableExtra = null;
		NetworkInfo.State state = null;

		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// 获取联网状态的NetworkInfo对象

			parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

				// 获取联网状态
				state = networkInfo.getState();

				
				DataCache.getInstance().setWifiConnected(state);
				// 判断是否连接上
				mState = NetworkInfo.State.CONNECTED == state;
				// On a Wi-Fi disconnect the cached router info is dropped at once, whatever the
				// address check below decides.
				if (NetworkInfo.State.DISCONNECTED == state) {
					DataCache.getInstance().setDeviceinfo(null);
				}

			}
		}

		// Network type 0, when present, replaces state, but it can only raise mState to true and
		// never clears a true set by the Wi-Fi check.
		if (null != mConnectivityManager.getNetworkInfo(0)) {
			state = mConnectivityManager.getNetworkInfo(0).getState();
		}

		if (NetworkInfo.State.CONNECTED == state) {
			mState = true;
		}

		if (DataCache.getInstance().getConText() != null) {
			String localHost = null;
			if (NetworkStatus.isWifi(DataCache.getInstance().getConText())) {
				localHost = NetworkStatus.getWifiAddress(DataCache.getInstance()
						.getConText());
			} else {
				localHost = NetworkStatus.getLocalIpAddress();
			}
			// Admin users are set offline and their DiscoveryService login counters reset; for any
			// user the cached device and album backup path are cleared, and the discovery loop is
			// woken to rediscover now.
			if (localHost != null && mState) {
				if (DataCache.getInstance().getUserInfo().isAdmin()) {
					DataCache.getInstance().setOffLine();
					DiscoveryService.getInstance().onConnectionOpened();
				}
				DataCache.getInstance().setDeviceinfo(null);
				DiscoveryService.getInstance().notifyRun();
				DataCache.getInstance().setAlbumBackupPath("");
			}
		}
	}

}
