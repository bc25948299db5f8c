/*
 * Extends RequestMessage with a single router_name string, stored and returned unchanged and null
 * until set.
 */
package com.obbetia.intelligentrouter.http.message;

public class UpdateRouterNameRequest extends RequestMessage {
	private String router_name;

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}
}
