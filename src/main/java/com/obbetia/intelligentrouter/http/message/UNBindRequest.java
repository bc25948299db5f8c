/*
 * Holds one account string and does not extend RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class UNBindRequest {
	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String Account) {
		this.account = Account;
	}
}
