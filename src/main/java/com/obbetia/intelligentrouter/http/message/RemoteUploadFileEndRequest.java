/*
 * Sends a resid and an ip, the same field names that RemoteRequestloadFileResponse holds, with the
 * common RequestMessage fields.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteUploadFileEndRequest extends RequestMessage {
	private String resid;
	private String ip;

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
