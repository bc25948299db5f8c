/*
 * Requests an app logo by its logo_uid from the app-management endpoint and reads the reply as a
 * DownLoadAppLogoResponse. SetRequestData must run first to build the request. This command has no
 * route flag, so there is only one path.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.DownLoadAppLogoResponse;
import com.obbetia.intelligentrouter.http.message.DownloadAppLogoRequest;

public class DownLoadAppLogo implements
        FmsHttpCommand<DownLoadAppLogoResponse> {

    private DownloadAppLogoRequest requestData;

    /**
     * Each call replaces the previous request, so only the latest logo_uid is sent.
     */
    public void SetRequestData(String logo_uid){
        requestData = new DownloadAppLogoRequest();
        requestData.setLogo_uid(logo_uid);

    }

    @Override
    public DownLoadAppLogoResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        return target.ReadResponseContent(
                target.path("/appmgt/uclient/app_logo_download.do?logo_uid=")
                        .ContentJson()
                        .postJson(requestData),
                DownLoadAppLogoResponse.class);
    }
}
