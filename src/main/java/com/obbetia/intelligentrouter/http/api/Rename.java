/*
 * Renames a path either directly or through the remote-control relay. SetRequestData fills a
 * RenameRequest with the old path, the new path, a token and a method, and records the route.
 * execute posts the same object as JSON on either route and reads a NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RenameRequest;

public class Rename implements FmsHttpCommand<NoBodyResponse> {
	
	private RenameRequest requestData;
	/**
	 * Defaults to false, so execute without a prior SetRequestData takes the local branch with a
	 * null request.
	 */
	private boolean is_remote;
	
	public void SetRequestData(boolean isRemote,String access_token,String method, String old_path, String new_path) {
		requestData = new RenameRequest();
		requestData.setOld_path(old_path);
		requestData.setNew_path(new_path);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// Both branches send identical bodies; only the target path changes with the flag.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/file")
					.ContentJson()
					.postJson(requestData),
					NoBodyResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(requestData),
					NoBodyResponse.class);
	}

}
