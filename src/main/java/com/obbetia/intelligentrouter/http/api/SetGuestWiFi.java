/*
 * Configures guest wireless access. SetRequestData fills a SetGuestWiFiRequest with an enable
 * flag, encryption type, password, on-duration, token and method, and it records the route.
 * execute sends that object as JSON by PUT to the file path locally or by POST to the
 * remote-control path, reading an InternetSetResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.http.message.SetGuestWiFiRequest;

public class SetGuestWiFi implements FmsHttpCommand<InternetSetResponse> {
	
	private SetGuestWiFiRequest requestData;
	private boolean is_remote;
	
	/**
	 * The enable flag and the on-duration are Strings, so any value the caller passes is forwarded
	 * unchecked. The route flag follows the four settings and precedes the token.
	 */
	public void SetRequestData(String enable_wifi,String crypt_type, String password, String on_duration, boolean isRemote,String access_token,String method) {
		requestData = new SetGuestWiFiRequest();
		requestData.setPassword(password);
		requestData.setEnable_wifi(enable_wifi);
		requestData.setCrypt_type(crypt_type);
		requestData.setOn_duration(on_duration);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// Both branches send the same requestData; a skipped SetRequestData leaves it null on
		// either route.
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
