/*
 * Response carrying setup progress and percent, both as strings, on top of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class AppSetupProgressResponse extends ResponseMessage {
	private String progress;
	private String percent;

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
