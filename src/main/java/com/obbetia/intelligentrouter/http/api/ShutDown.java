/*
 * Sends a router shutdown command and reads the reply as NoBodyResponse. SetRequestData stores the
 * token, method and route flag, and execute picks the local or remote endpoint from that flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

//基本设置---关闭路由器
public class ShutDown implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage data;
    private boolean is_remote;

    public void SetRequestData(boolean isRemote, String access_token, String method){
        data=new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // The local branch issues a bodiless get on the router path. The stored token and method
        // therefore reach the server only in remote mode, where they are posted as JSON.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/router").ContentJson().get(),
                    NoBodyResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson().postJson(data),
                    NoBodyResponse.class);

        }
    }
}
