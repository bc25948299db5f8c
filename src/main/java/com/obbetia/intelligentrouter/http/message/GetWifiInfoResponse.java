/*
 * Holds the names, passwords and on/off flags for two radio bands of a Wi-Fi reply, on top of
 * whatever ResponseMessage adds. Each field is a plain string behind a getter and setter.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetWifiInfoResponse extends ResponseMessage {
	
	private String name24g;
	private String password24g;
	private String name5g;
	private String password5g;
	
	/**
	 * Both enable flags are strings with no default, so they read null until a setter fills them.
	 */
	private String enable_wifi_5;
	private String enable_wifi_24;

	
	public String getName24g() {
		return name24g;
	}



	public void setName24g(String name24g) {
		this.name24g = name24g;
	}



	public String getPassword24g() {
		return password24g;
	}



	public void setPassword24g(String password24g) {
		this.password24g = password24g;
	}



	public String getName5g() {
		return name5g;
	}



	public void setName5g(String name5g) {
		this.name5g = name5g;
	}



	public String getPassword5g() {
		return password5g;
	}



	public void setPassword5g(String password5g) {
		this.password5g = password5g;
	}



	public String getEnable_wifi_5() {
		return enable_wifi_5;
	}



	public void setEnable_wifi_5(String enable_wifi_5) {
		this.enable_wifi_5 = enable_wifi_5;
	}



	public String getEnable_wifi_24() {
		return enable_wifi_24;
	}



	public void setEnable_wifi_24(String enable_wifi_24) {
		this.enable_wifi_24 = enable_wifi_24;
	}



	/**
	 * A no-argument constructor that sets nothing, leaving every field null.
	 */
	public GetWifiInfoResponse() {
	}

}
