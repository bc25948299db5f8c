/*
 * Sends automatic-address WAN settings with optional DNS overrides. SetRequestData fills a
 * SetDynamicRequest with two DNS values, the custom-DNS flag, the token and the method, and it
 * records the route. execute sends that one object as JSON by PUT to the router path locally or by
 * POST remotely, returning an InternetSetResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.http.message.SetDynamicRequest;

public class SetDynamicIP implements FmsHttpCommand<InternetSetResponse> {
	
	private SetDynamicRequest data;
	private boolean is_remote;
	
	/**
	 * The custom-DNS flag is a String, not a boolean, and it comes first; callers format it
	 * themselves, since nothing here checks it.
	 */
	public void SetRequestData(String is_defined_dns, String dns, String dns_b,boolean isRemote,
			String access_token,String method) {
		data = new SetDynamicRequest();
		data.setDns(dns);
		data.setDns_b(dns_b);
		data.setIs_defined_dns(is_defined_dns);
		data.setAccess_token(access_token);
		data.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// Unlike the status and restart commands, the local route here carries a body, because PUT
		// sends data.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/router")
					.ContentJson()
					.putJson(data),
					InternetSetResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(data),
					InternetSetResponse.class);
	}

}
