/*
 * GETs the list of bound routers from the account endpoint with no body and parses it into a
 * GetListDeviceResponse; no setup call is needed before execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetListDeviceResponse;

public class GetListDevice implements
        FmsHttpCommand<GetListDeviceResponse> {

    @Override
    public GetListDeviceResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        // No token or method travels in a body here. Anything identifying the user has to come
        // from the client or the target itself.
        return target.ReadResponseContent(
                target.path("ucloud/https/encrypt/user/bind/router_list.do")
                        .ContentJson()
                        .get(),
                GetListDeviceResponse.class);

    }

}
