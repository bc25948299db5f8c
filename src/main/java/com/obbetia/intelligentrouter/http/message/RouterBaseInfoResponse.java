/*
 * Holds a router's base information as a response: model, version, store and free values, uptime,
 * traffic totals and speeds, LAN and WAN addresses, and three has_ flags, all as strings set and
 * read through plain accessors. Every field stays null until its setter runs, and no accessor
 * converts, checks or derives a value, so numbers and flags reach callers as the exact text that
 * was set. Several names (name, run_time, network_status, connect_terminal, upload_speed,
 * download_speed) also appear in RouterStatusResponse, but neither class extends the other, so
 * moving values between them means copying each field by hand.
 */
package com.obbetia.intelligentrouter.http.message;

public class RouterBaseInfoResponse extends ResponseMessage {
	private String model;
	private String version;
	private String store;
	/**
	 * store and free are separate strings and nothing here relates one to the other, so any
	 * combined figure must be computed by the caller after parsing both.
	 */
	private String free;
	private String run_time;
	private String connect_terminal;
	private String network_status;
	private String total_download;
	private String total_upload;
	private String name;
	/**
	 * The average and current speeds are four independent strings; none is derived from the totals
	 * above or from each other.
	 */
	private String average_download_speed;
	private String average_upload_speed;
	private String upload_speed;
	private String download_speed;
	private String lan_ip;
	private String wan_ip;
	/**
	 * The has_ values are strings rather than booleans, so a caller must compare them against
	 * whatever text the sender uses for true instead of testing them directly.
	 */
	private String has_5g;
	private String has_disk;
	private String has_wan;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public String getConnect_terminal() {
		return connect_terminal;
	}

	public void setConnect_terminal(String connect_terminal) {
		this.connect_terminal = connect_terminal;
	}

	public String getNetwork_status() {
		return network_status;
	}

	public void setNetwork_status(String network_status) {
		this.network_status = network_status;
	}

	public String getTotal_download() {
		return total_download;
	}

	public void setTotal_download(String total_download) {
		this.total_download = total_download;
	}

	public String getTotal_upload() {
		return total_upload;
	}

	public void setTotal_upload(String total_upload) {
		this.total_upload = total_upload;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAverage_download_speed() {
		return average_download_speed;
	}

	public void setAverage_download_speed(String average_download_speed) {
		this.average_download_speed = average_download_speed;
	}

	public String getAverage_upload_speed() {
		return average_upload_speed;
	}

	public void setAverage_upload_speed(String average_upload_speed) {
		this.average_upload_speed = average_upload_speed;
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

	public String getLan_ip() {
		return lan_ip;
	}

	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}

	public String getWan_ip() {
		return wan_ip;
	}

	public void setWan_ip(String wan_ip) {
		this.wan_ip = wan_ip;
	}

	public String getHas_5g() {
		return has_5g;
	}

	public void setHas_5g(String has_5g) {
		this.has_5g = has_5g;
	}

	public String getHas_disk() {
		return has_disk;
	}

	public void setHas_disk(String has_disk) {
		this.has_disk = has_disk;
	}

	public String getHas_wan() {
		return has_wan;
	}

	public void setHas_wan(String has_wan) {
		this.has_wan = has_wan;
	}

}
