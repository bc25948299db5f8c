/*
 * Response message that adds one control string to what ResponseMessage holds; it is null until
 * set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * app 控制反馈
 */
public class AppControlResponse extends ResponseMessage {
	private String control;

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

}
