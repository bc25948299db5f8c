/*
 * Sends one sleep schedule entry, with start and end hour and minute plus repeat days, to the
 * router. SetRequestData must run before execute, which picks the endpoint from the stored remote
 * flag.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.HealthSleepItemRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class AddSleepItem implements FmsHttpCommand<NoBodyResponse> {

    private HealthSleepItemRequest requestData;
    private boolean is_remote;

    /**
     * Copies the item's fields into a new request body along with access_token and method. Each
     * call replaces any earlier body and flag.
     */
    public void SetRequestData(HealthSleepItem item, boolean isRemote, String access_token, String method) {
        requestData = new HealthSleepItemRequest();
        requestData.setStart_h(item.getStart_h());
        requestData.setStart_m(item.getStart_m());
        requestData.setEnd_h(item.getEnd_h());
        requestData.setEnd_m(item.getEnd_m());
        requestData.setRepeat_day(item.getRepeat_day());
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote = isRemote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // Local mode sends the body with PUT to the file endpoint. Remote mode POSTs the same body
        // to the remote-control relay path.
        if (!is_remote) {
            return target.ReadResponseContent(target.path("/fcloud/1.0/file").ContentJson()
                    .putJson(requestData), NoBodyResponse.class);
        } else {
            return target.ReadResponseContent(target.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
