/*
 * POSTs a verification code, a phone number and a new password to the account endpoint and expects
 * a reply with no body. There is no route flag, token or method.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.FindPasswordRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class FindPassword implements
        FmsHttpCommand<NoBodyResponse> {

    /**
     * Built by SetRequestData. It is still null if execute runs before that call.
     */
    private FindPasswordRequest requestData;



    /**
     * The parameter order is code, phone, password, which differs from the order of the setter
     * calls below. Since all three are Strings, swapping arguments would compile but send wrong
     * fields.
     */
    public void SetRequestData(String code,String phone,String password) {
        requestData=new FindPasswordRequest();
        requestData.setPhone(phone);
        requestData.setPassword(password);
        requestData.setCode(code);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(
                target.path("/ucloud/https/encrypt/pwd/find_password.do")
                        .ContentJson().postJson(requestData),
                NoBodyResponse.class);

    }
}
