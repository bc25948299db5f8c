/*
 * Asks one fixed file-system path for a server address, picking the HTTP verb by a flag.
 * SetRequestData stores a resource id in a request object and records the flag. execute then sends
 * either a bodiless GET or a JSON POST of that object, and reads the reply as a
 * RemoteRequestloadFileResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;
import com.obbetia.intelligentrouter.http.message.RemoteUploadGetServerIpRequest;

public class RemoteGetServerIp implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteUploadGetServerIpRequest requestData;
	/**
	 * Stays false unless SetRequestData sets it, so by default execute takes the POST branch.
	 */
	private boolean isGetUploadIP;
	
	public void SetRequestData(String residString,boolean isGetUploadIP) {
		requestData = new RemoteUploadGetServerIpRequest();
		requestData.setResid(residString);
		this.isGetUploadIP = isGetUploadIP;
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		org.apache.http.HttpResponse response;
		// On the true branch the stored resource id is never sent, because the GET carries no
		// body.
		if(isGetUploadIP)
			response = target.path("/filesys/res/getServerIp.do")
				.ContentJson()
				.get();
		else
			response = target.path("/filesys/res/getServerIp.do")
				.ContentJson()
				.postJson(requestData);
		return target.ReadResponseContent(response, RemoteRequestloadFileResponse.class);
	}

}
