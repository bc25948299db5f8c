package com.obbetia.intelligentrouter.http.message;

/**
 * Relay envelope: response holds the inner reply JSON in Base64.
 */
public class MessageResponse {
	private String response;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
