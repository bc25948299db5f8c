/*
 * Overrides RequestMessage's task_id accessors, so calls made through a RequestMessage reference
 * use this class's own field.
 */
package com.obbetia.intelligentrouter.http.message;

public class TaskIdRequest extends RequestMessage {
	private String task_id;

	@Override
	public String getTask_id() {
		return task_id;
	}

	@Override
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
