/*
 * Submits a user feedback report holding the problem category, text, client version, software
 * name, platform and router id. It posts the report as JSON to the support path and reads the
 * reply as NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.SubmitFeedbackRequest;

public class SubmitFeedback implements FmsHttpCommand<NoBodyResponse> {
    private SubmitFeedbackRequest requestData;

    /**
     * Builds a new payload on every call. It must run once before execute, which has no local or
     * remote switch and always posts this payload.
     */
    public void SetRequestData(String problemClass, String problem, String clientVer, String softName, String clientPlatform,String router_id) {
        requestData = new SubmitFeedbackRequest();
        requestData.setRouter_id(router_id);
        requestData.setProblem(problem);
        requestData.setProblemClass(problemClass);
        requestData.setClientVer(clientVer);
        requestData.setSoftName(softName);
        requestData.setClientPlatform(clientPlatform);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        return cloudReq.ReadResponseContent(cloudReq
                        .path("/fcloud/skyrouterSupport/submitFeedback.do").ContentJson().postJson(requestData),
                NoBodyResponse.class);
    }
}
