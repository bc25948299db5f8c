/*
 * Asks the thumbnail endpoint for a generated image of a file path at the given quality and size,
 * and parses the reply into a GenerateResponse. SetRequestData must be called first.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GenerateRequest;
import com.obbetia.intelligentrouter.http.message.GenerateResponse;

public class Generate implements
        FmsHttpCommand<GenerateResponse> {
    private GenerateRequest requestData;

    /**
     * The parameters arrive as height then width, while the setters are called width then height.
     * Callers must follow the signature order, since all four values are Strings.
     */
    public void SetRequestData(String path, String quality, String height, String width) {
        requestData = new GenerateRequest();
        requestData.setPath(path);
        requestData.setQuality(quality);
        requestData.setWidth(width);
        requestData.setHeight(height);
    }

    @Override
    public GenerateResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(
                target.path("/fcloud/1.0/thumbnail").ContentJson().postJson(requestData),
                GenerateResponse.class);
    }
}
