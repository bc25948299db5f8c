/*
 * Posts a single router id as JSON to the feedback support path and decodes
 * QueryFeedbackNoFirstReadNumResponse. It has no local or remote switch and sends no token in the
 * body. SetRequestData must run first, or a null request is passed to postJson.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumRequest;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse;

public class QueryFeedbackNoFirstReadNum implements FmsHttpCommand<QueryFeedbackNoFirstReadNumResponse> {
    private QueryFeedbackNoFirstReadNumRequest requestData;
    public void SetRequestData( String router_id){
        requestData = new QueryFeedbackNoFirstReadNumRequest();
        // The router id is the only field set, and an empty or null value is not checked.
        requestData.setRouter_id(router_id);
    }
    @Override
    public QueryFeedbackNoFirstReadNumResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(target.path("/fcloud/skyrouterSupport/queryNoFirstReadNum.do")
                        .ContentJson()
                        .postJson(requestData),
                QueryFeedbackNoFirstReadNumResponse.class);
    }
}
