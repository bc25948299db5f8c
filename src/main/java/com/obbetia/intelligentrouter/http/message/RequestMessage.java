/*
 * Base for the requests that extend it, giving each an access token, a method name and a task id.
 * It only holds them and sets no defaults, so all three start null.
 */
package com.obbetia.intelligentrouter.http.message;

public class RequestMessage {
	private String access_token;
	private String method;
	private String task_id;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
