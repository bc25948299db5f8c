/*
 * Fetches basic router information by a route chosen by a flag. Locally this is a bodiless GET on
 * the router path. Remotely a RequestMessage with the token and method is posted as JSON to the
 * remote-control path. Both replies are parsed into a RouterBaseInfoResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RequestMessage;
import com.obbetia.intelligentrouter.http.message.RouterBaseInfoResponse;

public class RouterBaseInfo implements FmsHttpCommand<RouterBaseInfoResponse> {
	
	private RequestMessage data;
	private boolean is_remote;
	
	public void SetRequestData(boolean isRemote, String access_token,String method) {
		data = new RequestMessage();
		data.setAccess_token(access_token);
		data.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public RouterBaseInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// Only the remote branch transmits data; the local GET depends on the path alone, so the
		// token given to SetRequestData is unused there.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/router")
					.ContentJson()
					.get(),
					RouterBaseInfoResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(data),
					RouterBaseInfoResponse.class);
	}

}
