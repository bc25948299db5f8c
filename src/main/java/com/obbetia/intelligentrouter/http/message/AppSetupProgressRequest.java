/*
 * Request with an app_id and a version string, extending RequestMessage; CancelAppSetupRequest
 * reuses these fields.
 */
package com.obbetia.intelligentrouter.http.message;

public class AppSetupProgressRequest extends RequestMessage {
	private String app_id;
	private String version;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
