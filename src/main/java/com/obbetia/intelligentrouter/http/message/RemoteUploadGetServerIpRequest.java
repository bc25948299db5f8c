/*
 * Extends RequestMessage with a single resid string that is stored and returned unchanged; it is
 * null until set.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteUploadGetServerIpRequest extends RequestMessage {
	private String resid;

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}
}
