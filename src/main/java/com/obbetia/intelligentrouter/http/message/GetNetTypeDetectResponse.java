package com.obbetia.intelligentrouter.http.message;

/**
 * netType: NETTYPE_DISCONNECT ("0", WAN not connected), NETTYPE_DHCP ("1"); any other value
 * means the line needs dialing.
 */
public class GetNetTypeDetectResponse extends ResponseMessage {
	public static final String NETTYPE_DISCONNECT = "0";
	public static final String NETTYPE_DHCP = "1";

	private String netType;

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}
}
