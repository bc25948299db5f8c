/*
 * Plain holder of phone, password and code strings; it does not extend RequestMessage, and each
 * field stays null until its setter is called.
 */
package com.obbetia.intelligentrouter.http.message;

public class FindPasswordRequest {
	private String phone;
	private String password;
	private String code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
