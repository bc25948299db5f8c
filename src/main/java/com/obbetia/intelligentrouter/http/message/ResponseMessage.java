package com.obbetia.intelligentrouter.http.message;

public class ResponseMessage {
	/**
	 * The HTTP status, set by the client; transient so that no JSON sets or carries it.
	 */
	private transient int statusCode;
	private String error_code;
	private String error_msg;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
