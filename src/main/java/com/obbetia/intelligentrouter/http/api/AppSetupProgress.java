/*
 * Queries the setup progress of one app, identified by app_id and version, and returns an
 * AppSetupProgressResponse. SetRequestData has to run first to build the body and set the remote
 * flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppSetupProgressRequest;
import com.obbetia.intelligentrouter.http.message.AppSetupProgressResponse;

public class AppSetupProgress implements FmsHttpCommand<AppSetupProgressResponse> {

    private boolean is_remote;
    private AppSetupProgressRequest requestData;

    /**
     * isRemote is the first parameter here, so call sites must keep that order. The version
     * arrives as appVersion and is stored as version.
     */
    public void SetRequestData(boolean isRemote, String app_id, String appVersion, String access_token, String method) {
        requestData = new AppSetupProgressRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(appVersion);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public AppSetupProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode POSTs to the router endpoint. Remote mode POSTs the same body to the relay
        // path.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(requestData), AppSetupProgressResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), AppSetupProgressResponse.class);
        }
    }
}
