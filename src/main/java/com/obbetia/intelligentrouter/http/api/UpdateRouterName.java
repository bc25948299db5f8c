/*
 * Renames the router and reads the reply as NoBodyResponse. SetRequestData builds a payload
 * holding the new name, token and method, and sets the route flag. execute sends it with putJson
 * to the router path locally, or posts it to the remote-control endpoint.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.UpdateRouterNameRequest;

//基本设置---修改路由器名称
public class UpdateRouterName implements FmsHttpCommand<NoBodyResponse> {
    private UpdateRouterNameRequest requestData;
    private boolean is_remote;

    public void SetRequestData(String router_name, boolean isRemote, String access_token, String method){
        requestData=new UpdateRouterNameRequest();
        requestData.setRouter_name(router_name);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // is_remote defaults to false, so unless SetRequestData set it, the local putJson route is
        // taken.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/router").ContentJson().putJson(requestData),
                    NoBodyResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson().postJson(requestData),
                    NoBodyResponse.class);

        }
    }
}
