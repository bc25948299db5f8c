/*
 * Posts the metadata for a file upload (target path, offset, file size, block size and duplicate
 * policy) as JSON to the file path, and parses the reply as UploadMetaResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.UploadMetaRequest;
import com.obbetia.intelligentrouter.http.message.UploadMetaResponse;

//meta文件上传
public class UploadMeta implements FmsHttpCommand<UploadMetaResponse> {
    private UploadMetaRequest requestData;

    /**
     * Offset and sizes are strings passed as given, with no numeric parsing or range checks. This
     * method must run before execute, which always posts this payload.
     */
    public void SetRequestData(String path, String offset, String file_size,String block_size,String ondup){
        requestData=new UploadMetaRequest();
        requestData.setPath(path);
        requestData.setOffset(offset);
        requestData.setFile_size(file_size);
        requestData.setBlock_size(block_size);
        requestData.setOndup(ondup);
    }

    @Override
    public UploadMetaResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        return cloudReq.ReadResponseContent(cloudReq.path("/fcloud/1.0/file")
                        .ContentJson().postJson(requestData),
                UploadMetaResponse.class);

    }
}
