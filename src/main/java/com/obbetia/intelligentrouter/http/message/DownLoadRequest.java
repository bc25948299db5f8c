/*
 * Plain holder of a path and an offset string; unlike most requests here it does not extend
 * RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class DownLoadRequest {
	private String path;
	private String offset;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
