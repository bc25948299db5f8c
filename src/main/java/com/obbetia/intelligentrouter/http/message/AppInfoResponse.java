/*
 * Response with a list of AppInfo entries and a model string; the list is stored by reference and
 * is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.AppInfo;

import java.util.List;

public class AppInfoResponse extends ResponseMessage {
	private List<AppInfo> list;
	private String model;

	public List<AppInfo> getList() {
		return list;
	}

	public void setList(List<AppInfo> list) {
		this.list = list;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
