/*
 * Holds a router's status as a response: configuration, sleep and LED states, mac and usb_id,
 * platform language and version, uptime, network and WAN link state, old and new version strings,
 * store status, speeds, connected terminals and two password flags. Each value is a string that
 * stays null until its setter runs and is returned unchanged by its getter. Nothing here converts,
 * compares or checks the values. The accessors appear in a different order from the fields, but
 * each getter and setter pair touches only its own field.
 */
package com.obbetia.intelligentrouter.http.message;

public class RouterStatusResponse extends ResponseMessage {
	/**
	 * has_config is text, not a boolean, so callers must compare it against the sender's value for
	 * true rather than test it directly.
	 */
	private String has_config;
	private String sleep_status;
	private String mac;
	private String platform_language;
	private String platform_version;
	private String led_status;
	private String name;
	private String run_time;
	private String usb_id;
	private String network_status;
	private String wan_link;
	/**
	 * old_version and new_version sit side by side, but nothing here compares them; deciding
	 * whether they differ is left to the caller.
	 */
	private String old_version;
	private String new_version;
	private String store_status;
	private String download_speed;
	private String upload_speed;
	private String connect_terminal;
	/**
	 * The two password flags are kept separately for the 24g and 5g radios, and setting one leaves
	 * the other unchanged.
	 */
	private String password_24g_flag;
	private String password_5g_flag;


	public String getSleep_status() {
		return sleep_status;
	}

	public void setSleep_status(String sleep_status) {
		this.sleep_status = sleep_status;
	}
	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public String getPassword_24g_flag() {
		return password_24g_flag;
	}

	public void setPassword_24g_flag(String password_24g_flag) {
		this.password_24g_flag = password_24g_flag;
	}

	public String getPassword_5g_flag() {
		return password_5g_flag;
	}

	public void setPassword_5g_flag(String password_5g_flag) {
		this.password_5g_flag = password_5g_flag;
	}

	public String getNetwork_status() {
		return network_status;
	}

	public void setNetwork_status(String network_status) {
		this.network_status = network_status;
	}

	public String getWan_link() {
		return wan_link;
	}

	public void setWan_link(String wan_link) {
		this.wan_link = wan_link;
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

	public String getStore_status() {
		return store_status;
	}

	public void setStore_status(String store_status) {
		this.store_status = store_status;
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

	public String getHas_config() {
		return has_config;
	}

	public void setHas_config(String has_config) {
		this.has_config = has_config;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUsb_id() {
		return usb_id;
	}

	public void setUsb_id(String usb_id) {
		this.usb_id = usb_id;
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
	/**
	 * led_status is set apart from sleep_status; no accessor updates one when the other changes.
	 */
	public String getLed_status() {
		return led_status;
	}
	public void setLed_status(String led_status) {
		this.led_status = led_status;
	} 


}
