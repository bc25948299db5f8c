/*
 * Sends a speed-check command over one of two routes and parses the JSON reply into a
 * CheckSpeedResponse. The caller first calls SetRequestData, which fills a CheckSpeedRequest and
 * picks the route. The HTTP client then calls execute with a request target. Both routes send the
 * same request body; only the path and the HTTP verb differ.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.CheckSpeedRequest;
import com.obbetia.intelligentrouter.http.message.CheckSpeedResponse;

public class CheckSpeed implements FmsHttpCommand<CheckSpeedResponse> {

    private CheckSpeedRequest requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * Must run before execute. Each call builds a fresh request object, so values from an earlier
     * call are dropped rather than merged.
     */
    public void SetRequestData(String start_new_check, boolean isRemote,
                               String access_token, String method) {
        requestData = new CheckSpeedRequest();
        requestData.setStart_new_check(start_new_check);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);

        is_remote = isRemote;
    }

    @Override
    public CheckSpeedResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // If is_remote was never set, it keeps Java's default of false, so this branch takes the
        // near route and PUTs the body to the router path.
        return !is_remote ?
                 target.ReadResponseContent(
                        target.path("/fcloud/1.0/router")
                                .ContentJson()
                                .putJson(requestData),
                        CheckSpeedResponse.class)
                :  target.ReadResponseContent(
                        target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                                .ContentJson()
                                .postJson(requestData),
                        CheckSpeedResponse.class);
    }
}
