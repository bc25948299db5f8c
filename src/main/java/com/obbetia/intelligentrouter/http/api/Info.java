/*
 * Queries the quota endpoint and decodes InfoResponse. The remote flag and the token-and-method
 * message stored by SetRequestData steer execute: false gives a bodiless JSON GET on the quota
 * path, and true posts the message to the remote-control path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.InfoResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class Info implements FmsHttpCommand<InfoResponse> {
    private RequestMessage data;
    private boolean is_remote;

    public void SetRequestData(boolean is_remote,String access_token, String method){
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public InfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        if (!is_remote) {
            // Nothing stored by SetRequestData is sent on this branch; only the flag it sets
            // matters here.
            return target.ReadResponseContent(target.path("/fcloud/1.0/quota")
                            .ContentJson()
                            .get(),
                    InfoResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(data),
                    InfoResponse.class);
        }

    }
}
