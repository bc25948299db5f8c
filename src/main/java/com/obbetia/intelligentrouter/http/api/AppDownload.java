/*
 * Asks the router to download one app version and reads back an AppDownloadResponse. The version
 * is identified by app_id, version and app_download_uid. SetRequestData has to be called before
 * execute.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.AppDownloadRequest;
import com.obbetia.intelligentrouter.http.message.AppDownloadResponse;

public class AppDownload implements FmsHttpCommand<AppDownloadResponse> {

    private AppDownloadRequest requestData;
    private boolean is_remote;

    /**
     * Builds a new body holding the three identifiers plus access_token and method, and records
     * whether to go through the relay.
     */
    public void SetRequestData(String app_id, String version, String app_download_uid, boolean isRemote, String access_token, String method) {
        requestData = new AppDownloadRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(version);
        requestData.setApp_download_uid(app_download_uid);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public AppDownloadResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode POSTs to the router endpoint. Remote mode POSTs the identical body to the
        // relay path.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/router").ContentJson()
                    .postJson(requestData), AppDownloadResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), AppDownloadResponse.class);
        }
    }
}
