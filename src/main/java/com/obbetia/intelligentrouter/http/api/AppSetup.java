/*
 * Sends a package path (pkgpath) to the router for app setup and reads the reply as
 * NoBodyResponse. SetRequestData must be called before execute so the body and remote flag exist.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppSetupRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class AppSetup implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private AppSetupRequest requestData;

    /**
     * Builds a new body from pkgpath, access_token and method, replacing any earlier one.
     */
    public void SetRequestData(String pkgpath, boolean isRemote, String access_token, String method) {
        requestData = new AppSetupRequest();
        requestData.setPkgpath(pkgpath);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both modes POST the same body; only the path changes between router endpoint and relay.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
