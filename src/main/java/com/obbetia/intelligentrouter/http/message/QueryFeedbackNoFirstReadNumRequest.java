/*
 * Holds one router_id string, with getter and setter, on top of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryFeedbackNoFirstReadNumRequest extends ResponseMessage {
	
	private String router_id;

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}
	
	
	

}
