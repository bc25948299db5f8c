/*
 * Keeps the app's shared state in one lazily created instance: the logged-in user, the router
 * found on the network, router status, WiFi settings, the app and terminal lists, and the open
 * activities. Router and cloud responses are merged into this state by the update and add methods,
 * which fill absent fields with defaults so screens can read them directly. Login state, user role
 * and the stored router MAC together decide whether requests go to the local router or to the
 * cloud endpoint. Icon lookups read cached files first and queue downloads otherwise. setConText
 * must be called before the WiFi, telephony and package helpers are used, because they read the
 * stored Context.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.ApkVersionItem;
import com.obbetia.intelligentrouter.entity.AppInfo;
import com.obbetia.intelligentrouter.entity.CurrentWiFi;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.TerminalInfo;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.RouterBaseInfoResponse;
import com.obbetia.intelligentrouter.http.message.RouterStatusResponse;
import com.obbetia.intelligentrouter.service.Deviceinfo;
import com.obbetia.intelligentrouter.service.DownloadIconService;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Application的数据简单缓存类
 */
@SuppressLint("NewApi")
public class DataCache {
	/**
	 * The single instance, created on the first getInstance call.
	 */
	private static DataCache mCache;

	/**
	 * Router found on the local network. When it is null, getAPIHttpURL picks the cloud endpoint
	 * and isRemote reports remote access for non-admin users.
	 */
	private Deviceinfo mDeviceinfo;// 当前的路由器

	private String albumBackupPath = "";// 相册备份路径
	/**
	 * USB id for which the album path was last looked up. findAlbumBackupPath compares against it
	 * to detect that a different disk is attached. It starts empty.
	 */
	private String mCurrentBackupUSB_id = "";// 当前相册备份的USB_id

	/**
	 * getSerialNumber, getMacAddress and getVersionName return an empty string or null while no
	 * context has been set.
	 */
	public void setConText(Context conText) {
		this.conText = conText;
	}

	/**
	 * Only stored here. Callers set it, and nothing in this class derives it.
	 */
	private NetworkInfo.State wifiConnected = NetworkInfo.State.DISCONNECTED;
	
	private Context conText;
	/**
	 * Last known local IP. getLocalIp overwrites it only when a lookup yields a non-null address,
	 * so it keeps the last good value and starts at this default.
	 */
	private String localIp = "192.168.188.1";


	/**
	 * Built by a field initializer, which runs while conText still holds its default null.
	 * setConfig replaces this object.
	 */
	private Configuration mConfig = new Configuration(conText);// 应用配置
	/**
	 * Replaced by setUserInfo. logOut, setOffLine and setOnLine change this object in place.
	 */
	private UserInfo mUserInfo = new UserInfo(false);// 当前登录的用户
	private UserInfo mLastLoginUser = null;// 最后一次登录的
	/**
	 * Keyed by app id. Insertion order is kept, so router apps appear in the order reported and
	 * cloud-only apps follow after them.
	 */
	private LinkedHashMap<String, AppInfo> appList = new LinkedHashMap<String, AppInfo>();// app列表
	/**
	 * The same list object is reused. setTerminalList clears and refills it, so a reference taken
	 * from getTerminalList sees the new contents.
	 */
	private List<TerminalInfo> terminalList = new ArrayList<TerminalInfo>();// 终端列表
	CurrentWiFi currentWiFi = new CurrentWiFi();// 当前WIFI状态
	public RouterMainStatus mRouterStatus = new RouterMainStatus();

	ApkVersionItem mApkVersionItem = new ApkVersionItem();
	/**
	 * Activities registered through addActivity; exitApp finishes each one.
	 */
	private List<Activity> mActiveActivity;



	/**
	 * The expiry is the login time plus the TTL scaled by 1000 to milliseconds. For example, a
	 * login at 1,000,000 ms with a TTL of 3600 expires at 4,600,000 ms. When no account is set or
	 * the user is not logged in, the expiry stays 0, so the result is false.
	 */
	public boolean isValidToken(){
		long expire_time = 0;
		if ((mUserInfo.getAccount()!=null)&&mUserInfo.isLogined()) {
			expire_time = mUserInfo.getLoginTime()
					+ mUserInfo.getTTL() * 1000;
		}		
		long nowTime = TimeUtil.getCurrentTimeMS();
		return expire_time>nowTime;
	}
	
	/**
	 * Returns an empty string rather than null when not logged in.
	 */
	public String getToken(){	
		String token = "";
		if (getInstance().getUserInfo().isLogined()) {
			token = getInstance().getUserInfo().getToken();
		}
		
		return token;
	}
	
	/**
	 * For example, account u1 gives the icons directory followed by /u1.jpg.
	 */
	public String portraitPath() {
		return mConfig.getIconsPath() + File.separator
				+ mUserInfo.getAccount() + ".jpg";
	}

	public String portraitPath(String account) {
		return mConfig.getIconsPath() + File.separator + account + ".jpg";
	}

	// 取路由器缓存图像
	public String routerIocnPath() {
		// An unknown model yields an empty string. Otherwise the path is the default directory,
		// then RouterIcon, then the model name with .png.
		if (mRouterStatus.getModel() == null)
			return "";
		else
			return mConfig.getDefaultPath()+File.separator+"RouterIcon" + File.separator
					+ mRouterStatus.getModel() + ".png";
	}

