/*
 * Posts one device id as a RelateDeviceRequest to the relate path and decodes NoBodyResponse;
 * SetRequestData must come first to build the request.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RelateDeviceRequest;

public class RelateDevice implements FmsHttpCommand<NoBodyResponse> {
    private RelateDeviceRequest requestData;

    public void SetRequestData(String device_id){
        requestData = new RelateDeviceRequest();
        requestData.setDevice_id(device_id);
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        // Unlike most commands here, there is no token or remote flag; the device id is the whole
        // body.
        return target.ReadResponseContent(target.path("ucloud/https/encrypt/user/bind/relate.do")
                        .ContentJson()
                        .postJson(requestData),
                NoBodyResponse.class);
    }
}
