/*
 * Carries a list of PartionInfo entries as a reply, set and read as one List.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.PartionInfo;

import java.util.List;

public class InfoResponse extends ResponseMessage {
	
	private List<PartionInfo> list;

	public List<PartionInfo> getList() {
		return list;
	}

	public void setList(List<PartionInfo> list) {
		this.list = list;
	}

}
