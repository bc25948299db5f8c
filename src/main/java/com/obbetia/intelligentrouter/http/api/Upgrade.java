/*
 * Asks the router to upgrade to a given version and reads the reply as NoBodyResponse.
 * SetRequestData builds a payload with the version string, token and method, and sets the route
 * flag. execute sends it with putJson to the router path locally, or posts it to the
 * remote-control endpoint in remote mode.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.UpgradeRequest;

//基本设置---路由器升级
public class Upgrade implements FmsHttpCommand<NoBodyResponse> {
    private UpgradeRequest requestData;
    private boolean is_remote;

    /**
     * The version is passed through as a string without checks, and each call replaces the earlier
     * payload.
     */
    public void SetRequestData(String new_version, boolean isRemote, String access_token, String method){
        requestData=new UpgradeRequest();
        requestData.setNew_version(new_version);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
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
