/*
 * Posts a LoginRequest with mac, password and device id to the user path and decodes
 * LoginResponse. It targets the same endpoint as LoginA but also sends the mac and password, while
 * Login uses a separate path with the full set of account fields.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.LoginRequest;
import com.obbetia.intelligentrouter.http.message.LoginResponse;

public class LoginP implements FmsHttpCommand<LoginResponse> {
    private LoginRequest requestData;

    public void SetRequestData(String mac, String password, String deviceid) {
        requestData = new LoginRequest();
        requestData.setMac(mac);
        requestData.setPassword(password);
        requestData.setDeviceid(deviceid);
    }

    @Override
    public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(target.path("/fcloud/1.0/user")
                        .ContentJson()
                        .postJson(requestData),
                LoginResponse.class);
    }
}
