/*
 * Registers an account. SetRequestData copies the code, account, password and device id into a
 * RegisterRequest, and execute posts it as JSON to the register path and reads NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RegisterRequest;

public class Register implements FmsHttpCommand<NoBodyResponse> {
    private RegisterRequest requestData;

    /**
     * The parameters run code first, then account and password, then device id, which differs from
     * the setter order below; swapping two string arguments still compiles.
     */
    public void SetRequestData(String code,String account,String password,String deviceid){
        requestData = new RegisterRequest();
        requestData.setAccount(account);
        requestData.setPassword(password);
        requestData.setDeviceid(deviceid);
        requestData.setCode(code);
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        return target.ReadResponseContent(target.path("/ucloud/https/encrypt/reg/register.do")
                        .ContentJson()
                        .postJson(requestData),
                NoBodyResponse.class);
    }
}
