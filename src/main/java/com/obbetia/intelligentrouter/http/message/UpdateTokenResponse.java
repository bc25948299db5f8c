/*
 * Holds a ttl string behind getTTL and setTTL, so its bean property name is TTL, not ttl.
 */
package com.obbetia.intelligentrouter.http.message;

public class UpdateTokenResponse extends ResponseMessage {
	private String ttl;

	public String getTTL() {
		return ttl;
	}

	public void setTTL(String sTTL) {
		this.ttl = sTTL;
	}
}
