/*
 * Request holding one string flag, null until set, with getter and setter.
 */
package com.obbetia.intelligentrouter.http.message;

public class LedControlRequest extends RequestMessage {
	
	private String close_led;

	public String getClose_led() {
		return close_led;
	}

	public void setClose_led(String close_led) {
		this.close_led = close_led;
	}

}
