/*
 * Wraps a list of SkyAccountInfo entries. The setter keeps the given reference and the getter
 * returns it; the list is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.SkyAccountInfo;

import java.util.List;

public class SkyAccountInfoResponse extends ResponseMessage {

	private List<SkyAccountInfo> list;

	public List<SkyAccountInfo> getList() {
		return list;
	}

	public void setList(List<SkyAccountInfo> list) {
		this.list = list;
	}

}
