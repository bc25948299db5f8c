/*
 * Sends an admin password change to the router, either directly or through the remote-control
 * relay, with old and new passwords in one JSON body. execute relies on SetRequestData having
 * built that body first.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AdminPasswordChangeRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class AdminPasswordChange implements FmsHttpCommand<NoBodyResponse> {
    private AdminPasswordChangeRequest requestData;
    private boolean is_remote;

    /**
     * Replaces the stored body and remote flag. The access token and method travel inside the
     * body.
     */
    public void SetRequestData(String oldPassword, String newPassword, boolean isRemote, String access_token, String method)
    {
        requestData = new AdminPasswordChangeRequest();
        requestData.setOld_password(oldPassword);
        requestData.setNew_password(newPassword);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both branches POST the same body; only the path differs, so the reply is read as
        // NoBodyResponse either way.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/user").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
