package com.obbetia.intelligentrouter.http.message;

/**
 * size and filePath are filled in by the listener, not by the reply.
 */
public class GetStreamURLResponse extends ResponseMessage {
	private String url;
	private String size;
	private String filePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
