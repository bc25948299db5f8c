/*
 * Request that carries a list of resid strings, set and read as one List.
 */
package com.obbetia.intelligentrouter.http.message;

import java.util.List;

public class RemoteCheckFileProgressRequest extends RequestMessage {
	
	private List<String> resid;


	public List<String> getResid() {
		return resid;
	}

	public void setResid(List<String> resid) {
		this.resid = resid;
	}

}
