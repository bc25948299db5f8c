/*
 * Cancels a task identified by task_id and reads the reply as NoBodyResponse. It uses the plain
 * RequestMessage body rather than a dedicated request type. SetRequestData must be called before
 * execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class CancelTask implements FmsHttpCommand<NoBodyResponse> {

    private RequestMessage requestData;
    private boolean is_remote;

    /**
     * task_id is the last parameter, after isRemote, access_token and method. Each call builds a
     * new body.
     */
    public void SetRequestData(boolean isRemote, String access_token, String method, String task_id)
    {
        requestData = new RequestMessage();
        requestData.setTask_id(task_id);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode POSTs to the file endpoint. Remote mode POSTs the same body to the relay
        // path.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/file").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
