/*
 * Adds a terminal type and a device id to the access token, method and task id of RequestMessage,
 * and nothing else.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryAlbumPathRequest extends RequestMessage {
	private String ttype;
	private String deviceid;

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
}
