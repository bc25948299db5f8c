/*
 * Sends a batch of move or copy operations. SetRequestData places a list of MoveORCopyParam
 * entries, plus the token and method, in a MoveORCopyRequest and stores the remote flag. execute
 * posts it as JSON to the file path or to the remote-control path and decodes
 * MoveORCopyORDeleteResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.entity.MoveORCopyParam;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;
import com.obbetia.intelligentrouter.http.message.MoveORCopyRequest;

import java.util.List;

public class MoveORCopy implements FmsHttpCommand<MoveORCopyORDeleteResponse> {

    private MoveORCopyRequest requestData;
    private boolean is_remote;

    public  void SetRequestData(boolean is_remote,String access_token, String method, List<MoveORCopyParam> list){

        requestData = new MoveORCopyRequest();
        // The list is not checked here for null or emptiness.
        requestData.setList(list);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public MoveORCopyORDeleteResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both branches use POST, so the flag only changes which path is hit.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .postJson(requestData),
                    MoveORCopyORDeleteResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    MoveORCopyORDeleteResponse.class);
        }


    }
}
