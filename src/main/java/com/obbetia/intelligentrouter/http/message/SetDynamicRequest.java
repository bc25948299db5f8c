/*
 * Carries DNS settings for a request as three strings, dns, dns_b and is_defined_dns, each stored
 * and returned unchanged by its accessors.
 */
package com.obbetia.intelligentrouter.http.message;

public class SetDynamicRequest extends RequestMessage
{

	private String dns;
	private String dns_b;
	/**
	 * is_defined_dns is not checked against dns or dns_b here; any combination is accepted.
	 */
	private String is_defined_dns;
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
	public String getIs_defined_dns() {
		return is_defined_dns;
	}
	public void setIs_defined_dns(String is_defined_dns) {
		this.is_defined_dns = is_defined_dns;
	}
}
