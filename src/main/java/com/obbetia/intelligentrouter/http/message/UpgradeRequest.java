/*
 * Extends RequestMessage with one new_version string, stored and returned exactly as set.
 */
package com.obbetia.intelligentrouter.http.message;

public class UpgradeRequest extends RequestMessage {
	private String new_version;

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}
}
