/*
 * Adds a filename to the error code and message of ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class UploadMetaResponse extends ResponseMessage {
	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
