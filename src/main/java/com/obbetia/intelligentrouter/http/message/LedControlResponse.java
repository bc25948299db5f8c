/*
 * Reply holding one string flag that reads "0" until a setter changes it.
 */
package com.obbetia.intelligentrouter.http.message;

public class LedControlResponse extends ResponseMessage {
	
	private String close_led = "0";

	public String getClose_led() {
		return close_led;
	}

	public void setClose_led(String close_led) {
		this.close_led = close_led;
	}
	
	

}
