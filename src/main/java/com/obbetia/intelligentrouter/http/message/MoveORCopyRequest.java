/*
 * Request that carries a list of MoveORCopyParam entries, set and read as a single List.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.MoveORCopyParam;

import java.util.List;

public class MoveORCopyRequest extends RequestMessage {

	private List<MoveORCopyParam> list;

	public List<MoveORCopyParam> getList() {
		return list;
	}

	public void setList(List<MoveORCopyParam> list) {
		this.list = list;
	}

}
