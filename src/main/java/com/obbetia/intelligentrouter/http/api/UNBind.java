/*
 * Unbinds an account from the router by posting a JSON payload that holds only the account name,
 * and reads the reply as NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.UNBindRequest;

public class UNBind implements FmsHttpCommand<NoBodyResponse> {
    private UNBindRequest requestData;
    private boolean is_remote;

    /**
     * No token or method is stored here. The flag only chooses between the local user path and the
     * cloud unbind path.
     */
    public void SetRequestData(String account,boolean isRemote){
        requestData=new UNBindRequest();
        requestData.setAccount(account);
        is_remote=isRemote;

    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // Both branches post the same payload.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/user").ContentJson().postJson(requestData),
                    NoBodyResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq.path("/ucloud/https/encrypt/user/bind/unbind.do")
                            .ContentJson().postJson(requestData),
                    NoBodyResponse.class);

        }
    }
}
