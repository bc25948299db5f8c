/*
 * Sends a full router setup: name, account, WAN addressing, DNS, two wireless names and passwords,
 * and an admin password. SetRequestData copies every value into one RouterInitConfigRequest and
 * records the route. execute sends that same object as JSON on either route and reads a
 * NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RouterInitConfigRequest;

public class RouterInitConfig implements FmsHttpCommand<NoBodyResponse> {
	
	private RouterInitConfigRequest requestData;
	private boolean is_remote;
	
	/**
	 * Fifteen of the sixteen parameters are Strings, so two swapped arguments, for example
	 * subnet_mask and default_gateway, still compile and are sent under the wrong keys. The route
	 * flag sits between the config fields and the token, not at either end, so callers must follow
	 * this exact order.
	 */
	public void SetRequestData(String router_name, String account, String i_password,
			String network_type,String ip_address,String subnet_mask,String default_gateway, String dns,
			String name24g,String password24g,String name5g,String password5g,String a_password,boolean isRemote, String access_token,String method) {
		requestData = new RouterInitConfigRequest();
		requestData.setRouter_name(router_name);
		requestData.setAccount(account);
		requestData.setI_password(i_password);
		requestData.setNetwork_type(network_type);
		requestData.setIp_address(ip_address);
		requestData.setSubnet_mask(subnet_mask);
		requestData.setDefault_gateway(default_gateway);
		requestData.setDns(dns);
		requestData.setName24g(name24g);
		requestData.setPassword24g(password24g);
		requestData.setName5g(name5g);
		requestData.setPassword5g(password5g);
		requestData.setA_password(a_password);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// The local route sends the object with putJson on the router path, while the remote route
		// posts it with postJson. The body is the same in both cases; only the verb and the path
		// differ.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/router")
					.ContentJson()
					.putJson(requestData),
					NoBodyResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(requestData),
					NoBodyResponse.class);
	}

}
