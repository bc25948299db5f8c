/*
 * Holds one sleep item for a request: an id, a start and end hour and minute, the repeat days and
 * an enable flag, beside the access token, method and task id inherited from RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class HealthSleepItemRequest extends RequestMessage {
	private String id;
	/**
	 * All time parts are strings, not numbers, and this class does no range or format check on
	 * them, so any padding or bounds must be set by whoever fills them.
	 */
	private String start_h;
	private String start_m;
	private String end_h;
	private String end_m;
	private String repeat_day;
	private String enable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStart_h() {
		return start_h;
	}

	public void setStart_h(String start_h) {
		this.start_h = start_h;
	}

	public String getStart_m() {
		return start_m;
	}

	public void setStart_m(String start_m) {
		this.start_m = start_m;
	}

	public String getEnd_h() {
		return end_h;
	}

	public void setEnd_h(String end_h) {
		this.end_h = end_h;
	}

	public String getEnd_m() {
		return end_m;
	}

	public void setEnd_m(String end_m) {
		this.end_m = end_m;
	}

	public String getRepeat_day() {
		return repeat_day;
	}

	public void setRepeat_day(String repeat_day) {
		this.repeat_day = repeat_day;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
}
