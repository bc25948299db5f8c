/*
 * Holds a pos and cnt pair of ints plus a router id. The ints default to 0 and the id to null
 * until set.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryFeedbackRequest {

	private int pos;

	private int cnt;

	private String router_id;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}

	
}
