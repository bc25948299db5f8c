/*
 * Sends a directory-creation request for a given path. SetRequestData fills a MkdirRequest with
 * the path, token and method and records the remote flag. execute posts that same request as JSON
 * either to the file path or to the remote-control path and reads NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.MkdirRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class Mkdir implements FmsHttpCommand<NoBodyResponse> {
    private MkdirRequest requestData;
    private boolean is_remote;

    public void SetRequestData(boolean is_remote,String access_token, String method, String path){
        requestData = new MkdirRequest();
        requestData.setPath(path);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            // Both branches use POST with the same body and only the path changes, unlike the
            // file-path commands that use PUT locally.
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .postJson(requestData),
                    NoBodyResponse.class);
        } else {

            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    NoBodyResponse.class);
        }

    }
}
