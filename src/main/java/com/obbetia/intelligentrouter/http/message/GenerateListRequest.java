/*
 * Holder for a list of GenerateRequest items; the list is stored by reference and may be null.
 */
package com.obbetia.intelligentrouter.http.message;

import java.util.List;

/**
 * 二维码生成 请求
 */
public class GenerateListRequest {

	private List<GenerateRequest> list;

	public List<GenerateRequest> getList() {
		return list;
	}

	public void setList(List<GenerateRequest> list) {
		this.list = list;
	}
}
