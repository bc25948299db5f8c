/*
 * Holds one count as a string, so callers must parse it before any arithmetic.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryFeedbackNoFirstReadNumResponse extends ResponseMessage {
	
	private String noFirstReadNum;

	public String getNoFirstReadNum() {
		return noFirstReadNum;
	}

	public void setNoFirstReadNum(String noFirstReadNum) {
		this.noFirstReadNum = noFirstReadNum;
	}
	
	
	

}
