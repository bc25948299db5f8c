/*
 * POSTs a path and an offset to the router's file endpoint and reads the reply as an
 * UploadMetaResponse. SetRequestData must be called before execute. This command has no remote
 * route.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.DownLoadRequest;
import com.obbetia.intelligentrouter.http.message.UploadMetaResponse;

public class DownLoad implements
        FmsHttpCommand<UploadMetaResponse> {

    private DownLoadRequest requestData;

    /**
     * The offset is a String and is passed as is. Nothing parses or range-checks it here, so its
     * format is up to the caller and the server.
     */
    public void SetRequestData(String path, String offset) {
        requestData = new DownLoadRequest();
        requestData.setPath(path);
        requestData.setOffset(offset);
    }

    @Override
    public UploadMetaResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(
                target.path("/fcloud/1.0/file").ContentJson().postJson(requestData),
                UploadMetaResponse.class);
    }
}