	public Context getConText() {
		return conText;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public UserInfo getLastLoginUserInfo() {
		return mLastLoginUser;
	}

	public void setLastLoginUserInfo(UserInfo info) {
		mLastLoginUser = info;
	}

	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}



	/**
	 * Both a network and the login flag are required, so a device without a network counts as
	 * logged out everywhere this method is used.
	 */
	public boolean isLogin() {
		return NetworkStatus.hasNetwork(conText) && mUserInfo.isLogined();
	}

	/**
	 * 得到当前可用的API地址
	 * 
	 * @return
	 */
	public String getAPIHttpURL() {
		// Returns null when not logged in. Admins use the router's system entry, and unbound users
		// (type 1) use the cloud. Bound users get the router entry only when their stored router
		// MAC equals the found router's MAC. A different MAC, or an exception during the
		// comparison, selects the cloud.
		String s = null;
		if (isLogin()) {
			if (mDeviceinfo == null) {
				// 没有路由器信息，连云
				s = getConfig().getSkyHomeHttps();
			} else {
				if (mUserInfo.isAdmin()) {
					if (mDeviceinfo != null) {
							s = mDeviceinfo.getSysEntry(); 
					}
				} else {
					
					// isLogin is already true here, so type 1 means the stored router MAC is null
					// or empty.
					if (userType() == 1) {
						// 如果是未绑定用户
						s = getConfig().getSkyHomeHttps();
					} else {
						try {
							if(mUserInfo.getRouter_mac()!= null && !mUserInfo.getRouter_mac().equals(mDeviceinfo.getMacAddress())){
								s = getConfig().getSkyHomeHttps();
							} else if(mUserInfo.getRouter_mac() != null && mUserInfo.getRouter_mac().equals(mDeviceinfo.getMacAddress())) {
								s = mDeviceinfo.getSysEntry();
							}
						} catch (Exception e) {
							s = getConfig().getSkyHomeHttps();
						}
					}
				}
			}
		}

		return s;
	}

	/**
	 * 管理员模式暂时不考虑
	 * @return
	 */
	public boolean isRemote() {
		// Admins and logged-out users stay local (false). Unbound users, a missing router, or a
		// stored MAC that is null or different from the found router's MAC mean remote access.
		// Only a matching MAC means local access.
		boolean remote = false;

		if (isLogin()) {
			if (mUserInfo.isAdmin()) {
			} else {
				if (userType() == 1) {	
					remote = true;
				} else {
					if(mDeviceinfo == null){
						// 没有路由器信息，
						remote = true;
					}else{
						//RouterMac.txt里面是空的，或者存储的路由器mac和当前连接的不一样，就走云
						if(mUserInfo.getRouter_mac() == null|| !mUserInfo.getRouter_mac().equals(mDeviceinfo.getMacAddress())){
							remote = true;
						}else if(mUserInfo.getRouter_mac() != null&& mUserInfo.getRouter_mac().equals(mDeviceinfo.getMacAddress())){
							// 当前路由器存储和连接的相同，本地
							if(mUserInfo.getRouter_mac() != null&&mUserInfo.getRouter_mac().equals(mDeviceinfo.getMacAddress())){
								remote = false;
							}
						}else{
							remote = true;
						}
					}
				}
			}
		} else {
			remote = false;
		}

		return remote;
	}

	/**
	 * 取得用户类型 -1 用户未登录 <br>
	 * 0 普通用户 <br>
	 * 1 未绑定用户<br>
	 * 2 管理员（当前设备只有一台，绑定MAC，此项暂时搁置）<br>
	 * 
	 * @return
	 */
	public int userType() {
		// Evaluates to -1 when not logged in, 2 for an admin, 1 when the stored router MAC is null
		// or empty, and 0 otherwise. For example, a logged-in non-admin with MAC "" gets 1.
		return isLogin() ? mUserInfo.isAdmin() ? 2
				: (mUserInfo.getRouter_mac() == null || mUserInfo
						.getRouter_mac().equals("")) ? 1 : 0 : -1;
	}


	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public static synchronized DataCache getInstance() {
		if (mCache == null)
			mCache = new DataCache();

		return mCache;
	}

	/**
	 * 判定是否可以访问路由器
	 * @return
	 */
	public boolean canAccessRouter(){	
		// Checks only the transport type (WiFi, 2G or 3G); login state is not considered.
		return 	NetworkStatus.isWifi(conText) || NetworkStatus.is2G(conText)
				|| NetworkStatus.is3G(conText);
	}

	/**
	 * 判定是否可以访问云服务
	 * @return
	 */
	public boolean canAccessService(){
		// Needs WiFi, 2G or 3G, the login flag and an unexpired token. It logs only when the token
		// has expired.
		boolean bl = false;
		if ((NetworkStatus.isWifi(conText)||NetworkStatus.is2G(conText) || NetworkStatus
				.is3G(conText)) && mUserInfo.isLogined()) {
			if (isValidToken()) {
				bl = true;
			} else {
				Log.i("SmartRouter",
						"can't access cloud resource!");
			}
		}
		return bl;
	}
	public boolean isWiFi(){
		return NetworkStatus.isWifi(conText);
	}

	/**
	 * 设置 wifi配置对象
	 * @param config
	 */
	public void setConfig(Configuration config){
		mConfig = config;
	}

