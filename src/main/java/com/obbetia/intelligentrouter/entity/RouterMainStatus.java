/*
 * Keeps each main-screen value as a mutable field with a getter and setter. Defaults lean toward a
 * working state: the password, network and configuration flags and the 5G, disk and WAN flags
 * start true, while the sleep, unreachable and Wi-Fi-closed flags start false. Counters and speeds
 * start as the string "0" and their units as "KB/s". Several text fields have no initializer and
 * stay null until set, while getRun_time never returns null.
 */
package com.obbetia.intelligentrouter.entity;

/**
 * 记录主界面状态信息
 * 
 */
public class RouterMainStatus {

	private boolean isRoutersleep = false;

	private boolean is_24g_wifi_pwd_ok = true;

	private boolean is_5g_wifi_pwd_ok = true;

	private boolean is_network_status_ok = true;

	/**
	 * Versions are strings defaulting to "0", not numbers, so any comparison between old and new
	 * is left to the caller.
	 */
	private String old_version = "0";

	private String new_version = "0";

	/**
	 * Starts as "1", unlike the counters and speeds that start at "0".
	 */
	private String store_status = "1";

	/**
	 * Each speed is split into a value text and a unit text, starting as "0" and "KB/s"; setting
	 * one never changes the other.
	 */
	private String upload_speed = "0";

	private String upload_speed_unit = "KB/s";

	private String download_speed = "0";

	private String download_speed_unit = "KB/s";

	private String connect_terminal = "0";

	/**
	 * name and errorCode start as empty strings rather than null.
	 */
	private String name = "";

	private boolean is_router_unreachable = false;

	/**
	 * Left null until setRun_time is called; getRun_time covers that case.
	 */
	private RunningTime run_time;

	private boolean has_config = true;

	private String errorCode = "";

	private boolean isWiFiClosed = false;

	/**
	 * Has no initializer, so it is null until set, as are platform_version, platform_language,
	 * model and wan_link.
	 */
	private String usb_id;
	
	private boolean album_backup_path_change = false;
	
	private boolean change_relate_router = false;

	private String platform_version;

	private String platform_language;
	
	/**
	 * Defaults to the text "0" rather than null.
	 */
	private String mac = "0";
	
	/**
	 * The hardware capability flags default to true, so a fresh instance reads as having 5G, a
	 * disk and a WAN port until set otherwise.
	 */
	private boolean has_5g = true;

	private boolean has_disk = true;
	
	private boolean has_wan = true;

	private String model;
	
	private String wan_link;

	public boolean isRoutersleep() {
		return isRoutersleep;
	}

	public void setRoutersleep(boolean isRoutersleep) {
		this.isRoutersleep = isRoutersleep;
	}

	public boolean isIs_24g_wifi_pwd_ok() {
		return is_24g_wifi_pwd_ok;
	}

	public void setIs_24g_wifi_pwd_ok(boolean is_24g_wifi_pwd_ok) {
		this.is_24g_wifi_pwd_ok = is_24g_wifi_pwd_ok;
	}

	public boolean isIs_5g_wifi_pwd_ok() {
		return is_5g_wifi_pwd_ok;
	}

	public void setIs_5g_wifi_pwd_ok(boolean is_5g_wifi_pwd_ok) {
		this.is_5g_wifi_pwd_ok = is_5g_wifi_pwd_ok;
	}

	public boolean isIs_network_status_ok() {
		return is_network_status_ok;
	}

	public void setIs_network_status_ok(boolean is_network_status_ok) {
		this.is_network_status_ok = is_network_status_ok;
	}

	public String getOld_version() {
		return old_version;
	}

	public void setOld_version(String old_version) {
		this.old_version = old_version;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getUpload_speed() {
		return upload_speed;
	}

	public void setUpload_speed(String upload_speed) {
		this.upload_speed = upload_speed;
	}

	public String getDownload_speed() {
		return download_speed;
	}

	public void setDownload_speed(String download_speed) {
		this.download_speed = download_speed;
	}

	public String getConnect_terminal() {
		return connect_terminal;
	}

	public void setConnect_terminal(String connect_terminal) {
		this.connect_terminal = connect_terminal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_router_unreachable() {
		return is_router_unreachable;
	}

	public void setIs_router_unreachable(boolean is_router_unreachable) {
		this.is_router_unreachable = is_router_unreachable;
	}

	public String getUpload_speed_unit() {
		return upload_speed_unit;
	}

	public void setUpload_speed_unit(String upload_speed_unit) {
		this.upload_speed_unit = upload_speed_unit;
	}

	public String getDownload_speed_unit() {
		return download_speed_unit;
	}

	public void setDownload_speed_unit(String download_speed_unit) {
		this.download_speed_unit = download_speed_unit;
	}

	/**
	 * While the field is null, each call returns a new RunningTime without storing it, so changes
	 * made to that returned object are lost unless passed back through setRun_time.
	 */
	public RunningTime getRun_time() {
		return this.run_time == null ? new RunningTime() : this.run_time;
	}

	/**
	 * Passing null here brings back the getter's new-object fallback.
	 */
	public void setRun_time(RunningTime run_time) {
		this.run_time = run_time;
	}

	public String getStore_status() {
		return store_status;
	}

	public void setStore_status(String store_status) {
		this.store_status = store_status;
	}

	public boolean isHas_config() {
		return has_config;
	}

	public void setHas_config(boolean has_config) {
		this.has_config = has_config;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Starts false; the accessor pair drops the field's "is" prefix in the setter name.
	 */
	public boolean isWiFiClosed() {
		return isWiFiClosed;
	}

	public void setWiFiClosed(boolean isWiFiClosed) {
		this.isWiFiClosed = isWiFiClosed;
	}

	public String getUsb_id() {
		return usb_id;
	}

	public void setUsb_id(String usb_id) {
		this.usb_id = usb_id;
	}

	public boolean isAlbum_backup_path_change() {
		return album_backup_path_change;
	}

	public void setAlbum_backup_path_change(boolean album_backup_path_change) {
		this.album_backup_path_change = album_backup_path_change;
	}

	public String getPlatform_version() {
		return platform_version;
	}

	public void setPlatform_version(String platform_version) {
		this.platform_version = platform_version;
	}

	public String getPlatform_language() {
		return platform_language;
	}

	public void setPlatform_language(String platform_language) {
		this.platform_language = platform_language;
	}

	public boolean isChange_relate_router() {
		return change_relate_router;
	}

	public void setChange_relate_router(boolean change_relate_router) {
		this.change_relate_router = change_relate_router;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public boolean isHas_5g() {
		return has_5g;
	}

	public void setHas_5g(boolean has_5g) {
		this.has_5g = has_5g;
	}

	public boolean isHas_disk() {
		return has_disk;
	}

	public void setHas_disk(boolean has_disk) {
		this.has_disk = has_disk;
	}

	public boolean isHas_wan() {
		return has_wan;
	}

	public void setHas_wan(boolean has_wan) {
		this.has_wan = has_wan;
	}

	/**
	 * No default, so this returns null until setModel is called.
	 */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * No default, so this returns null until setWan_link is called.
	 */
	public String getWan_link() {
		return wan_link;
	}

	public void setWan_link(String wan_link) {
		this.wan_link = wan_link;
	}
	
	
	
}
