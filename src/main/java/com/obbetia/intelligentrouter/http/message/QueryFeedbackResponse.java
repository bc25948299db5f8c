/*
 * Carries a total and a list of QueryFeedback entries next to the error fields of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.QueryFeedback;

import java.util.List;

public class QueryFeedbackResponse extends ResponseMessage {
	/**
	 * total is a string and is not tied to the list's size here; list stays null until it is set.
	 */
	private String total;
	private List<QueryFeedback> list;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<QueryFeedback> getList() {
		return list;
	}

	public void setList(List<QueryFeedback> list) {
		this.list = list;
	}
}