	public Configuration getConfig(){
		return mConfig;
	}

	public Deviceinfo getDeviceinfo() {
		return mDeviceinfo;
	}

	/**
	 * 更新设备信息
	 * @param mDeviceinfo
	 */
	public void setDeviceinfo(Deviceinfo mDeviceinfo) {
		this.mDeviceinfo = mDeviceinfo;
	}

	/**
	 * 退出由此触发
	 */
	public void logOut() {
		// Acts only while logged in, so a repeated call does not reach the database again. The
		// database logout runs first, while the account is still readable.
		if (mUserInfo.isLogined()) {
			Database.getInstance().userLogout(getUserInfo().getAccount());
			mUserInfo.setLogout(true);
			mUserInfo.setLogined(false);
			mUserInfo.setAdmin(false);
		}
	}

	/**
	 * 置为离线，只是client端的一个状态
	 */
	public void setOffLine() {
		// Only the flag changes; the token is kept so that setOnLine can restore the online state.
		mUserInfo.setLogined(false);
	}

	/**
	 * 有token时置为在线
	 */
	public void setOnLine() {
		// Nothing changes when no token is held.
		if (getInstance().getUserInfo().getToken() != null) {
			mUserInfo.setLogined(true);
		}
	}

	/**
	 * 非基本路由器信息，频繁更新，只取网络的路由器信息
	 * @param objResponse
	 */
	public void updateRouterStatus(RouterStatusResponse objResponse) {

		// 路由器名字
		if (objResponse.getName() != null) {
			// Merges a partial status. A null name, version, MAC, store status or platform field
			// leaves the earlier value in place, while the flag fields below fall back to fixed
			// defaults.
			mRouterStatus.setName(objResponse.getName());
		}

		// 路由器老版本
		if (objResponse.getOld_version()!= null) {
			mRouterStatus.setOld_version(objResponse.getOld_version());
		}

		// 路由器新版本
		if (objResponse.getNew_version() != null) {
			mRouterStatus.setNew_version(objResponse.getNew_version());
		}

		if (objResponse.getMac() != null) {
			// A stored MAC of "0" counts as no earlier router. Any other earlier MAC that differs
			// from the new one sets the change flag, which is not cleared here.
			if (!"0".equals(mRouterStatus.getMac())
					&& !objResponse.getMac().equals(mRouterStatus.getMac())) {
				mRouterStatus.setChange_relate_router(true);
			}
			mRouterStatus.setMac(objResponse.getMac());
		}

		// Copied even when null, so a missing id clears the attached disk that isHasDisk and
		// findAlbumBackupPath read.
		mRouterStatus.setUsb_id(objResponse.getUsb_id());
		
		if (objResponse.getUpload_speed() != null) {
			// The converted text is split at the comma into a number part and a unit part. A
			// number of "0" is shown as "1".
			String[] upspeed = Util.KBTranform2(objResponse.getUpload_speed()).split(",");
			if(upspeed[0].equals("0")){
				mRouterStatus.setUpload_speed("1");
			}else{
				mRouterStatus.setUpload_speed(upspeed[0]);
			}
			mRouterStatus.setUpload_speed_unit(upspeed[1]);
		}
		if (objResponse.getDownload_speed() != null) {
			String[] downSpeed = Util.KBTranform2(objResponse.getDownload_speed()).split(",");
			if(downSpeed[0].equals("0")){
				mRouterStatus.setDownload_speed("1");
			}else{
				mRouterStatus.setDownload_speed(downSpeed[0]);
			}
			mRouterStatus.setDownload_speed_unit(downSpeed[1]);
		}
		if (objResponse.getRun_time() != null && !objResponse.getRun_time().equals("")) {
			// Long.parseLong accepts digits only; any other text throws NumberFormatException out
			// of this method.
			mRouterStatus.setRun_time(Util.minutesToRunningTime(Long.parseLong(objResponse.getRun_time())));
		}
		// 判断当前路由器连接终端
		if (objResponse.getConnect_terminal() != null && !objResponse.getConnect_terminal().equals("")) {
			// A missing or empty count is stored as "0".
			mRouterStatus.setConnect_terminal(objResponse.getConnect_terminal());
		} else {
			mRouterStatus.setConnect_terminal("0");
		}
		// Only an explicit "0" marks the network as down, and a missing value counts as OK. The
		// two password flags and has_config below follow the same rule.
		if (objResponse.getNetwork_status() != null && objResponse.getNetwork_status().equals("0")) {
			mRouterStatus.setIs_network_status_ok(false);
		} else {
			mRouterStatus.setIs_network_status_ok(true);
		}

		if (objResponse.getWan_link() != null) {
			mRouterStatus.setWan_link(objResponse.getWan_link());
		} else {
			// A missing WAN link value is stored as "1".
			mRouterStatus.setWan_link("1");
		}
		if (objResponse.getPassword_24g_flag() != null && objResponse.getPassword_24g_flag().equals("0")) {
			mRouterStatus.setIs_24g_wifi_pwd_ok(false);
		} else {
			mRouterStatus.setIs_24g_wifi_pwd_ok(true);
		}
		if (objResponse.getPassword_5g_flag() != null && objResponse.getPassword_5g_flag().equals("0")) {
			mRouterStatus.setIs_5g_wifi_pwd_ok(false);
		} else {
			mRouterStatus.setIs_5g_wifi_pwd_ok(true);
		}

		if (objResponse.getStore_status() != null) {
			mRouterStatus.setStore_status(objResponse.getStore_status());
		}
		// A sleep status of "1" or "3" means asleep. Once asleep, the flag is cleared only when
		// the error code is "0" or null, so a failed poll does not wake the router.
		if (objResponse.getSleep_status() != null && (objResponse.getSleep_status().equals("1") || objResponse.getSleep_status().equals("3"))) {
			mRouterStatus.setRoutersleep(true);
		} else {
			if(mRouterStatus.isRoutersleep()){
				if("0".equals(objResponse.getError_code())||objResponse.getError_code()==null){
					mRouterStatus.setRoutersleep(false);
				}
			}else{
				mRouterStatus.setRoutersleep(false);
			}
			
		}
		// Status "2" marks WiFi closed on its own and does not set the sleep flag.
		if (objResponse.getSleep_status() != null && objResponse.getSleep_status().equals("2")) {
			mRouterStatus.setWiFiClosed(true);
		} else {
			mRouterStatus.setWiFiClosed(false);
		}
		if (objResponse.getHas_config() != null && objResponse.getHas_config().equals("0")) {
			mRouterStatus.setHas_config(false);
		} else {
			mRouterStatus.setHas_config(true);
		}

		if (objResponse.getPlatform_version() != null) {
			mRouterStatus.setPlatform_version(objResponse.getPlatform_version());
		}

		if (objResponse.getPlatform_language() != null) {
			mRouterStatus.setPlatform_language(objResponse.getPlatform_language());
		}
		// The album lookup runs only when awake. findAlbumBackupPath calls equals on store_status,
		// so the store status must have been set by some response first.
		if (!mRouterStatus.isRoutersleep()){
			//不是睡眠模式
			findAlbumBackupPath();
		}
	}

