/*
 * Holds an account, a password, a device id and a code for registration. It does not extend
 * RequestMessage, so it has no access token or method field.
 */
package com.obbetia.intelligentrouter.http.message;

public class RegisterRequest {
	private String account;
	private String password;
	private String deviceid;
	/**
	 * code is kept exactly as given; nothing here checks its form.
	 */
	private String code;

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

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
