package com.obbetia.intelligentrouter.entity;

/**
 * One router bound to the cloud account. is_relate and status are "1" when the
 * router is related to the account and online.
 */
public class ListDevice {

	private String device_id;
	private String device_name;
	private String is_relate;
	private String mac;
	private String status;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getIs_relate() {
		return is_relate;
	}

	public void setIs_relate(String is_relate) {
		this.is_relate = is_relate;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
