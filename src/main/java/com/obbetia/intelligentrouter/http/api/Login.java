/*
 * Logs in with account credentials and device details. SetRequestData copies eight strings into a
 * LoginRequest, and execute posts it as JSON to the login path and decodes LoginResponse. Every
 * argument is stored as given, with no validation or hashing in this class, so a null argument
 * stays null in the request.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.LoginRequest;
import com.obbetia.intelligentrouter.http.message.LoginResponse;

public class Login implements FmsHttpCommand<LoginResponse> {
    private LoginRequest requestData;

    /**
     * This constructor is empty; the request stays null until SetRequestData runs.
     */
    public Login() {
    }

    public void SetRequestData(String account, String password, String ttype, String ostype, String osversion, String t_company, String deviceid, String mac) {
        requestData = new LoginRequest();
        requestData.setAccount(account);
        requestData.setPassword(password);
        requestData.setTtype(ttype);
        requestData.setOstype(ostype);
        requestData.setOsversion(osversion);
        requestData.setT_company(t_company);
        requestData.setDeviceid(deviceid);
        requestData.setMac(mac);
    }

    @Override
    public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

            return target.ReadResponseContent(target.path("/ucloud/https/encrypt/login/login.do")
                            .ContentJson()
                            .postJson(requestData),
                    LoginResponse.class);
    }
}
