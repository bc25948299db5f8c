/*
 * Request holding a list of Path entries, stored by reference, extending RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.Path;

import java.util.List;

public class DeleteRequest extends RequestMessage {
	private List<Path> list;

	public List<Path> getList() {
		return list;
	}

	public void setList(List<Path> list) {
		this.list = list;
	}
}
