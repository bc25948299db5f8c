/*
 * Reports a task's progress, completed size and total size as strings, next to the error fields
 * from ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryTaskProgressResponse extends ResponseMessage {
	/**
	 * No number parsing happens here, so a reader who converts progress or the sizes must handle a
	 * null or non-numeric value.
	 */
	private String progress;
	private String complete_size;
	private String size;

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getComplete_size() {
		return complete_size;
	}

	public void setComplete_size(String complete_size) {
		this.complete_size = complete_size;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
