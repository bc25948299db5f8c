package com.obbetia.intelligentrouter.http.message;

/**
 * A DHCP request plus the dial account and password.
 */
public class SetDialRequest extends SetDynamicRequest {
	private String account;
	private String password;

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
}
