/*
 * Lists files by POSTing a FileListRequest and parses the reply into a FileListResponse.
 * SetRequestData copies its path, paging, sorting and task_id values into the request and sets the
 * route flag. execute then picks the router file endpoint or the remote-control endpoint. Both
 * routes use POST with the same body.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.FileListRequest;
import com.obbetia.intelligentrouter.http.message.FileListResponse;

public class FileList implements
        FmsHttpCommand<FileListResponse> {

    private FileListRequest requestData;
    private boolean is_remote;// true为远程，false为近程
    /**
     * Every paging and sorting value (offset, by, order, limit) is a String and is passed through
     * unparsed. Callers must match the parameter order exactly, since several neighbouring
     * parameters share the String type and a swap would still compile.
     */
    public void SetRequestData(boolean isRemote, String access_token, String method,String path,
                               String offset, String by, String order, String limit, String task_id) {
        requestData=new FileListRequest();
        requestData.setPath(path);
        requestData.setBy(by);
        requestData.setOrder(order);
        requestData.setLimit(limit);
        requestData.setOffset(offset);
        requestData.setTask_id(task_id);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        is_remote=isRemote;

    }

    @Override
    public FileListResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return !is_remote?target.ReadResponseContent(
                target.path("/fcloud/1.0/file")
                        .ContentJson()
                        .postJson(requestData),
                FileListResponse.class):target.ReadResponseContent(
                target.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                        .ContentJson()
                        .postJson(requestData),
                FileListResponse.class);
    }
}
