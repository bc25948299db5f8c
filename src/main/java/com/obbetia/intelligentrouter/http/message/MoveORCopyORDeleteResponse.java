/*
 * Adds a task_id string to the error code and message of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class MoveORCopyORDeleteResponse extends ResponseMessage {
	private String task_id;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
