/*
 * Asks for firmware download progress for a given version and parses the reply into an
 * FWDownloadProgressResponse. SetRequestData fills the version, token and method and chooses the
 * route. execute sends the same body on both routes, with a different path and verb.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.FWDownloadProgressRequest;
import com.obbetia.intelligentrouter.http.message.FWDownloadProgressResponse;

public class FWDownloadProgress implements
        FmsHttpCommand<FWDownloadProgressResponse> {
    private FWDownloadProgressRequest requestData;
    private boolean is_remote;// true为远程，false为近程

    /**
     * The version string is passed through unchecked. Note that it comes before isRemote in the
     * parameter order, unlike most commands here.
     */
    public void SetRequestData(String version,boolean isRemote, String access_token, String method) {
        requestData = new FWDownloadProgressRequest();
        requestData.setVersion(version);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public FWDownloadProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Near mode PUTs to the router path; remote mode POSTs to the remote-control endpoint.
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/router")
                        .ContentJson()
                        .putJson(requestData),
                FWDownloadProgressResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                FWDownloadProgressResponse.class);
    }
}
