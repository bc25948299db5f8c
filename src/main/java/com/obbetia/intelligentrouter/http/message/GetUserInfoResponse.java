/*
 * Carries a nickname on top of the error code and message that ResponseMessage adds.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetUserInfoResponse extends ResponseMessage {
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
