/*
 * Holds an account name and a portrait id; the portrait id's accessors are named getPortraitId and
 * setPortraitId rather than after the field.
 */
package com.obbetia.intelligentrouter.entity;

public class SkyAccountInfo {

	private String account;
	
	private String portrait_id;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPortraitId() {
		return portrait_id;
	}

	public void setPortraitId(String portraitId) {
		portrait_id = portraitId;
	}
	
	
}
