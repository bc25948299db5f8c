/*
 * Sends dial-up credentials and DNS settings. SetRequestData fills a SetDialRequest with the
 * account, password, two DNS values, the custom-DNS flag, the token and the method, and it records
 * the route. execute sends that object as JSON by PUT locally or by POST remotely, and parses an
 * InternetSetResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.http.message.SetDialRequest;

public class SetDial implements FmsHttpCommand<InternetSetResponse> {
	
	private SetDialRequest requestData;
	private boolean is_remote;
	
	/**
	 * Every argument before isRemote is a String, so swapping dns and dns_b, or account and
	 * password, still compiles. is_defined_dns comes first here although it is set after the DNS
	 * values.
	 */
	public void SetRequestData(String is_defined_dns, String account, String password, String dns, String dns_b,
			boolean isRemote,String access_token,String method) {
		requestData = new SetDialRequest();
		requestData.setAccount(account);
		requestData.setPassword(password);
		requestData.setDns(dns);
		requestData.setDns_b(dns_b);
		requestData.setIs_defined_dns(is_defined_dns);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// The local branch uses PUT on the file path, while the remote branch uses POST on the
		// remote-control path; the body is the same.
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
