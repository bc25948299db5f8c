/*
 * Fetches account information and parses the reply as SkyAccountInfoResponse. The endpoint is
 * chosen by an admin flag set in SetRequestData.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.SkyAccountInfoResponse;

public class SkyAccount implements FmsHttpCommand<SkyAccountInfoResponse> {
    private boolean is_admin;

    /**
     * Only the admin flag is kept and no payload is built, so both branches of execute send a
     * bodiless get.
     */
    public void SetRequestData(boolean isAdmin, String access_token, String method){
        this.is_admin=isAdmin;
    }

    @Override
    public SkyAccountInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // is_admin defaults to false, so without SetRequestData the request goes to the user list
        // path.
        if(is_admin) {
            return cloudReq.ReadResponseContent(cloudReq
                            .path("/fcloud/1.0/router").ContentJson().get(),
                    SkyAccountInfoResponse.class);
        }else {
            return cloudReq.ReadResponseContent(cloudReq
                            .path("/ucloud/https/encrypt/user/listuser/list.do")
                            .ContentJson().get(),
                    SkyAccountInfoResponse.class);
        }
    }
}
