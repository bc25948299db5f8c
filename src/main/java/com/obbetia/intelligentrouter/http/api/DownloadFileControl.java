/*
 * Sends an action for a list of resource ids through the remote-control endpoint and parses the
 * reply as a DownloadFileControlResponse. SetRequestData builds the body before execute is called.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.DownloadFileControlRequest;
import com.obbetia.intelligentrouter.http.message.DownloadFileControlResponse;

import java.util.List;

public class DownloadFileControl implements
        FmsHttpCommand<DownloadFileControlResponse> {
    private DownloadFileControlRequest requestData;
    /**
     * The resid list and the action string are handed to the request unchecked. An empty list is
     * sent as is.
     */
    public void SetRequestData(List<String> resid,  String action,String access_token, String method) {
        requestData = new DownloadFileControlRequest();
        requestData.setResid(resid);
        requestData.setAction(action);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
    }

    @Override
    public DownloadFileControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        // This command keeps no route flag, so it always takes the remote-control path, whatever
        // the connection type.
        return target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                DownloadFileControlResponse.class);
    }
}
