/*
 * Response message with three string settings and a list of HealthSleepItem entries.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.HealthSleepItem;

import java.util.List;

public class GetHealthModeResponse extends ResponseMessage {

	/**
	 * The three string settings start at "0", so they read "0" rather than null when never set.
	 * The list has no default and stays null until setList runs; setList stores the caller's list
	 * by reference.
	 */
	private String enable_sleep = "0";
	private String intensity = "0";
	private List<HealthSleepItem> list;
	private String enable_led = "0";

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

	public List<HealthSleepItem> getList() {
		return list;
	}

	public void setList(List<HealthSleepItem> list) {
		this.list = list;
	}

	public String getEnable_led() {
		return enable_led;
	}

	public void setEnable_led(String enable_led) {
		this.enable_led = enable_led;
	}

}
