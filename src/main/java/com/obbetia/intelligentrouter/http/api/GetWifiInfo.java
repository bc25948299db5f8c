/*
 * Fetches Wi-Fi info and decodes it as GetWifiInfoResponse. SetRequestData must come first to set
 * the remote flag and a token-and-method message. When the flag is false, execute sends a bodiless
 * JSON GET to the router path; otherwise it posts the message to the remote-control path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class GetWifiInfo implements FmsHttpCommand<GetWifiInfoResponse> {
    private RequestMessage data;
    private boolean is_remote;

    public void SetRequestData(boolean is_remote,String access_token, String method)
    {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote = is_remote;

    }

    @Override
    public GetWifiInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            // This uses the same path and verb as the local network-info query; only the response
            // class the reply is read into differs.
            return target.ReadResponseContent(target.path("/fcloud/1.0/router")
                            .ContentJson()
                            .get(),
                    GetWifiInfoResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(data),
                    GetWifiInfoResponse.class);
        }
    }
}
