/*
 * Holds the login fields: an account and password, plus the terminal type, OS type and version, a
 * t_company value, a device id and a MAC address. It does not extend RequestMessage, so it has no
 * access token, method or task id field.
 */
package com.obbetia.intelligentrouter.http.message;

public class LoginRequest {
	private String account;
	private String password;
	/**
	 * ttype, ostype and osversion are free strings; nothing here ties them to a fixed set of
	 * values.
	 */
	private String ttype;
	private String ostype;
	private String osversion;
	private String t_company;
	private String deviceid;
	private String mac;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getOstype() {
		return ostype;
	}

	public void setOstype(String ostype) {
		this.ostype = ostype;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public String getT_company() {
		return t_company;
	}

	public void setT_company(String t_company) {
		this.t_company = t_company;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
