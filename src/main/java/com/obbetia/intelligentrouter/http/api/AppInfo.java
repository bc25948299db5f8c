/*
 * Requests app information from the router, tagged with the phone language, and returns an
 * AppInfoResponse. SetRequestData builds the body that execute posts.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppInfoRequestMessage;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;

public class AppInfo implements FmsHttpCommand<AppInfoResponse>
{
    private boolean is_remote;
    private AppInfoRequestMessage data;

    public void SetRequestData(boolean isRemote, String access_token, String method)
    {
        data = new AppInfoRequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        is_remote = isRemote;

        // The language is read from DataCache when SetRequestData runs, not when execute runs. Any
        // setting that is not English is sent as "CN".
        if(DataCache.getInstance().isEnglish())
            data.setPhone_language("EN");
        else
            data.setPhone_language("CN");
    }

    @Override
    public AppInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Both modes POST the same body; remote mode goes through the relay path instead of the
        // router endpoint.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(data), AppInfoResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(data), AppInfoResponse.class);
        }
    }
}
