/*
 * Plain holder of a single path string; it does not extend RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetStreamURLRequest {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
