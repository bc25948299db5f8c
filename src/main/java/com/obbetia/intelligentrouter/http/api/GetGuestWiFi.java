/*
 * Reads guest Wi-Fi settings into a GetGuestWiFiResponse, on the near or the remote route.
 * SetRequestData must run first to set the token, the method and the route flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetGuestWiFiResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class GetGuestWiFi implements
        FmsHttpCommand<GetGuestWiFiResponse> {

    private RequestMessage requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * Each call replaces both the request and the route flag.
     */
    public void SetRequestData(boolean isRemote, String access_token, String method) {
        requestData = new RequestMessage();
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);

        is_remote = isRemote;
    }

    @Override
    public GetGuestWiFiResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // The near route PUTs the token-and-method body to the file endpoint. The remote route
        // POSTs it to the remote-control endpoint.
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/file")
                        .ContentJson()
                        .putJson(requestData),
                GetGuestWiFiResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                GetGuestWiFiResponse.class);
    }

}
