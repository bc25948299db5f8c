/*
 * Holds three strings for a request, enable_sleep, intensity and enable_led, each stored and
 * returned unchanged. Unlike the other classes here, its name starts with a lowercase letter.
 */
package com.obbetia.intelligentrouter.http.message;

public class setHealthModeRequest extends RequestMessage {
	private String enable_sleep;
	/**
	 * intensity is text and is not checked against any range here.
	 */
	private String intensity;
	private String enable_led;
	
	public String getEnable_sleep() {
		return enable_sleep;
	}
	public void setEnable_sleep(String enable_sleep) {
		this.enable_sleep = enable_sleep;
	}
	
	public String getIntensity() {
		return intensity;
	}
	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}
	public String getEnable_led() {
		return enable_led;
	}
	public void setEnable_led(String enable_led) {
		this.enable_led = enable_led;
	}
	
}
