/*
 * Holds a static address setup on top of the RequestMessage fields: an IP address, a subnet mask,
 * a default gateway and two DNS entries, dns and dns_b.
 */
package com.obbetia.intelligentrouter.http.message;

public class SetStaticIPRequest extends RequestMessage {
	private String default_gateway;
	private String dns;
	/**
	 * All five address fields stay strings; nothing here checks their format or that the gateway
	 * lies in the subnet.
	 */
	private String dns_b;
	private String ip_address;
	private String subnet_mask;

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
}
