/*
 * Applies an app control setting, meaning a control value plus upload and download limits for one
 * app_id, and returns an AppControlResponse. SetRequestData stores the body and remote flag that
 * execute later reads.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppControlRequest;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;

public class AppControl implements FmsHttpCommand<AppControlResponse> {

    private AppControlRequest requestData;
    private boolean is_remote;

    /**
     * The limits and control value are passed on as strings unchanged. Each call builds a new
     * body, so the last call wins.
     */
    public void SetRequestData(String app_id, String limit_upload, String limit_download, String control, boolean isRemote, String access_token, String method) {
        requestData = new AppControlRequest();
        requestData.setApp_id(app_id);
        requestData.setControl(control);
        requestData.setLimit_download(limit_download);
        requestData.setLimit_upload(limit_upload);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public AppControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode uses PUT on the router endpoint. Remote mode POSTs the same body to the relay
        // path.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .putJson(requestData), AppControlResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), AppControlResponse.class);
        }
    }
}
