/*
 * Pairs a resid string with an sq string, both stored as given by their setters.
 */
package com.obbetia.intelligentrouter.entity;

public class FileResourceInfo {

	private String resid;
	
	private String sq;

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getSq() {
		return sq;
	}

	public void setSq(String sq) {
		this.sq = sq;
	}
	
	
}
