/*
 * Carries gender, birthday and nickname, all as strings with no format check. It does not extend
 * RequestMessage, so it has no access token or method field.
 */
package com.obbetia.intelligentrouter.http.message;

public class UpdateNickrNameRequest {
	private String gender;
	private String birthday;
	private String nickname;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
