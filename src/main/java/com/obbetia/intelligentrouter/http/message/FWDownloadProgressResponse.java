/*
 * Response carrying a percent string, on top of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class FWDownloadProgressResponse extends ResponseMessage {
	private String percent;

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
