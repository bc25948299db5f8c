/*
 * Response with a version string and a change_log string, on top of ResponseMessage; both stay
 * null until set.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetFirmwareInfoResponse extends ResponseMessage {
	private String version;
	private String change_log;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChange_log() {
		return change_log;
	}

	public void setChange_log(String change_log) {
		this.change_log = change_log;
	}
}
