/*
 * Joins the device to a given Wi-Fi network in the background and reports the outcome through a
 * Handler. Connect switches Wi-Fi on, then schedules a timer task that first ticks after
 * defaultDelayTime and then once a second. Each tick calls toConnect, which retries the join on
 * every tenth tick, and then toCheckConnectSuccessed, which compares the target with the SSID and
 * state held in DataCache. The tick counter, the finished flag and the single Timer are shared by
 * these calls, and success or the tick limit cancels the timer and sends the result. Scan helpers
 * return a network's capability string.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnect {
	private StringBuffer mStringBuffer = new StringBuffer();
	private Context mContext;
	private Timer timer; 
	private int count = 0; 
	/**
	 * Set only when toConnect ends the run, so that the task skips the extra success check on that
	 * tick.
	 */
	private boolean finished = false;
	/**
	 * Tick count at which failure is reported; with 21, join attempts fall on counts 0, 10 and 20,
	 * and failure comes on the 22nd tick, about 36 s after Connect.
	 */
	private int maxCount = 21;
	/**
	 * Milliseconds before the first tick.
	 */
	private int defaultDelayTime = 15000;
	private Handler mHandler;
	/**
	 * Read from the secure setting in Connect, default 10, and passed on when joining an open
	 * network.
	 */
	protected int mNumOpenNetworksKept;
	public static final int WIFICONNECT_DELAY = 2000;

	private ScanResult mScanResult;
	WifiManager m_wiman;
	private List<ScanResult> listResult;
	WifiManager wifiManager;
	public WifiConnect(Context context, Handler handler) {
		mContext = context;
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mHandler = handler;
		timer = new Timer(); 
	}
	
	public void setMaxCount(int count) {
		maxCount = count;
	}
	
	/**
	 * Each tick runs one connection step and then, unless that step ended the run, checks whether
	 * the target SSID is now reached.
	 */
	private class showTask extends TimerTask { 
		private String SSID;
		private WifiConfiguration wifiConfig;
		private WifiCipherType type;
		
        public showTask(String SSID, WifiConfiguration wifiConfig, WifiCipherType type){
            this.SSID = SSID;
            this.wifiConfig = wifiConfig;
            this.type = type;
        }
		@Override
        public void run() {
			toConnect(SSID, wifiConfig, type);
			if (!finished) {
				toCheckConnectSuccessed(SSID, type);
			}
        }        
    }
	
	/**
	 * Returns true if Wi-Fi is already on, otherwise the result of setWifiEnabled(true); Connect
	 * does nothing when this is false.
	 */
	private boolean OpenWifi() {
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}
	
	public void closeWifi(){
		if(wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public enum WifiCipherType {
		WIFICIPHER_WPA,
		WIFICIPHER_NOPASS
	}
	
	public void Connect(String SSID, String Password, WifiCipherType type) {
		if (OpenWifi())
		{
			//开启wifi需要一段时间，所以要等到wifi状态不再是WIFI_STATE_ENABLING的时候才能执行下面的语句
			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {  
				// This blocks the calling thread, polling every 100 ms, and an interrupt is
				// swallowed so polling goes on.
				try {  
					Thread.currentThread().sleep(100);  
				} catch (InterruptedException ie) {  
				}  
			}  
			if(type == WifiCipherType.WIFICIPHER_NOPASS) {
				mNumOpenNetworksKept = Settings.Secure.getInt(
				        mContext.getContentResolver(),
				        "wifi_num_open_networks_kept",
				        10);
				// Open networks get a null configuration, which toConnect accepts because only WPA
				// runs need one.
				timer.schedule(new showTask(SSID, null, type), defaultDelayTime, 1000L); 
			} else if(type == WifiCipherType.WIFICIPHER_WPA) {
				WifiConfiguration wifiConfig = CreateWifiInfo(SSID,Password);
				timer.schedule(new showTask(SSID, wifiConfig, type), defaultDelayTime, 1000L); 
			}
		}
	}
	
	public void toCheckConnectSuccessed(String SSID, WifiCipherType type) {
		String ssid = DataCache.getInstance().getSSID();
		// The cached SSID may carry quotes, so both forms match; for an open network the SSID
		// match alone counts as success, and unlike toConnect this path leaves finished unset.
		if ((ssid.equals(SSID) || ssid.equals("\"" + SSID + "\""))
				&& (type == WifiCipherType.WIFICIPHER_NOPASS || DataCache.getInstance().getWifiConnected()
						== NetworkInfo.State.CONNECTED)) {
			timer.cancel();
			wifiConnectSuccess(true);
		} else {
			Log.i("WiFiConnect ", "target SSID : " + SSID + " Current ssid : " + ssid);
		}
	}

	/**
	 * When count reaches maxCount, failure is reported, but the rest of this method still runs.
	 */
	public void toConnect(String SSID, WifiConfiguration wifiConfig, WifiCipherType type) {
        if(count == maxCount) {
        	timer.cancel();
        	finished = true;
        	wifiConnectSuccess(false);
        } 
        // only every tenth tick attempts a connection
        if (count % 10 != 0) {
        	count ++;
			return;
		} else {
			Log.i("WiFiConnect ", "count : " + count);
			count ++;
			  
		}
        // A WPA run without a configuration counts the tick and does nothing more.
        if (wifiConfig != null || type != WifiCipherType.WIFICIPHER_WPA) {
        	
        } else {
			return;
		}
        // The check is skipped on the first attempt, when count has just become 1; later, a
        // CONNECTING state returns without rejoining so the attempt in progress is left alone.
        if (count > 1) {
        	String ssid = DataCache.getInstance().getSSID();
			if ((ssid.equals(SSID) || ssid.equals("\"" + SSID + "\"")) 
					&& DataCache.getInstance().getWifiConnected() == NetworkInfo.State.CONNECTED) {
				timer.cancel();
				finished = true;
				wifiConnectSuccess(true);
				return;
			}  else if (DataCache.getInstance().getWifiConnected() == NetworkInfo.State.CONNECTING) {
				return;
			}
		}
        
		if (type == WifiCipherType.WIFICIPHER_WPA) {
        	// Dropping an older entry with the same quoted SSID makes the newly added one the only
        	// match.
        	WifiConfiguration tempConfig = IsExsits(SSID);
			if (tempConfig != null) {
				wifiManager.removeNetwork(tempConfig.networkId);
			}
			int netID = wifiManager.addNetwork(wifiConfig);
			System.out.println(netID);
			wifiManager.startScan(); 
			if (wifiManager == null) {
				wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			}
			List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
			// Networks listed after netID are re-enabled with disableOthers false, undoing part of
			// the disabling, which is why netID is enabled again with true after the loop.
			for (WifiConfiguration w : wifiConfigList) {
				if(w.networkId==netID){
					wifiManager.enableNetwork(w.networkId, true);
				} else {
					wifiManager.enableNetwork(w.networkId, false);
				}
			}
			// 执行后，网络绑定, 原来连接的断开，新的自动连接。
			wifiManager.enableNetwork(netID, true);

			wifiManager.saveConfiguration();
		} else if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			Log.i("tester", count+"");
			Wifi.connectToNewNetwork(mContext, wifiManager, SSID, mNumOpenNetworksKept);
		}
	}
	
	/**
	 * Sends message code 350 carrying a Boolean; this can run on the Timer thread, and the Handler
	 * delivers it to its own thread.
	 */
	public void wifiConnectSuccess(boolean isSuccess) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 350;
			msg.obj = isSuccess;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Returns the first saved network whose SSID equals the quoted form, or null when none matches
	 * or the list is null.
	 */
	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager
				.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}
		return null;
	}
	/**
	 * SSID and key are wrapped in quotes as WifiConfiguration expects for text values; WPA and RSN
	 * with TKIP or CCMP are all allowed, and hiddenSSID lets it join a network that does not
	 * broadcast.
	 */
	private WifiConfiguration CreateWifiInfo(String SSID, String Password) {
		WifiConfiguration wc = new WifiConfiguration();
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();
		wc.SSID = "\"" + SSID + "\"";
		wc.preSharedKey = "\"" + Password + "\"";
		wc.hiddenSSID = true;
		wc.allowedAuthAlgorithms
		.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wc.allowedKeyManagement
		.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers
		.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedGroupCiphers
		.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedProtocols
		.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols
		.set(WifiConfiguration.Protocol.RSN);
		return wc;
	}
	
	
	/**
	 * Matching ignores case and the last matching entry wins; with no match the literal string
	 * "null" is returned.
	 */
	public String getScanResult(String ssid) {
		String ss = "null";
		if (mStringBuffer != null) {
			mStringBuffer = new StringBuffer();
		}
		scan();
		listResult = wifiManager.getScanResults();
		if (listResult != null) {
			for (int i = 0; i < listResult.size(); i++) {			
				mScanResult = listResult.get(i);
				if(ssid.equalsIgnoreCase(mScanResult.SSID)) {
					ss = mScanResult.capabilities;
				}
				
			}
		}
		System.out.println(ss);
		return ss;
		
	}
	public void scan() {
		// startScan only requests a scan, so the list read next holds previously cached results;
		// this method only logs whether it is non-null.
		wifiManager.startScan();
		listResult = wifiManager.getScanResults();
		if (listResult != null) {
			Log.i("222","当前区域存在无线网络，请查看扫描结果");
		} else {
			Log.i("222","当前区域没有无线网络");
		}
	}

	public int getDefaultDelayTime() {
		return defaultDelayTime;
	}

	public void setDefaultDelayTime(int defaultDelayTime) {
		this.defaultDelayTime = defaultDelayTime;
	}
}
