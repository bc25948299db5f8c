/*
 * Fetches network info as GetNetworkInfoResponse through the request target handed to execute.
 * SetRequestData stores a token-and-method message plus a remote flag. The local branch issues a
 * bodiless JSON GET on the router path and ignores that message, while the remote branch posts it
 * to the remote-control path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetNetworkInfoResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class GetNetworkInfo implements FmsHttpCommand<GetNetworkInfoResponse> {
private boolean is_remote;
    private RequestMessage data;
    public void SetRequestData(boolean is_remote,String access_token, String method)
    {

        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public GetNetworkInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        // The local GET carries no body, so the token and method set earlier reach the server only
        // on the remote branch.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router")
                            .ContentJson()
                            .get(),
                    GetNetworkInfoResponse.class);
        } else{
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(data),
                    GetNetworkInfoResponse.class);
        }


    }
}
