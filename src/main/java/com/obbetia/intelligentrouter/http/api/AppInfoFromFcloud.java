/*
 * Fetches app information for a platform, platform version and platform language, plus the phone
 * language, and returns an AppInfoResponse. The body carries no access_token or method. Remote
 * mode posts to an app-management path rather than the remote-control relay path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppInfoCloudRequestMessage;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;

public class AppInfoFromFcloud implements FmsHttpCommand<AppInfoResponse>{

    private AppInfoCloudRequestMessage data;
    private boolean isRemote;
    public void SetRequestData(String platform_version, String platform_language, String platform, boolean isRemote)
    {
        // Each call starts a fresh body. The phone language is fixed at this moment from
        // DataCache: English gives EN and anything else CN.
        data = new AppInfoCloudRequestMessage();
        data.setPlatform_version(platform_version);
        data.setPlatform_language(platform_language);
        data.setPlatform(platform);
        //根据手机语言设置
        if(DataCache.getInstance().isEnglish())
            data.setPhone_language("EN");
        else
            data.setPhone_language("CN");

        // The flag is stored with the body, so execute must come after this call.
        this.isRemote = isRemote;
    }

    @Override
    public AppInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode POSTs to the router endpoint.
        if (!isRemote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(data), AppInfoResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/appmgt/uclient/app_list.do").ContentJson()
                    .postJson(data), AppInfoResponse.class);
        }

    }
}
