/*
 * Sends a router command by one of two routes chosen by a flag. Locally it issues a bodiless GET
 * on the router path. Remotely it posts a RequestMessage holding the token and method as JSON to
 * the remote-control path. Either way the reply is read as a NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class Restart implements FmsHttpCommand<NoBodyResponse> {
	
	private RequestMessage data;
	private boolean is_remote;
	
	public void SetRequestData(boolean isRemote, String access_token,String method) {
		data = new RequestMessage();
		data.setAccess_token(access_token);
		data.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// The local GET sends nothing from data, so the token and method only matter when
		// is_remote is true.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/router")
					.ContentJson()
					.get(),
					NoBodyResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(data),
					NoBodyResponse.class);
	}

}
