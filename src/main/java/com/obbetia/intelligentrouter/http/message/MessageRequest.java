package com.obbetia.intelligentrouter.http.message;

/**
 * Relay envelope: message holds the inner request JSON as it is.
 */
public class MessageRequest {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
