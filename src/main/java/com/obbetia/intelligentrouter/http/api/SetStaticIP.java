/*
 * Sends static-address WAN settings: gateway, two DNS servers, IP address and subnet mask.
 * SetRequestData copies them with the token and method into a SetStaticIPRequest and records the
 * route. execute sends that object as JSON by PUT to the file path locally or by POST to the
 * remote-control path, reading an InternetSetResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.http.message.SetStaticIPRequest;

public class SetStaticIP implements FmsHttpCommand<InternetSetResponse> {
	
	private SetStaticIPRequest requestData;
	private boolean is_remote;
	
	/**
	 * The five address values are all Strings, so swapping ip_address and default_gateway, or
	 * subnet_mask and dns, still compiles. Nothing here checks that they are well-formed
	 * addresses.
	 */
	public void SetRequestData(String default_gateway, String dns, String dns_b,String ip_address,
			String subnet_mask, boolean isRemote,String access_token,String method) {
		requestData = new SetStaticIPRequest();
		requestData.setDefault_gateway(default_gateway);
		requestData.setDns(dns);
		requestData.setIp_address(ip_address);
		requestData.setSubnet_mask(subnet_mask);
		requestData.setDns_b(dns_b);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// With is_remote at its default of false, the local PUT runs; the remote branch needs
		// SetRequestData to have set the flag true.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/file")
					.ContentJson()
					.putJson(requestData),
					InternetSetResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(requestData),
					InternetSetResponse.class);
	}

}
