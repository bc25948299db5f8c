/*
 * Sets or clears the blacklist flag for one device by MAC address. It reuses the device-control
 * payload type but fills only the MAC, enable, token and method fields. execute sends it with
 * putJson to the file path in local mode, or posts it to the remote-control endpoint in remote
 * mode, and reads the reply as NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.TerminalControlRequest;

public class TerminalSetBlackList implements FmsHttpCommand<NoBodyResponse> {
        private TerminalControlRequest requestData;
        private boolean is_remote;

        /**
         * The enable value is a string passed as given, and the other control fields of the
         * payload are left unset here.
         */
        public void SetRequestData(String mac, String enable, boolean isRemote, String access_token, String method){
            requestData=new TerminalControlRequest();
            requestData.setMac(mac);
            requestData.setEnable(enable);
            requestData.setAccess_token(access_token);
            requestData.setMethod(method);
            is_remote=isRemote;
        }

        @Override
        public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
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
