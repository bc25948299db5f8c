/*
 * Request naming an app by app_id, with a control value and download and upload limits, all plain
 * strings with getters and setters, on top of RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class AppControlRequest extends RequestMessage {
	private String app_id;
	private String control;
	/**
	 * Limits are kept as strings; no format or unit is checked here.
	 */
	private String limit_download;
	private String limit_upload;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public String getLimit_download() {
		return limit_download;
	}

	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}

	public String getLimit_upload() {
		return limit_upload;
	}

	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}
}
