/*
 * Plain holder with a getter and setter per field and no logic. Setters store the given reference
 * as is, null included, and nothing checks that a flag is really "1" or "0" or that a number is
 * numeric. Every field starts as null until its setter is called.
 */
package com.obbetia.intelligentrouter.entity;

/**
 * One router app, from the router's list or the cloud catalogue. Every value is text;
 * flags are "1"/"0". isNew and isUninstall are set by the client, the rest come as JSON.
 */
public class AppInfo {

	private String app_id;
	private String name;
	private String version;
	private String app_version;
	private String logo_uid;
	private String app_download_uid;
	/**
	 * Text, not a number: compare or add sizes only after parsing, since text order puts "10"
	 * before "9".
	 */
	private String size;
	private String summary;
	private String description;
	private String developer;
	private String level;
	/**
	 * Kept as text with no parsing here, so a missing or malformed date stays exactly as given.
	 */
	private String publish_date;
	private String package_name;
	/**
	 * The flag fields are text, so a check should use "1".equals(value) to stay false on null
	 * instead of throwing.
	 */
	private String has_android_client;
	private String has_wan;
	private String is_user_ipk;
	/**
	 * Starts as null like every field, so readers must treat null as not set.
	 */
	private String isNew;
	private String isUninstall;
	private String running;
	private String can_stop;
	private String can_uninstall;
	private String can_limit;
	private String autoinstall;
	/**
	 * Usage figures are kept as received; nothing here bounds them or attaches a unit.
	 */
	private String cpu;
	private String memory;
	private String thread;
	private String run_time;
	/**
	 * Measured speeds and the limits below are separate fields; setting a limit leaves the speed
	 * values untouched.
	 */
	private String upload_speed;
	private String download_speed;
	private String limit_upload;
	private String limit_download;

	/**
	 * Every getter returns the stored reference and may give null when the value was never set.
	 */
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getLogo_uid() {
		return logo_uid;
	}

	public void setLogo_uid(String logo_uid) {
		this.logo_uid = logo_uid;
	}

	public String getApp_download_uid() {
		return app_download_uid;
	}

	public void setApp_download_uid(String app_download_uid) {
		this.app_download_uid = app_download_uid;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getHas_android_client() {
		return has_android_client;
	}

	public void setHas_android_client(String has_android_client) {
		this.has_android_client = has_android_client;
	}

	public String getHas_wan() {
		return has_wan;
	}

	public void setHas_wan(String has_wan) {
		this.has_wan = has_wan;
	}

	public String getIs_user_ipk() {
		return is_user_ipk;
	}

	public void setIs_user_ipk(String is_user_ipk) {
		this.is_user_ipk = is_user_ipk;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsUninstall() {
		return isUninstall;
	}

	public void setIsUninstall(String isUninstall) {
		this.isUninstall = isUninstall;
	}

	public String getRunning() {
		return running;
	}

	public void setRunning(String running) {
		this.running = running;
	}

	public String getCan_stop() {
		return can_stop;
	}

	public void setCan_stop(String can_stop) {
		this.can_stop = can_stop;
	}

	public String getCan_uninstall() {
		return can_uninstall;
	}

	public void setCan_uninstall(String can_uninstall) {
		this.can_uninstall = can_uninstall;
	}

	public String getCan_limit() {
		return can_limit;
	}

	public void setCan_limit(String can_limit) {
		this.can_limit = can_limit;
	}

	public String getAutoinstall() {
		return autoinstall;
	}

	public void setAutoinstall(String autoinstall) {
		this.autoinstall = autoinstall;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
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

	public String getLimit_upload() {
		return limit_upload;
	}

	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}

	public String getLimit_download() {
		return limit_download;
	}

	/**
	 * Last setter; like the others it accepts null and any text.
	 */
	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}
}
