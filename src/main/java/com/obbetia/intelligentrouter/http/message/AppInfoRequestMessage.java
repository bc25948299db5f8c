/*
 * Request message that adds one phone_language string to RequestMessage; the field stays null
 * unless set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * app 信息 请求
 */
public class AppInfoRequestMessage extends RequestMessage {
	private String phone_language;

	public String getPhone_language() {
		return phone_language;
	}

	public void setPhone_language(String phone_language) {
		this.phone_language = phone_language;
	}

}
