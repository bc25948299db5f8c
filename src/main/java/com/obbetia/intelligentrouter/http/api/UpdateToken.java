/*
 * Sends a bodiless get to the router path and reads the reply as NoBodyResponse. The class holds
 * no state, so execute needs no setup call first.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class UpdateToken implements FmsHttpCommand<NoBodyResponse> {

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        return cloudReq.ReadResponseContent(cloudReq
                .path("/fcloud/1.0/router")
                .ContentJson().get(),
                NoBodyResponse.class);

    }
}
