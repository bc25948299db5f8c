package com.obbetia.intelligentrouter.entity;

/**
 * The router's running time split into days, hours and minutes. The values are text because
 * they go straight into TextViews; each starts as "0".
 */
public class RunningTime {

	private String day = "0";
	private String hour = "0";
	private String minute = "0";

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}
}
