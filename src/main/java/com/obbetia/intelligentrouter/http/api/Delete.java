/*
 * Sends a delete request carrying a list of Path entries and reads the reply as a
 * MoveORCopyORDeleteResponse. SetRequestData fills the request and the route flag. execute then
 * POSTs the body either to the router's file endpoint or to the remote-control endpoint.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.entity.Path;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.DeleteRequest;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;

import java.util.List;

public class Delete implements
        FmsHttpCommand<MoveORCopyORDeleteResponse> {

    private DeleteRequest requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * The list goes to setList without any check, so an empty or null list reaches the request
     * unchanged. A later call replaces the whole request.
     */
    public void SetRequestData(boolean isRemote, String access_token,
                               String method, List<Path> list) {
        requestData = new DeleteRequest();
        requestData.setList(list);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);

        is_remote = isRemote;
    }

    @Override
    public MoveORCopyORDeleteResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both branches use POST with the same body; only the path depends on is_remote.
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/file")
                        .ContentJson()
                        .postJson(requestData),
                MoveORCopyORDeleteResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                MoveORCopyORDeleteResponse.class);
    }
}
