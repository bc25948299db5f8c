/*
 * POSTs a list of GenerateRequest entries in one GenerateListRequest and reads the reply as a
 * GenerateListResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GenerateListRequest;
import com.obbetia.intelligentrouter.http.message.GenerateListResponse;
import com.obbetia.intelligentrouter.http.message.GenerateRequest;

import java.util.List;

public class GenerateList implements FmsHttpCommand<GenerateListResponse> {
    private GenerateListRequest requestData;

    /**
     * Each call replaces the request. The list goes to setList without a null or empty check.
     */
    public void SetRequestData(List<GenerateRequest> list) {
        requestData = new GenerateListRequest();
        requestData.setList(list);
    }

    @Override
    public GenerateListResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // This command posts to the file endpoint, not the thumbnail endpoint that the single-item
        // Generate uses.
        return target.ReadResponseContent(
                target.path("/fcloud/1.0/file").ContentJson().postJson(requestData),
                GenerateListResponse.class);
    }
}
