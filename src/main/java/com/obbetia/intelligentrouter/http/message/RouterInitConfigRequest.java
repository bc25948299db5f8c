/*
 * Gathers the settings for a router's first configuration in one request: an account with
 * i_password, a network section (network_type, ip_address, subnet_mask, default_gateway, dns),
 * a_password, a router name and name/password pairs for the 24g and 5g radios. Each field is a
 * string that its setter stores and its getter returns unchanged. Fields are null until set, and
 * nothing checks their format or which of them a given network_type needs.
 */
package com.obbetia.intelligentrouter.http.message;

public class RouterInitConfigRequest extends RequestMessage {

	private String account;
	private String i_password;
	/**
	 * network_type is not checked against the four address fields that follow; any mix of set and
	 * null values is accepted.
	 */
	private String network_type;
	private String ip_address;
	private String subnet_mask;
	private String default_gateway;
	private String dns;
	private String a_password;
	private String router_name;
	/**
	 * The four Wi-Fi fields use the same names and accessors as in SetWifiRequest, so values can
	 * be copied between the two classes field by field.
	 */
	private String name24g;
	private String password24g;
	private String name5g;
	private String password5g;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getI_password() {
		return i_password;
	}

	public void setI_password(String i_password) {
		this.i_password = i_password;
	}

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public String getSubnet_mask() {
		return subnet_mask;
	}

	public void setSubnet_mask(String subnet_mask) {
		this.subnet_mask = subnet_mask;
	}

	public String getDefault_gateway() {
		return default_gateway;
	}

	public void setDefault_gateway(String default_gateway) {
		this.default_gateway = default_gateway;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public String getA_password() {
		return a_password;
	}

	public void setA_password(String a_password) {
		this.a_password = a_password;
	}

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}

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

}