	public void updateRouterStatus(RouterBaseInfoResponse obj) {

		// Assigned even when null, in which case routerIocnPath returns an empty string.
		mRouterStatus.setModel(obj.getModel());

		// Only "0" turns a feature off; null or any other value counts as present. The same
		// applies to WAN and disk.
		if ("0".equals(obj.getHas_5g())) {
			mRouterStatus.setHas_5g(false);
		} else {
			mRouterStatus.setHas_5g(true);
		}

		if ("0".equals(obj.getHas_wan())) {
			mRouterStatus.setHas_wan(false);
		} else {
			mRouterStatus.setHas_wan(true);
		}

		if ("0".equals(obj.getHas_disk())) {
			mRouterStatus.setHas_disk(false);
		} else {
			mRouterStatus.setHas_disk(true);
		}

	}

	// 路由器应用列表
	public void addAppList(List<AppInfo> appList) {
		// Replaces the whole map. Each null field is set to "0", and a null or "0" CPU value
		// becomes "0.1".
		this.appList.clear();
		for (AppInfo appInfo : appList) {
			appInfo.setName(appInfo.getName());
			if (appInfo.getRun_time() == null) {
				appInfo.setRun_time("0");
			}
			if (appInfo.getCan_uninstall() == null) {
				appInfo.setCan_uninstall("0");
			}
			if (appInfo.getCan_stop() == null) {
				appInfo.setCan_stop("0");
			}
			if (appInfo.getCpu() == null || appInfo.getCpu().equals("0")) {
				appInfo.setCpu("0.1");
			}
			if (appInfo.getUpload_speed() == null) {
				appInfo.setUpload_speed("0");
			}
			if (appInfo.getDownload_speed() == null) {
				appInfo.setDownload_speed("0");
			}
			if (appInfo.getLimit_upload() == null) {
				appInfo.setLimit_upload("0");
			}
			if (appInfo.getLimit_download() == null) {
				appInfo.setLimit_download("0");
			}
			if (appInfo.getCan_limit() == null) {
				appInfo.setCan_limit("0");
			}
			if (appInfo.getIsUninstall() == null) {
				appInfo.setIsUninstall("0");
			}
			if (appInfo.getIsNew() == null) {
				appInfo.setIsNew("0");
			}
			if (appInfo.getHas_android_client() == null) {
				appInfo.setHas_android_client("0");
			}
			if (appInfo.getIs_user_ipk() == null) {
				appInfo.setIs_user_ipk("0");
			}
			// A duplicate app id overwrites the earlier entry but keeps that entry's original
			// position in the map's order.
			this.appList.put(appInfo.getApp_id(), appInfo);
		}
	}

