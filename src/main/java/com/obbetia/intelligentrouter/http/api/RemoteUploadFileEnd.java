/*
 * Posts a remote-control request that carries a token, a method, a resource id and a server
 * address. SetRequestData builds the RemoteUploadFileEndRequest, and execute sends it as JSON to
 * the shared remote-control path and parses the reply as a RemoteUploadFileEndResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileEndRequest;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileEndResponse;

public class RemoteUploadFileEnd implements FmsHttpCommand<RemoteUploadFileEndResponse> {
	
	private RemoteUploadFileEndRequest data;
	
	public void SetRequestData(String access_token,String method, String resid,String serverIp) {
		data = new RemoteUploadFileEndRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setResid(resid);
		// The serverIp argument is stored under the request's ip field, which has a different name
		// from the parameter.
		data.setIp(serverIp);
	}

	@Override
	public RemoteUploadFileEndResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		String interfaceString = "/remotectrl/rctrl/user/client_rctrl_request.do";
		org.apache.http.HttpResponse response = target.path(interfaceString)
				.ContentJson()
				.postJson(data);
		return target.ReadResponseContent(response, RemoteUploadFileEndResponse.class);
	}

}
