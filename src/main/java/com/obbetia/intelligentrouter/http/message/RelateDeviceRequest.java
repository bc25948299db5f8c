/*
 * Carries one device_id and, since it does not extend RequestMessage, no access token or method.
 */
package com.obbetia.intelligentrouter.http.message;

public class RelateDeviceRequest {
	private String device_id;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
}
