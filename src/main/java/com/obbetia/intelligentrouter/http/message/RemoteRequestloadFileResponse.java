/*
 * Returns an ip, a resid and a path next to the error fields of ResponseMessage;
 * RemoteUploadFileEndRequest has fields of the same names, resid and ip.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteRequestloadFileResponse extends ResponseMessage {
	private String ip;
	private String resid;
	private String path;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