	// 云服务app列表、新的version
	public void addAppListFromCloud(List<AppInfo> appList) {
		// The map is not cleared, so cloud entries are merged into the list from addAppList. The
		// app id is set from the package name so that cloud entries match router entries by
		// package name. The icon call runs only to start a download; its bitmap is discarded.
		for (AppInfo appInfo : appList) {
			appInfo.setApp_id(appInfo.getPackage_name());
			getInstance().getAppIconbitBitmap(appInfo.getLogo_uid(),
					appInfo.getApp_id());

			// For an app the router already has, catalog fields are copied onto the router's own
			// entry object.
			if (this.appList.containsKey(appInfo.getApp_id())) {
				appInfo.setIsUninstall("0");
				AppInfo localApp = this.appList.get(appInfo.getApp_id());
				localApp.setName(appInfo.getName());
				localApp.setSize(appInfo.getSize());
				localApp.setVersion(appInfo.getVersion());
				localApp.setPublish_date(appInfo.getPublish_date());
				localApp.setPackage_name(appInfo.getPackage_name());
				localApp.setLevel(appInfo.getLevel());
				localApp.setDeveloper(appInfo.getDeveloper());
				localApp.setSummary(appInfo.getSummary());
				localApp.setDescription(appInfo.getDescription());
				localApp.setLogo_uid(appInfo.getLogo_uid());
				localApp.setApp_download_uid(appInfo.getApp_download_uid());
				localApp.setHas_android_client(appInfo.getHas_android_client());
				localApp.setHas_wan(appInfo.getHas_wan());
				// A catalog version greater than the installed app_version marks the entry as new.
				// The mark is never reset to "0" here.
				if (Util.CompareApkVersion.compare(localApp.getVersion(),
						localApp.getApp_version()) > 0) {
					localApp.setIsNew("1");
				}
			} else {
				// Cloud-only apps are added with isUninstall "1" and appear after the router apps.
				appInfo.setIsUninstall("1");
				this.appList.put(appInfo.getApp_id(), appInfo);
			}
		}
	}

	/**
	 * Returns the live map itself.
	 */
	public Map<String, AppInfo> getAppList() {
		return this.appList;
	}

	public void clearAppList() {
		this.appList.clear();
	}

