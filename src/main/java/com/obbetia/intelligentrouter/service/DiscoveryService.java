/*
 * Runs a background loop, as a lazily created singleton, that discovers the router over Wi-Fi,
 * attempts logins and then waits. Each pass calls discoveRouter, then an admin login and an
 * account login gated by logintTryCount and loginCloudCount, then waitEvent and checkToken. The
 * counters return to zero when a new or changed router is found, when a connection opens or when
 * the token nears expiry, which is what allows another login attempt. Other classes call notifyRun
 * to cut the wait short.
 */
package com.obbetia.intelligentrouter.service;

import android.os.Handler;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.NetworkStatus;
import com.obbetia.intelligentrouter.common.TimeUtil;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryService implements Runnable {
	private static final int LOGIN_TRY_COUNT = 1;
	/**
	 * Wait between passes in ms: 3000 while no router is found, 30000 once a router has been
	 * found.
	 */
	private static int TIME_OUT_CHANGE = 3 * 1000; // 3s
	private static final int TOKEN_CHECK_TIMEOUT = 300000; // 300s
	private UserManager mUserManager;
	private DeviceDiscovery mDiscovery;
	private Object mSyncObject = new Object();
	private boolean isStop = false;
	private int logintTryCount = 0;
	private boolean mIsLogining = false;
	private int loginCloudCount = 0;
	private List<Handler> handlerUpdater;

	private static DiscoveryService mService = null;

	private DiscoveryService() {
		mDiscovery = new DeviceDiscovery();
		handlerUpdater = new ArrayList<Handler>();
		mUserManager = new UserManager();
	}

	public void addUpdater(Handler handler) {
		handlerUpdater.add(handler);
	}

	public void start() {
		Thread thread = new Thread(mService);
		thread.start();
	}

	/**
	 * Creates the instance on first use; its constructor also starts DeviceDiscovery's looper
	 * thread.
	 */
	public static DiscoveryService getInstance() {
		if (mService == null) {
			mService = new DiscoveryService();
		}
		return mService;
	}

	public void setStop() {
		isStop = true;
	}

	public boolean isLogining() {
		return mIsLogining;
	}

	public void onConnectionOpened() {
		logintTryCount = 0;
		loginCloudCount = 0;
		notifyRun();
	}

	public void notifyRun() {
		synchronized (mSyncObject) {
			mSyncObject.notify();
		}
	}

	private void waitEvent() {
		synchronized (mSyncObject) {
			try {
				// Returns after TIME_OUT_CHANGE ms or earlier on notifyRun; a notify sent while
				// the loop is not waiting is not remembered, so that pass waits the full time.
				mSyncObject.wait(TIME_OUT_CHANGE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void skywifiUserLogin() {
		UserInfo userinfo = DataCache.getInstance().getUserInfo();
		if(DataCache.getInstance().getmRouterStatus().getErrorCode().equals("31221")){				//  路由状态有问题
			return;
		}
		if (userinfo == null) {
			userinfo = DataCache.getInstance().getLastLoginUserInfo();
			if (userinfo == null) {
				return;
			}
		}

		// Only a non-admin account that is neither logged in nor logged out is logged in;
		// mIsLogining then reads true through isLogining until the next pass clears it.
		if (userinfo.getAccount() != null && !userinfo.isAdmin()
				&& !userinfo.isLogined() && !userinfo.isLogout()) {
			mIsLogining = true;
			mUserManager.login(null, DataCache.getInstance().getMac(),
					userinfo.getAccount(), userinfo.getPassword(),
					Constants.TERMINAL_TYPE, Constants.OS_TYPE,
					android.os.Build.VERSION.RELEASE,
					android.os.Build.MANUFACTURER, DataCache.getInstance()
							.getDeviceID());
		}
	}

	private void adminUserLogin() {
		UserInfo userinfo = DataCache.getInstance().getUserInfo();
		// Like skywifiUserLogin, this falls back to the last login when getUserInfo() is null.
		if (userinfo == null || userinfo.getAccount() == null) {
			userinfo = DataCache.getInstance().getLastLoginUserInfo();
			if (userinfo == null) {
				return;
			}
			
		}

		// The admin path needs a stored password and the admin flag, and uses login_p with MAC and
		// device ID instead of an account name.
		if (userinfo.getPassword() != null && userinfo.isAdmin()
				&& !userinfo.isLogined() && !userinfo.isLogout()) {
			mIsLogining = true;
			mUserManager.login_p(null, DataCache.getInstance().getMac(),
					userinfo.getPassword(), DataCache.getInstance()
							.getDeviceID());
		}
	}

	private void checkToken() {
		UserInfo userinfo = DataCache.getInstance().getUserInfo();
		if (userinfo != null && userinfo.isLogined()) {
			// Adding 300 s to now resets the counters once the token expires within five minutes:
			// login at 0 ms with TTL 3600 gives endTime 3600000, reached when the clock passes
			// 3300000.
			long now = TimeUtil.getCurrentTimeMS() + TOKEN_CHECK_TIMEOUT;
			long endTime = userinfo.getLoginTime()
					+ (userinfo.getTTL() * 1000);
			if (now > endTime) {
				logintTryCount = 0;
				loginCloudCount = 0;
			}
		}
	}

	private void discoveRouter() {
		
		if (NetworkStatus.isWifi(DataCache.getInstance().getConText())) {

			Deviceinfo info = mDiscovery.discovery();
			// A found router switches to the 30 s interval; a missing one falls back to 3 s but
			// the cached Deviceinfo is kept.
			if (info != null) {
				TIME_OUT_CHANGE = 30000;
				Deviceinfo tmpInfo = DataCache.getInstance().getDeviceinfo();// 原设备信息
				DataCache.getInstance().setDeviceinfo(info);

				// 新发现设备或设备变化时，重新登录
				if (tmpInfo == null) {
					// 尝试重新登录
					logintTryCount = 0;
				} else if ((tmpInfo != null && info.getMacAddress() != null
						&& tmpInfo.getMacAddress() != null && !tmpInfo
						.getMacAddress().equals(info.getMacAddress()))) {
					// A changed MAC resets both counters, while a first discovery resets only the
					// admin counter.
					logintTryCount = 0;
					loginCloudCount = 0;
				} 

			} else {
				// 未发现设备，3s监听一次
				if (!mIsLogining) {
					TIME_OUT_CHANGE = 3000;
				}
			}

		}

	}

	@Override
	public void run() {
		while (!isStop) {
			mIsLogining = false;
			discoveRouter();

			// With LOGIN_TRY_COUNT at 1 each counter allows one attempt per reset; admin login
			// also needs a cached router.
			if (logintTryCount < LOGIN_TRY_COUNT) {
				logintTryCount += 1;
				if (DataCache.getInstance().getDeviceinfo() != null) {
					this.adminUserLogin();
				}
			}

			if (loginCloudCount < LOGIN_TRY_COUNT) {
				loginCloudCount += 1;
				this.skywifiUserLogin();
			}
			waitEvent();
			checkToken();
		}
	}

}
