/*
 * Describes a file upload to the remote-control service. SetRequestData copies eight String values
 * into one RemoteUploadFileInfoRequest, and execute posts it as JSON to the shared remote-control
 * path and reads the reply as a RemoteRequestloadFileResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileInfoRequest;

public class RemoteUploadFileInfo implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteUploadFileInfoRequest data;
	
	/**
	 * All eight parameters are Strings, sizes and flags included, so swapping two arguments still
	 * compiles; callers must follow this exact order.
	 */
	public void SetRequestData(String access_token, String method, String block_size,String file_size,
			String is_thumb,String ondup,String path,String resid) {
		data = new RemoteUploadFileInfoRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setBlock_size(block_size);
		data.setFile_size(file_size);
		data.setIs_thumb(is_thumb);
		data.setOndup(ondup);
		data.setPath(path);
		data.setResid(resid);
		
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// The path matches that of the download and upload-end commands; only the posted body
		// tells these requests apart.
		String interfaceString = "/remotectrl/rctrl/user/client_rctrl_request.do";
		org.apache.http.HttpResponse response = target.path(interfaceString)
				.ContentJson()
				.postJson(data);
		return target.ReadResponseContent(response, RemoteRequestloadFileResponse.class);
	}

}
