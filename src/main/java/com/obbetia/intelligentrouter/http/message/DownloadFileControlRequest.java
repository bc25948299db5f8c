/*
 * Request with a list of resid strings and an action string, extending RequestMessage; both are
 * stored as given.
 */
package com.obbetia.intelligentrouter.http.message;

import java.util.List;

public class DownloadFileControlRequest extends RequestMessage {
	private List<String> resid;
	private String action;

	public List<String> getResid() {
		return resid;
	}

	public void setResid(List<String> resid) {
		this.resid = resid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
