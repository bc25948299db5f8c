/*
 * Standalone holder of one portrait_id string; it does not extend RequestMessage, and the field is
 * null until set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 下载头像请求
 */
public class DownloadPortraitRequest {

	private String portrait_id;//  下载头像的ID

	public String getPortrait_id() {
		return portrait_id;
	}

	public void setPortrait_id(String portrait_id) {
		this.portrait_id = portrait_id;
	}
}
