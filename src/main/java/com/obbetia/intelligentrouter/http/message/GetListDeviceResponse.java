/*
 * Response message holding a list of ListDevice entries; the list is stored by reference and is
 * null until set.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.ListDevice;

import java.util.List;

public class GetListDeviceResponse extends ResponseMessage {

	private List<ListDevice> list;

	public List<ListDevice> getList() {
		return list;
	}

	public void setList(List<ListDevice> list) {
		this.list = list;
	}

}
