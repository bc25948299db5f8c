/*
 * Binds an account to a router by sending the account, admin password and router id to the user
 * endpoint. There is no remote branch: execute always POSTs to that one path. The body carries no
 * access token or method.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.BindRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class Bind implements FmsHttpCommand<NoBodyResponse> {

    private BindRequest requestData;

    /**
     * Must run before execute, which posts whatever body this call stored.
     */
    public void SetRequestData(String account, String admin_password, String router_id) {
        requestData = new BindRequest();
        requestData.setAccount(account);
        requestData.setAdmin_password(admin_password);
        requestData.setRouter_id(router_id);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(target.path("/fcloud/1.0/user").ContentJson()
                .postJson(requestData), NoBodyResponse.class);
    }
}
