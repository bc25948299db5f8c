/*
 * Sends a list of resource ids to a fixed file-system path and reads the reply as a
 * RemoteCheckFileProgressResponse. SetRequestData must run before execute, because execute posts
 * whatever request object the field holds at that moment.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RemoteCheckFileProgressRequest;
import com.obbetia.intelligentrouter.http.message.RemoteCheckFileProgressResponse;

import java.util.List;

public class RemoteCheckFileProgress implements FmsHttpCommand<RemoteCheckFileProgressResponse> {
	
	private RemoteCheckFileProgressRequest requestData;
	
	/**
	 * Each call builds a fresh request object, so a second call replaces the earlier list rather
	 * than adding to it.
	 */
	public void SetRequestData(List<String>list) {
		requestData = new RemoteCheckFileProgressRequest();
		requestData.setResid(list);
	}

	@Override
	public RemoteCheckFileProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		String interfaceString = "/filesys/res/checkcomplete.do";
		org.apache.http.HttpResponse response = target.path(interfaceString)
				.ContentJson()
				.postJson(requestData);
		return target.ReadResponseContent(response, RemoteCheckFileProgressResponse.class);
	}

}
