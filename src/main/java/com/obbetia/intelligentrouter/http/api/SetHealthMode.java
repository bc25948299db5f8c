/*
 * Sends sleep, intensity and LED settings. SetRequestData fills a setHealthModeRequest with those
 * three String values plus the token and method, and it records the route. execute sends that
 * object as JSON by PUT to the file path locally or by POST to the remote-control path, reading a
 * NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.setHealthModeRequest;

public class SetHealthMode implements FmsHttpCommand<NoBodyResponse> {
	
	private setHealthModeRequest requestData;
	private boolean is_remote;
	
	/**
	 * All three settings are Strings, including the on/off flags, so their format is left to the
	 * caller.
	 */
	public void SetRequestData(String enable_sleep, String intensity, String enable_led, 
			boolean isRemote, String access_token, String method) {
		requestData = new setHealthModeRequest();
		requestData.setEnable_sleep(enable_sleep);
		requestData.setIntensity(intensity);
		requestData.setEnable_led(enable_led);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		is_remote = isRemote;
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
		// The body is identical on both routes; the flag only switches the verb between PUT and
		// POST and the target path.
		if(!is_remote)
			return target.ReadResponseContent(target.path("/fcloud/1.0/file")
					.ContentJson()
					.putJson(requestData),
					NoBodyResponse.class);
		else
			return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(requestData),
					NoBodyResponse.class);
	}

}
