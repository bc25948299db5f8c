/*
 * Holds the fields of a network-information reply as plain strings, on top of whatever
 * ResponseMessage adds. Each field has one getter and one setter, with no checks or conversion.
 * Values go in through the setters and are read back unchanged, so callers must parse flags and
 * addresses themselves.
 */
package com.obbetia.intelligentrouter.http.message;

public class GetNetworkInfoResponse extends ResponseMessage {
	
	/**
	 * Kept as a string, so the class puts no limit on which types it accepts.
	 */
	private String network_type;

	private String account;
	
	/**
	 * Held as an ordinary String and returned as is by getPassword.
	 */
	private String password;
	
	private String ip_address;
	
	private String subnet_mask;

	private String default_gateway;
	
	private String dns;
	
	private String dns_b;
	
	private String lan_gateway;
	
	private String defined_dns;
	
	private String defined_dns_b;
	
	/**
	 * Starts as "0", so getIs_defined_dns returns "0" rather than null if no value is ever set;
	 * is_defined_dns_dhcp has no such default and stays null until set.
	 */
	private String is_defined_dns = "0";

	/**
	 * These three fields repeat the defined_dns, defined_dns_b and is_defined_dns trio as a
	 * separate set, each left null unless a setter fills it.
	 */
	private String defined_dns_dhcp;
	
	private String defined_dns_b_dhcp;
	
	private String is_defined_dns_dhcp;
	
	
	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getDns_b() {
		return dns_b;
	}

	public void setDns_b(String dns_b) {
		this.dns_b = dns_b;
	}

	public String getLan_gateway() {
		return lan_gateway;
	}

	public void setLan_gateway(String lan_gateway) {
		this.lan_gateway = lan_gateway;
	}

	public String getDefined_dns() {
		return defined_dns;
	}

	public void setDefined_dns(String defined_dns) {
		this.defined_dns = defined_dns;
	}

	public String getDefined_dns_b() {
		return defined_dns_b;
	}

	public void setDefined_dns_b(String defined_dns_b) {
		this.defined_dns_b = defined_dns_b;
	}

	public String getIs_defined_dns() {
		return is_defined_dns;
	}

	public void setIs_defined_dns(String is_defined_dns) {
		this.is_defined_dns = is_defined_dns;
	}

	public String getDefined_dns_dhcp() {
		return defined_dns_dhcp;
	}

	public void setDefined_dns_dhcp(String defined_dns_dhcp) {
		this.defined_dns_dhcp = defined_dns_dhcp;
	}

	public String getDefined_dns_b_dhcp() {
		return defined_dns_b_dhcp;
	}

	public void setDefined_dns_b_dhcp(String defined_dns_b_dhcp) {
		this.defined_dns_b_dhcp = defined_dns_b_dhcp;
	}

	public String getIs_defined_dns_dhcp() {
		return is_defined_dns_dhcp;
	}

	public void setIs_defined_dns_dhcp(String is_defined_dns_dhcp) {
		this.is_defined_dns_dhcp = is_defined_dns_dhcp;
	}

	
	

}
