/*
 * Sends an LED setting as a LedControlRequest that carries close_led together with the token and
 * method. SetRequestData builds that request and records the remote flag. execute then either PUTs
 * it as JSON to the router path or POSTs it to the remote-control path, decoding
 * LedControlResponse either way.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.LedControlRequest;
import com.obbetia.intelligentrouter.http.message.LedControlResponse;

public class LedControl implements FmsHttpCommand<LedControlResponse> {

    private LedControlRequest requestData;
    private boolean is_remote;

    /**
     * close_led is passed through as a string and is not checked here.
     */
    public void SetRequestData(String close_led,boolean is_remote,String access_token, String method) {
        requestData = new LedControlRequest();
        requestData.setClose_led(close_led);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public LedControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router")
                            .ContentJson()
                            .putJson(requestData),
                    LedControlResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    LedControlResponse.class);
        }
    }
}
