/*
 * Request message adding one start_new_check string to RequestMessage; it is a String, not a
 * boolean, and is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 开始网络测速
 */
public class CheckSpeedRequest extends RequestMessage {
	private String start_new_check;//	是否开始新的网络测速

	public String getStart_new_check() {
		return start_new_check;
	}

	public void setStart_new_check(String start_new_check) {
		this.start_new_check = start_new_check;
	}

}
