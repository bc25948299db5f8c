/*
 * Asks the stream endpoint for a URL for one path. SetRequestData wraps the path in a
 * GetStreamURLRequest, and execute posts it as JSON and decodes GetStreamURLResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetStreamURLRequest;
import com.obbetia.intelligentrouter.http.message.GetStreamURLResponse;

public class GetStreamURL implements FmsHttpCommand<GetStreamURLResponse>{
    private GetStreamURLRequest requestData;

    public void SetRequestData(String  path){
        requestData = new GetStreamURLRequest();
        requestData.setPath(path);
    }
    @Override
    public GetStreamURLResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        // There is no local or remote choice here and no token in the body; a call before
        // SetRequestData passes a null body to postJson.
        return target.ReadResponseContent(target.path("/fcloud/1.0/stream")
                        .ContentJson()
                        .postJson(requestData),
                GetStreamURLResponse.class);
    }
}
