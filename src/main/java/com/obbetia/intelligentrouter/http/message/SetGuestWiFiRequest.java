/*
 * Holds guest Wi-Fi settings for a request as four strings: an enable flag, a crypt type, a
 * password and an on duration, each kept exactly as set.
 */
package com.obbetia.intelligentrouter.http.message;

public class SetGuestWiFiRequest extends RequestMessage {

	private String enable_wifi;
	private String crypt_type;
	private String password;
	/**
	 * on_duration is text, so its unit and format are fixed by whoever fills it, not by this
	 * class.
	 */
	private String on_duration;
	public String getEnable_wifi() {
		return enable_wifi;
	}
	public void setEnable_wifi(String enable_wifi) {
		this.enable_wifi = enable_wifi;
	}
	public String getCrypt_type() {
		return crypt_type;
	}
	public void setCrypt_type(String crypt_type) {
		this.crypt_type = crypt_type;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOn_duration() {
		return on_duration;
	}
	public void setOn_duration(String on_duration) {
		this.on_duration = on_duration;
	}
}
