/*
 * Describes a file download to the remote-control service. SetRequestData packs the token, method,
 * block size, path and resource id into one RemoteDownloadInfoRequest, and execute posts that
 * object as JSON and reads the reply as a RemoteRequestloadFileResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RemoteDownloadInfoRequest;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;

public class RemoteDownloadFileInfo implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteDownloadInfoRequest data;
	
	/**
	 * Every value is a String, block size included, so the caller formats numbers; nothing here
	 * validates or converts them.
	 */
	public void SetRequestData(String access_token,String method,String block_size,String path,String resid) {
		data = new RemoteDownloadInfoRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setBlock_size(block_size);
		data.setResid(resid);
		data.setPath(path);
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// Several commands in this package post to this same path; only the body differs between
		// them, including its method field.
		String interfaceString = "/remotectrl/rctrl/user/client_rctrl_request.do";
		org.apache.http.HttpResponse response = target.path(interfaceString)
				.ContentJson()
				.postJson(data);
		return target.ReadResponseContent(response, RemoteRequestloadFileResponse.class);
	}

}
