/*
 * Reads the status of connected devices and parses the reply as TerminalStatusResponse.
 * SetRequestData stores the token, method and route flag and must run before a remote call.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.RequestMessage;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;

public class TerminalStatus implements FmsHttpCommand<TerminalStatusResponse> {
    private RequestMessage data;
    private boolean is_remote;

    public void SetRequestData(boolean isRemote, String access_token, String method){
        data=new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public TerminalStatusResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // Local mode issues a bodiless get on the router path. Remote mode posts the stored token
        // and method as JSON to the remote-control endpoint, the only place that payload is sent.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq
                            .path("/fcloud/1.0/router").ContentJson().get(),
                    TerminalStatusResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq
                            .path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data),
                    TerminalStatusResponse.class);

        }
    }
}