	/**
	 * Scans the values and compares each app_id; returns null when none matches.
	 */
	public AppInfo getApp(String app_id) {
		for (AppInfo appInfo : this.appList.values()) {
			if (appInfo.getApp_id().equals(app_id)) {
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * At most one change is applied per call: control first, then the upload limit, then the
	 * download limit. Any control text containing "start", such as "restart", marks the app as
	 * running.
	 */
	public void updataApp(String app_id, String limit_upload,
			String limit_download, String control) {
		AppInfo appInfo = getApp(app_id);
		if (appInfo != null) {
			if (control != null) {
				if (control.contains("start")) {
					appInfo.setRunning("1");
				} else if (control.equals("stop")) {
					appInfo.setRunning("0");
				} else if (control.equals("uninstall")) {
					appInfo.setIsUninstall("1");
				} else if (control.equals("autoinstall")) {
					appInfo.setAutoinstall("1");
				} else if (control.equals("manualinstall")) {
					appInfo.setAutoinstall("0");
				}
			} else if (limit_upload != null) {
				appInfo.setLimit_upload(limit_upload);
			} else if (limit_download != null) {
				appInfo.setLimit_download(limit_download);
			}
		}
	}

	// 路由器终端列表
	public void setTerminalList(List<TerminalInfo> list) {
		// Clearing comes first, so a null or empty list leaves the terminal list empty.
		this.terminalList.clear();
		if (list != null && list.size() != 0) {
			for (TerminalInfo terminalInfo : list) {
				// Called only for its side effect of queuing an icon download. A decoded bitmap is
				// recycled at once.
				Bitmap temp = getInstance().getTerminalBitmap(
						terminalInfo.getLogo_path());
				if (temp != null) {
					temp.recycle();
				}
				if (terminalInfo.getCtype() == null) {
					// A missing type becomes the literal text "null". The permission and signal
					// fields default to "1".
					terminalInfo.setCtype("null");
				}
				if (terminalInfo.getCan_internet() == null) {
					terminalInfo.setCan_internet("1");
				}
				if (terminalInfo.getCan_store_private() == null) {
					terminalInfo.setCan_store_private("1");
				}
				if (terminalInfo.getCan_store_public() == null) {
					terminalInfo.setCan_store_public("1");
				}
				if (terminalInfo.getSignal_value() == null) {
					terminalInfo.setSignal_value("1");
				}
				if (terminalInfo.getName() != null) {
					terminalInfo.setName(terminalInfo.getName());
				}

			}
			// The caller's objects are added; the caller's list itself is not kept.
			this.terminalList.addAll(list);
		}
	}


	// 本地有缓存则直接解码，否则提交下载任务
	// 若是远程访问则去服务器端取
	public Bitmap getTerminalBitmap(String url) {

		// Null is returned for a null URL, for the default.png icon, and whenever a download is
		// queued, so callers need to ask again later. A cached file that fails to decode is
		// downloaded again only when access is local.
		Bitmap icon = null;
		if (url == null) {
			return icon;
		}
		String iconName = FileTool.getNameFromFilepath(url);
		if (iconName.equals("default.png")) {
			return icon;
		} else {
			String iconPath = mConfig.getIconsPath() + File.separator + iconName;
			File file = new File(iconPath);
			if (file.exists()) {
				icon = BitmapFactory.decodeFile(iconPath);
				if (icon == null) {
					if (!isRemote()) {
						DownloadIconService.getInstance().submitTask(url,
								mConfig.getIconsPath(), iconName);
					}
					return null;
				}
			} else {
				String targetURL = null;
				if (isRemote()) {
					// For remote access the icon is fetched by file name from the cloud logo
					// directory instead of the router URL.
					targetURL = "http://cloud.example/resources/images/logo/"
							+ iconName;
				} else {
					targetURL = url;
				}
				DownloadIconService.getInstance().submitTask(targetURL,
						mConfig.getIconsPath(), iconName);
				return null;

			}

		}
		return icon;
	}

	public Bitmap getAppIconbitBitmap(String logo_uid, String app_id) {

		// The icon is stored as <app_id>.png in the app icons directory. It is downloaded from the
		// cloud by logo id, and a null logo id means no download. The result is null whenever no
		// decoded bitmap is available.
		Bitmap icon = null;

		if (app_id == null) {
			return icon;
		} else {
			String iconName = app_id + ".png";
			String remoteUrl = getInstance().getConfig().getSkyHomeHttp()
					+ "/appmgt/uclient/app_logo_download.do?logo_uid="
					+ logo_uid;
			String iconPath = mConfig.getAppIconsPath() + File.separator
					+ iconName;
			File file = new File(iconPath);
			if (file.exists()) {
				icon = BitmapFactory.decodeFile(iconPath);
				if (icon == null) {
					if (logo_uid == null) {
						return null;
					} else {
						DownloadIconService.getInstance().submitTask(remoteUrl,
								mConfig.getAppIconsPath(), iconName);
						return null;
					}
				}
			} else {
				if (logo_uid == null) {
					return null;
				} else {
					DownloadIconService.getInstance().submitTask(remoteUrl,
							mConfig.getAppIconsPath(), iconName);
					return null;
				}
			}

		}
		return icon;
	}

	public List<TerminalInfo> getTerminalList() {
		return this.terminalList;
	}

	public void clearTerminalList() {
		this.terminalList.clear();
	}

	/**
	 * TextUtils.equals treats two nulls as equal. The first match is returned.
	 */
	public TerminalInfo getTerminal(String mac) {
		for (TerminalInfo terminal : terminalList) {
			if (TextUtils.equals(terminal.getMac(), mac)) {
				return terminal;
			}
		}
		return null;
	}

	/**
	 * Null arguments leave fields unchanged. Every entry with that MAC is updated, not only the
	 * first one.
	 */
	public void updateTerminal(String mac, String name, String limit_upload,
			String limit_download, String can_internet,
			String can_store_private, String can_store_public) {
		for (TerminalInfo terminalInfo : terminalList) {
			if (TextUtils.equals(terminalInfo.getMac(), mac)) {
				if (name != null) {
					terminalInfo.setName(name);
				}
				if (limit_upload != null) {
					terminalInfo.setLimit_upload(limit_upload);
				}
				if (limit_download != null) {
					terminalInfo.setLimit_download(limit_download);
				}
				if (can_internet != null) {
					terminalInfo.setCan_internet(can_internet);
				}
				if (can_store_private != null) {
					terminalInfo.setCan_store_private(can_store_private);
				}
				if (can_store_public != null) {
					terminalInfo.setCan_store_public(can_store_public);
				}
			}
		}
	}

	public String getDeviceID() {
		return getSerialNumber();
	}

	/**
	 * Falls back from device id to SIM serial number to the MAC address. Returns an empty string
	 * without a context.
	 */
	public String getSerialNumber() {
		if (conText == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) conText
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId1 = tm.getDeviceId();
		if (deviceId1 == null || deviceId1.length() <= 0) {
			deviceId1 = tm.getSimSerialNumber();
			if (deviceId1 == null || deviceId1.length() <= 0) {
				return getMac(); 
			}
		}
		return deviceId1;
	}

	/**
	 * 得到本设备的Mac地址
	 * 
	 * @return
	 */
	public String getMacAddress() {
		// Prefers the terminal MAC reported by the router. Otherwise the WiFi connection's MAC is
		// used, with dashes turned into colons, so "aa-bb" becomes "aa:bb".
		if (mDeviceinfo != null && mDeviceinfo.getTerminal_mac() != null
				&& !mDeviceinfo.getTerminal_mac().equals("")) {
			return mDeviceinfo.getTerminal_mac();
		} else {
			if (conText == null) {
				return null;
			}
			WifiManager wifiMgr = (WifiManager) conText
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null == info) {
				return null;
			}
			if (info.getMacAddress() != null) {
				String macAddress = info.getMacAddress();
				macAddress = macAddress.replace("-", ":");
				return macAddress;
			}
		}
		return null;
	}

	public String getSSID() {
		WifiManager wifiMgr = (WifiManager) conText
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		// Defaults to the text "null". WifiInfo may return the SSID wrapped in quotes, which
		// getWifiType allows for.
		String SSID = "null";
		if (info.getSSID() != null) {
			SSID = info.getSSID();
		}
		return SSID;
	}

	public String getWifiType() {
		// When the 2.4G name is unknown, the band is guessed from "_5G" in the SSID. Otherwise the
		// SSID is compared with the known names, bare or quoted. For example, SSID "\"Home_5G\""
		// with name5g Home_5G gives "_5G". Anything unmatched gives "_2.4G".
		String wifiTape = "_2.4G";
		if (getSSID() != null) {
			if (currentWiFi.getName24g() == null) {
				if (getSSID().contains("_5G")) {
					wifiTape = "_5G";
				}
			} else if (getSSID().equals(currentWiFi.getName24g())
					|| getSSID()
						.equals(("\"" + currentWiFi.getName24g() + "\""))) {
				return "_2.4G";
			} else if (getSSID().equals(currentWiFi.getName5g())
					|| getSSID()
						.equals(("\"" + currentWiFi.getName5g() + "\""))) {
				return "_5G";
			}
		}

		return wifiTape;

	}

	public String getMac() {
		return getMacAddress();
	}

	public void setCurrentWiFi(GetWifiInfoResponse wiFi) {
		// Only non-null response fields overwrite the cached WiFi settings.
		if (wiFi.getEnable_wifi_24() != null) {
			currentWiFi.setEnable_wifi_24(wiFi.getEnable_wifi_24());
		}
		if (wiFi.getName24g() != null) {
			currentWiFi.setName24g(wiFi.getName24g());
		}
		if (wiFi.getPassword24g() != null) {
			currentWiFi.setPassword24g(wiFi.getPassword24g());
		}
		if (wiFi.getEnable_wifi_5() != null) {
			currentWiFi.setEnable_wifi_5(wiFi.getEnable_wifi_5());
		}
		if (wiFi.getName5g() != null) {
			currentWiFi.setName5g(wiFi.getName5g());
		}
		if (wiFi.getPassword5g() != null) {
			currentWiFi.setPassword5g(wiFi.getPassword5g());
		}

	}

	public void UpdateCurrentWiFi(String name24g, String password24g,
			String enable_wifi_24, String name5g, String password5g,
			String enable_wifi_5) {
		// Uses the same merge rule: null parameters leave values unchanged.
		if (enable_wifi_24 != null) {
			currentWiFi.setEnable_wifi_24(enable_wifi_24);
		}
		if (name24g != null) {
			currentWiFi.setName24g(name24g);
		}
		if (password24g != null) {
			currentWiFi.setPassword24g(password24g);
		}
		if (enable_wifi_5 != null) {
			currentWiFi.setEnable_wifi_5(enable_wifi_5);
		}
		if (name5g != null) {
			currentWiFi.setName5g(name5g);
		}
		if (password5g != null) {
			currentWiFi.setPassword5g(password5g);
		}
	}

	public CurrentWiFi getCurrentWiFi() {
		return currentWiFi;
	}

	public void setCurrentWiFi(CurrentWiFi currentWiFi) {
		this.currentWiFi = currentWiFi;
	}

	public RouterMainStatus getmRouterStatus() {
		return mRouterStatus;
	}

	public void setmRouterStatus(RouterMainStatus mRouterStatus) {
		this.mRouterStatus = mRouterStatus;
	}

	public ApkVersionItem getmApkVersionItem() {
		return mApkVersionItem;
	}

	public void setmApkVersionItem(ApkVersionItem mApkVersionItem) {
		this.mApkVersionItem = mApkVersionItem;
	}

	// 得到版本号，
	public String getVersionName() {
		// Returns an empty string without a context or when the package lookup fails.
		if (conText == null) {
			return "";
		}
		PackageManager packageManager = conText.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(conText.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = "";
		if (packInfo != null) {
			version = packInfo.versionName;
		}
		return version;
	}

	public boolean deviceIsNull(Context context) {
		// Shows a centered toast as a side effect before returning true.
		if (mDeviceinfo == null) {
			Toast toast = Toast.makeText(context, R.string.not_found_router,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		} else {
			return false;
		}
	}



	public NetworkInfo.State getWifiConnected() {
		return wifiConnected;
	}

	public void setWifiConnected(NetworkInfo.State wifiConnected) {
		this.wifiConnected = wifiConnected;
	}

	public void hideInputMethodManager(Activity activity) {
		// peekDecorView returns null before the window has a decor view; the keyboard is then left
		// alone.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void finishActivity(Activity activity) {
		// The keyboard is hidden before finishing, and removal keeps exitApp from finishing this
		// activity again.
		hideInputMethodManager(activity);
		removeActivity(activity);
		activity.finish();
	}

	public void finishActivity(Activity activity, EditTextLimit editTextLimit) {
		// Cancels any toast shown by the input limiter before closing.
		if (editTextLimit != null)
			editTextLimit.toastCancel();
		hideInputMethodManager(activity);
		removeActivity(activity);
		activity.finish();
	}

	public List<Activity> getmActiveActivity() {
		return mActiveActivity;
	}

	public void exitApp() {
		// Finishes each tracked activity, then System.exit ends the process.
		for (Activity activity : mActiveActivity) {
			activity.finish();
		}
		System.exit(0);
	}

	public void setmActiveActivity(List<Activity> mActiveActivity) {
		this.mActiveActivity = mActiveActivity;
	}

	/**
	 * Private so that only getInstance creates the instance; it starts with an empty activity
	 * list.
	 */
	private DataCache() {
		setmActiveActivity(new ArrayList<Activity>());

	}

	public void addActivity(Activity activity) {
		// The list is recreated if setmActiveActivity was given null.
		if (mActiveActivity == null) {
			mActiveActivity = new ArrayList<Activity>();
		}
		this.mActiveActivity.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (mActiveActivity == null) {
			mActiveActivity = new ArrayList<Activity>();
		}
		if (mActiveActivity.contains(activity)) {
			this.mActiveActivity.remove(activity);
		}
	}

	/**
	 * 返回本机连接的IP，只做本地用
	 * 
	 * @return
	 */
	public String getLocalIp() {
		// Uses the WiFi address on WiFi and an interface lookup otherwise. A null result leaves
		// the previous value in place.
		String ip = null;
		if (NetworkStatus.isWifi(DataCache.getInstance().getConText())) {
			// WIFI连接
			ip = NetworkStatus.getWifiAddress(DataCache.getInstance()
					.getConText());
		} else {
			ip = NetworkStatus.getLocalIpAddress();
		}
		if (ip != null) {
			localIp = ip;
		}
		return localIp;
	}

	/**
	 * 取路由器IP 先解析路由器域名得到IP，失败时取与本机IP同网段的.1地址
	 * 
	 * @return
	 */
	public String getRouterIP() {
		String result = null;
		try {
			result = InetAddress.getByName("router.example").getHostAddress();

		} catch (Exception e) {
		}
		if (result == null) {
			String[] octets = getLocalIp().split("\\.");
			if (octets.length == 4) {
				result = octets[0] + "." + octets[1] + "." + octets[2] + ".1";
			} else {
				result = "192.168.188.1";
			}
			Log.i("IntelligentRouter",
					"discovery fail ,the ip is null,use default ip:" + result);
		}

		return result;
	}

	/**
	 * 取得终端的绑定关系 若是本地，则直接取路由器，若为远程，则有不同 若是普通用户,路由器上中落用户信息,可以取用户存储配置
	 * 路由器存储的云用户不一样，是第一次登录
	 * 若是未绑定用户登录,不需要Mac地址
	 * @return
	 */
	public String getAccessRouterMac() {
		// Admins get the found router's MAC, or "0" when none is found. Bound users get their
		// stored MAC. Unbound and logged-out users get null.
		String usermac = null;
		if (userType() == 2) {
			usermac = (mDeviceinfo == null) ? "0" : mDeviceinfo
					.getMacAddress();
		} else if (userType() == 0) {
			usermac = mUserInfo.getRouter_mac();
		}
		return usermac;

	}

	/**
	 * 检测手机号码
	 * @param phone
	 * @return
	 */
	public boolean isPhoneNumber(String phone) {
		if (phone==null||phone.equals("")) {
			return false;
		}
		// The whole text must be 11 digits beginning with 1, so "13800000000" matches, and a
		// leading plus sign or spaces fail.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 检测邮箱格式
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		boolean flag = false;
		if (email==null||email.equals("")) {
			return false;
		}
		// Needs a local part of word characters, dots or hyphens, and a domain with at least one
		// dot. "a@b" fails and "a.b@c-d.com" passes.
		String check = "[\\w.-]+@[\\w-]+(\\.[\\w-]+)+";
		if (email.matches(check)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 走缓存时，使用此路径
	 * @return
	 */
	public String getAlbumBackupPath() {
		return albumBackupPath;
	}

	public void setAlbumBackupPath(String albumBackupPath) {
		this.albumBackupPath = albumBackupPath;
	}

	/**
	 * 重置相册备份路径
	 */
	public void reSetAlbumBackPath() {
		// Clears the cached path, turns automatic backup off and writes state 3 to the database.
		this.albumBackupPath = "";
		mConfig.saveAutoAlbumBackup(false);
		Database.getInstance().updateAlbumBackup(3);
	}

	/**
	 * 查询相册备份配置
	 * 
	 */
	public void findAlbumBackupPath() {
		// When the store status is "0" or "3", a USB id different from the remembered one resets
		// the backup path, records the new id, queries the path again and flags the change. In any
		// other store state, an empty cached path triggers a new query and clears the flag.
		if (mRouterStatus.getStore_status().equals("0")||mRouterStatus.getStore_status().equals("3")) {
			if (mRouterStatus.getUsb_id()!=null) {
				if (!mRouterStatus.getUsb_id().equals(mCurrentBackupUSB_id)) {
					reSetAlbumBackPath();
					mCurrentBackupUSB_id = mRouterStatus.getUsb_id();
					new FileManager().queryAlbumPath(null);
					mRouterStatus.setAlbum_backup_path_change(true);	
				}
			}
		} else if (getInstance().getAlbumBackupPath().equals("")) {
			mRouterStatus.setAlbum_backup_path_change(false);
			new FileManager().queryAlbumPath(null);
		}
	}

	public String getAlbumBackupMac() {
		// The USB id is appended to the access MAC and remembered as the current backup id. A null
		// MAC is concatenated as the text "null".
		String mac = getAccessRouterMac();
		if (mRouterStatus.getStore_status().equals("0")||mRouterStatus.getStore_status().equals("3")) {
			if (mRouterStatus.getUsb_id()!=null) {
				mCurrentBackupUSB_id = mRouterStatus.getUsb_id();
				mac += mRouterStatus.getUsb_id();
			}
		}
		return mac;
	}

	public boolean isHasDisk() {
		// True when no status object exists, when a disk is reported, or when a USB id is present.
		return mRouterStatus == null || mRouterStatus.isHas_disk()
				|| (mRouterStatus.getUsb_id() != null);
	}

	public boolean isEnglish(){
		String language = Locale.getDefault().getLanguage(); 
		return "en".equals(language);
	}

	/**
	 * numDays is compared directly with lastModified, which is in milliseconds since the epoch, so
	 * callers pass a cutoff timestamp. Subdirectories are cleared first; a directory that still
	 * holds files fails to delete and is not counted. Any exception ends the scan and returns the
	 * count so far.
	 */
	public int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				for (File child:dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

}
