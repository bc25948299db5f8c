/*
 * Reads user info with a bodiless JSON GET and decodes GetUserInfoResponse; it needs no setup
 * call, so execute can run on a fresh instance.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetUserInfoResponse;

public class GetUserInfo implements FmsHttpCommand<GetUserInfoResponse> {
    @Override
    public GetUserInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        return target.ReadResponseContent(target.path("/ucloud/https/encrypt/userinfo/getuserinfo.do")
                        .ContentJson()
                        .get(),
                GetUserInfoResponse.class);
    }
}
