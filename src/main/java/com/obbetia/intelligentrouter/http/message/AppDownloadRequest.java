/*
 * Request with app_id, version and app_download_uid strings, extending RequestMessage; no field is
 * checked or defaulted, so an unset one stays null.
 */
package com.obbetia.intelligentrouter.http.message;

public class AppDownloadRequest extends RequestMessage {
	private String app_id;
	private String version;
	private String app_download_uid;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApp_download_uid() {
		return app_download_uid;
	}

	public void setApp_download_uid(String app_download_uid) {
		this.app_download_uid = app_download_uid;
	}
}
