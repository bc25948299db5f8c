/*
 * Request carrying only a version string, on top of RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class FWDownloadProgressRequest extends RequestMessage {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
