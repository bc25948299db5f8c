/*
 * Request for a folder listing: a path with by, order, limit and offset, all as strings, extending
 * RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * task_id is inherited from RequestMessage.
 */
public class FileListRequest extends RequestMessage {
	private String path;
	private String by;
	private String order;
	/**
	 * limit and offset are strings, so the caller formats any number itself.
	 */
	private String limit;
	private String offset;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
