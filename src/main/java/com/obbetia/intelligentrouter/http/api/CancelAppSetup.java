/*
 * Cancels the setup of one app, identified by app_id and version, and reads the reply as
 * NoBodyResponse. The body and remote flag come from SetRequestData, which must run before
 * execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.CancelAppSetupRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class CancelAppSetup implements FmsHttpCommand<NoBodyResponse>
{
    private boolean is_remote;
    private CancelAppSetupRequest requestData;

    /**
     * isRemote comes first here. appVersion is stored as the body's version field next to
     * access_token and method.
     */
    public void SetRequestData(boolean isRemote, String app_id, String appVersion, String access_token, String method)

    {
        requestData = new CancelAppSetupRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(appVersion);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both modes POST the same body; remote mode uses the relay path instead of the router
        // endpoint.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
