/*
 * Sends one request, built from an access token and a method string, and decodes the reply as
 * GetNetTypeDetectResponse. SetRequestData must run before execute, since execute reads the
 * message and the flag it stores. The flag picks between a JSON PUT to the local file path and a
 * JSON POST of the same message to the remote-control path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;
import com.obbetia.intelligentrouter.http.message.RequestMessage;

public class GetNetTypeDetect implements FmsHttpCommand<GetNetTypeDetectResponse> {

    private RequestMessage requestData;
    /**
     * Java leaves this false until SetRequestData sets it, so a command that was never set up
     * takes the local branch.
     */
    private boolean is_remote;

    public void SetRequestData(boolean is_remote,String access_token, String method)
    {
        requestData = new RequestMessage();
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public GetNetTypeDetectResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        if(!is_remote){
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .putJson(requestData),
                    GetNetTypeDetectResponse.class);
        }else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    GetNetTypeDetectResponse.class);
        }


    }
}
