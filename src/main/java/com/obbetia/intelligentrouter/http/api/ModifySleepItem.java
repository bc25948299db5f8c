/*
 * Sends one sleep schedule entry. SetRequestData copies the start hour and minute, end hour and
 * minute, id, repeat days and enable flag out of a HealthSleepItem, adds the token and method, and
 * records the remote flag. execute then PUTs the request as JSON to the file path, or POSTs it to
 * the remote-control path, and reads NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.HealthSleepItemRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class ModifySleepItem implements FmsHttpCommand<NoBodyResponse> {
    private HealthSleepItemRequest requestData;
    private boolean is_remote;

    /**
     * item must be non-null because each getter is called on it. Its fields are read here once, so
     * execute does not consult the item again.
     */
    public void SetRequestData(HealthSleepItem item, boolean is_remote,String access_token, String method){
        requestData = new HealthSleepItemRequest();
        requestData.setStart_h(item.getStart_h());
        requestData.setStart_m(item.getStart_m());
        requestData.setEnd_h(item.getEnd_h());
        requestData.setEnd_m(item.getEnd_m());
        requestData.setId(item.getId());
        requestData.setRepeat_day(item.getRepeat_day());
        requestData.setEnable(item.getEnable());
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/file")
                            .ContentJson()
                            .putJson(requestData),
                    NoBodyResponse.class);
        } else {

            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                            .ContentJson()
                            .postJson(requestData),
                    NoBodyResponse.class);
        }
    }
}
