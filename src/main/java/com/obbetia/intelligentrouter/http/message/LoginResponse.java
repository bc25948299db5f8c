/*
 * Holds the values a login reply returns, all as strings: token, ttl, router MAC, online state,
 * secret key, portrait id and router name. Getters and setters only, with no checks.
 */
package com.obbetia.intelligentrouter.http.message;

public class LoginResponse extends ResponseMessage {

	private String access_token;
	/**
	 * The ttl stays a string, so callers must convert it before doing any time arithmetic.
	 */
	private String ttl;
	private String router_mac;
	/**
	 * Spelled route_online, unlike the router_ prefix of its neighbours; the accessors keep that
	 * spelling.
	 */
	private String route_online;
	/**
	 * Held as a plain String and handed out unchanged by getSecret_key.
	 */
	private String secret_key;
	private String portrait_id;
	private String router_name;
	
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getTtl() {
		return ttl;
	}
	public void setTtl(String ttl) {
		this.ttl = ttl;
	}
	
	public String getRouter_mac() {
		return router_mac;
	}
	public void setRouter_mac(String router_mac) {
		this.router_mac = router_mac;
	}
	public String getRoute_online() {
		return route_online;
	}
	public void setRoute_online(String route_online) {
		this.route_online = route_online;
	}
	public String getSecret_key() {
		return secret_key;
	}
	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}
	public String getPortrait_id() {
		return portrait_id;
	}
	public void setPortrait_id(String portrait_id) {
		this.portrait_id = portrait_id;
	}
	public String getRouter_name() {
		return router_name;
	}
	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}
		
}
