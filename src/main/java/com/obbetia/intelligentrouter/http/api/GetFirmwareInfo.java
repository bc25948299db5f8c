/*
 * Fetches firmware information and parses the reply into a GetFirmwareInfoResponse. SetRequestData
 * builds a GetFirmwareRequestMessage with the token, the method and a phone language from
 * DataCache, and sets the route flag. execute then POSTs the same body either to the router path
 * or to the remote-control endpoint.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetFirmwareInfoResponse;
import com.obbetia.intelligentrouter.http.message.GetFirmwareRequestMessage;

public class GetFirmwareInfo implements
        FmsHttpCommand<GetFirmwareInfoResponse> {

    private boolean is_remote;// true为远程，false为近程

    private GetFirmwareRequestMessage data;

    public void SetRequestData(boolean isRemote, String access_token, String method) {
        data = new GetFirmwareRequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        is_remote = isRemote;
        // The language is fixed at build time: "EN" when DataCache reports English, otherwise
        // "CN". Rebuild the command to pick up a later change.
        if (DataCache.getInstance().isEnglish()){
            data.setPhone_language("EN");
        }else {
            data.setPhone_language("CN");
        }
    }

    @Override
    public GetFirmwareInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both branches POST data, so the language tag is sent on either route.
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/router")
                        .ContentJson()
                        .postJson(data),
                GetFirmwareInfoResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(data),
                GetFirmwareInfoResponse.class);
    }

}
