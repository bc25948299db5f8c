/*
 * Reads the health-mode setting into a GetHealthModeResponse. SetRequestData stores the token, the
 * method and the route flag, and execute chooses the path from that flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class GetHealthMode implements
        FmsHttpCommand<GetHealthModeResponse> {
    private boolean is_remote;// true为远程，false为近程

    private RequestMessage data;

    /**
     * Must run before execute, because the remote branch sends data and is_remote picks the
     * branch.
     */
    public void SetRequestData(boolean isRemote, String access_token, String method) {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public GetHealthModeResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // The near branch sends a bodyless GET to the router path, so data only reaches the server
        // on the remote route.
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/router")
                        .ContentJson()
                        .get(),
                GetHealthModeResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(data),
                GetHealthModeResponse.class);
    }

}
