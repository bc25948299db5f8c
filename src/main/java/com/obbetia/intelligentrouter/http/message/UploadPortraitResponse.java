/*
 * Holds an int status, a portrait_id and a msg. It does not extend ResponseMessage, so it has none
 * of the error_code, error_msg or statusCode fields.
 */
package com.obbetia.intelligentrouter.http.message;

public class UploadPortraitResponse {
	/**
	 * As an int, status reads 0 until it is set.
	 */
	private int status;
	private String portrait_id;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPortrait_id() {
		return portrait_id;
	}

	public void setPortrait_id(String portrait_id) {
		this.portrait_id = portrait_id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
