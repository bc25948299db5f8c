/*
 * GETs the router endpoint with no body and parses the JSON reply into a DiscoveryResponse; unlike
 * most commands here, it needs no SetRequestData call before execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.DiscoveryResponse;

public class Discovery implements FmsHttpCommand<DiscoveryResponse> {

    @Override
    public DiscoveryResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(
                target.path("/fcloud/1.0/router")
                        .ContentJson()
                        .get(),
                DiscoveryResponse.class);
    }
}
