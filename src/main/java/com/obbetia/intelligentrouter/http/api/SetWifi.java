/*
 * Builds one Wi-Fi settings payload holding the 2.4 GHz and 5 GHz names, passwords and enable
 * flags. It sends that payload through the cloud request given to execute and reads the reply as
 * NoBodyResponse. SetRequestData must run before execute, because it creates the payload and sets
 * the route flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.SetWifiRequest;

//基本设置---设置Wi-Fi
public class SetWifi implements FmsHttpCommand<NoBodyResponse> {
    private SetWifiRequest requestData;
    private boolean is_remote;

    /**
     * Each call builds a fresh payload, so nothing from an earlier call survives. The enable flags
     * stay strings, exactly as passed.
     */
    public void SetRequestData(String name24g, String password24g,String enable_wifi_24, String name5g, String password5g,String enable_wifi_5, boolean isRemote, String access_token, String method){
        requestData=new SetWifiRequest();
        requestData.setName24g(name24g);
        requestData.setPassword24g(password24g);
        requestData.setEnable_wifi_24(enable_wifi_24);
        requestData.setName5g(name5g);
        requestData.setPassword5g(password5g);
        requestData.setEnable_wifi_5(enable_wifi_5);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // is_remote defaults to false. Local mode sends the payload with putJson to the file path,
        // and remote mode posts the same payload to the remote-control endpoint.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/file").ContentJson().putJson(requestData),
                    NoBodyResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson().postJson(requestData),
                    NoBodyResponse.class);

        }
    }
}
