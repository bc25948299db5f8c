/*
 * Asks for the progress of one task by id. SetRequestData puts the task id, token and method into
 * a RequestMessage and stores the remote flag. execute posts that message as JSON to the file
 * path, or to the remote-control path when the flag is true, and decodes
 * QueryTaskProgressResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.QueryTaskProgressResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class QueryTaskProgress implements FmsHttpCommand<QueryTaskProgressResponse>{
    private RequestMessage requestData;
    private boolean is_remote;

    public void SetRequestData(boolean is_remote,String access_token, String method, String task_id){
        requestData = new RequestMessage();
        // This reuses the RequestMessage type that other commands send with only the token and
        // method; here task_id is the extra field.
        requestData.setTask_id(task_id);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public QueryTaskProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .postJson(requestData),
                    QueryTaskProgressResponse.class);
        } else {

            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    QueryTaskProgressResponse.class);
        }


    }
}
