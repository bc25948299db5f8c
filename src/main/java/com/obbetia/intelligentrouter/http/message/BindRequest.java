/*
 * Holds the account, admin_password and router_id strings for a bind request. It stands alone
 * rather than extending RequestMessage, and each field is null until its setter runs.
 */
package com.obbetia.intelligentrouter.http.message;

public class BindRequest {

	private String account;
	private String admin_password;
	private String router_id;

	public String getAccount() {
		return account;
	}

	public void setAccount(String Account) {
		this.account = Account;
	}

	public String getAdmin_password() {
		return admin_password;
	}

	public void setAdmin_password(String admin_password) {
		this.admin_password = admin_password;
	}

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}

}
