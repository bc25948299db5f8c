/*
 * Plain holder of four strings: platform, its version and language, and the phone language. Unlike
 * the request classes that extend RequestMessage, it stands alone, so it carries only these four
 * fields. Each field is null until its setter runs, and nothing here checks or normalises the
 * values.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 请求应用商店所有应用信息
 */
public class AppInfoCloudRequestMessage {

	private String platform;
	private String platform_version;
	private String platform_language;
	private String phone_language;
	
	public String getPlatform_version() {
		return platform_version;
	}
	public void setPlatform_version(String platform_version) {
		this.platform_version = platform_version;
	}
	public String getPlatform_language() {
		return platform_language;
	}
	public void setPlatform_language(String platform_language) {
		this.platform_language = platform_language;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getPhone_language() {
		return phone_language;
	}
	public void setPhone_language(String phone_language) {
		this.phone_language = phone_language;
	}
	
}
