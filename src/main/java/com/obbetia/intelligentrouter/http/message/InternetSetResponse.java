/*
 * Carries a single string flag in a reply, with no default and no parsing.
 */
package com.obbetia.intelligentrouter.http.message;

public class InternetSetResponse extends ResponseMessage {
	
	private String is_restart_network;

	public String getIs_restart_network() {
		return is_restart_network;
	}

	public void setIs_restart_network(String is_restart_network) {
		this.is_restart_network = is_restart_network;
	}

}
