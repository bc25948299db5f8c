/*
 * Sends a token-and-method command with no reply body, over either the near or the remote route.
 * SetRequestData sets both the body and the route flag before execute runs.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class FWDownloadCancel implements
        FmsHttpCommand<NoBodyResponse> {
    private RequestMessage requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * Each call replaces the request and the route flag together, so the two always come from the
     * same call.
     */
    public void SetRequestData(boolean isRemote, String access_token,
                               String method) {
        requestData = new RequestMessage();
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // The near branch sends a GET with no body to the router path. The remote branch POSTs
        // requestData to the remote-control endpoint.
        return !is_remote?target.ReadResponseContent(target.path("/fcloud/1.0/router")
                .ContentJson()
                .get(),
                NoBodyResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                NoBodyResponse.class);
    }

}
