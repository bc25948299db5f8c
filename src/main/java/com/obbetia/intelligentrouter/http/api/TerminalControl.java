/*
 * Changes the settings of one connected device, identified by MAC address: internet access,
 * private and public storage access, download and upload limits, and display name. SetRequestData
 * builds the payload and sets the route flag. execute then sends the payload with putJson to the
 * file path in local mode, or posts it to the remote-control endpoint in remote mode.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.TerminalControlRequest;

/*
基本设置---设备控制
 */
public class TerminalControl implements FmsHttpCommand<NoBodyResponse> {
    private TerminalControlRequest requestData;
    private boolean is_remote;

    /**
     * All permission and limit values are passed through as strings without checks, and each call
     * replaces the previous payload.
     */
    public void SetRequestData(String can_internet, String can_store_private, String can_store_public, String limit_download, String limit_upload, String mac, String name, boolean isRemote, String access_token, String method){
        requestData=new TerminalControlRequest();
        requestData.setCan_internet(can_internet);
        requestData.setCan_store_private(can_store_private);
        requestData.setCan_store_public(can_store_public);
        requestData.setLimit_download(limit_download);
        requestData.setLimit_upload(limit_upload);
        requestData.setMac(mac);
        requestData.setName(name);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote=isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        // Both branches send the same payload; only the path and the put or post call differ.
        if(!is_remote) {

            return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/file").ContentJson().putJson(requestData),
                    NoBodyResponse.class);

        }else {
            return cloudReq.ReadResponseContent(cloudReq.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson().postJson(requestData),
                    NoBodyResponse.class);

        }
    }
}
