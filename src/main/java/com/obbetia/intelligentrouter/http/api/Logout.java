/*
 * Logs out with a bodiless JSON GET whose path depends on one flag: true sends it to the user
 * path, false to the logout path. The flag defaults to false, so without SetRequestData the second
 * path is used. The reply is read as NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class Logout implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_Admin;

    public void SetRequestData(boolean is_Admin){
        this.is_Admin = is_Admin;
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        if(is_Admin){
            return target.ReadResponseContent(target.path("/fcloud/1.0/user")
                            .ContentJson()
                            .get(),
                    NoBodyResponse.class);

        }else{
            return target.ReadResponseContent(target.path("/ucloud/https/encrypt/login/logout.do")
                            .ContentJson()
                            .get(),
                    NoBodyResponse.class);
        }

    }
}
