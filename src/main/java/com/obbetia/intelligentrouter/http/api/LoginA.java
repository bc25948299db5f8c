/*
 * Posts a LoginRequest holding only a device id to the user path and decodes LoginResponse. The
 * other LoginRequest fields are left as its constructor makes them, and SetRequestData must run
 * before execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.LoginRequest;
import com.obbetia.intelligentrouter.http.message.LoginResponse;

public class LoginA implements FmsHttpCommand<LoginResponse> {
    private LoginRequest requestData;

    public void SetRequestData(String deviceid) {
        requestData = new LoginRequest();
        requestData.setDeviceid(deviceid);
    }

    @Override
    public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // This uses the same path and verb as LoginP; the two differ only in which fields they
        // fill.
        return target.ReadResponseContent(target.path("/fcloud/1.0/user")
                        .ContentJson()
                        .postJson(requestData),
                LoginResponse.class);
    }
}
