/*
 * Wraps one access token; the accessor names drop the field's underscore.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetUserInfoRequest {
	
	private String access_token;

	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String accessToken) {
		access_token = accessToken;
	}

}
