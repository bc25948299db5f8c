/*
 * Sends a HealthSleepItemRequest keyed by an id and expects a reply with no body. SetRequestData
 * must run first to fill the id, token and method and to choose the route. execute then sends the
 * request either locally or through the remote-control endpoint.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.HealthSleepItemRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class DeleteSleepItem implements
        FmsHttpCommand<NoBodyResponse> {

    private HealthSleepItemRequest requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * The id is stored as a String and passed through unchecked. Its format is left to the caller
     * and the server.
     */
    public void SetRequestData(String id, boolean isRemote,
                               String access_token, String method) {
        requestData = new HealthSleepItemRequest();
        requestData.setId(id);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);

        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        // The near route PUTs to the file endpoint, not the router endpoint. The remote route
        // POSTs the same body.
        return !is_remote? target.ReadResponseContent(
                target.path("/fcloud/1.0/file")
                        .ContentJson()
                        .putJson(requestData),
                NoBodyResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                NoBodyResponse.class);
    }
}
