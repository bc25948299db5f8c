/*
 * Queries album path settings for the given ttype and device id. SetRequestData builds a
 * QueryAlbumPathRequest with those values plus the token and method, and stores the remote flag.
 * execute sends a JSON PUT to the file path when the flag is false, or a JSON POST to the
 * remote-control path when it is true, and decodes QueryAlbumPathResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.QueryAlbumPathRequest;
import com.obbetia.intelligentrouter.http.message.QueryAlbumPathResponse;

public class QueryAlbumPath implements FmsHttpCommand<QueryAlbumPathResponse> {
    private QueryAlbumPathRequest requestData;
    private boolean is_remote;

    public void SetRequestData(String ttype,String deviceid,boolean is_remote,String access_token,String method){
        requestData = new QueryAlbumPathRequest();
        requestData.setTtype(ttype);
        requestData.setDeviceid(deviceid);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public QueryAlbumPathResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            // This query is sent with PUT; the local verb here matches the file-path commands
            // GetNetTypeDetect and ModifySleepItem.
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .putJson(requestData),
                    QueryAlbumPathResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    QueryAlbumPathResponse.class);
        }

    }
}
