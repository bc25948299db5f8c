/*
 * Posts pos, cnt and a router id as a QueryFeedbackRequest to the feedback query path and decodes
 * QueryFeedbackResponse; SetRequestData must run first.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackRequest;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackResponse;

public class QueryFeedback implements FmsHttpCommand<QueryFeedbackResponse> {
    private QueryFeedbackRequest requestData;

    /**
     * pos and cnt are plain ints passed through without range checks, so negative or zero values
     * go to the server unchanged.
     */
    public void SetRequestData(int pos,int cnt,String router_id){
        requestData = new QueryFeedbackRequest();
        requestData.setPos(pos);
        requestData.setCnt(cnt);
        requestData.setRouter_id(router_id);
    }
    @Override
    public QueryFeedbackResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {

        return target.ReadResponseContent(target.path("/fcloud/skyrouterSupport/queryFeedback.do")
                        .ContentJson()
                        .postJson(requestData),
                QueryFeedbackResponse.class);
    }
}
