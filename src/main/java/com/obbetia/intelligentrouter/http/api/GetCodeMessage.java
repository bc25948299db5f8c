/*
 * Requests a verification code for a phone number from the account endpoint and expects a reply
 * with no body. SetRequestData fills the phone, the code fields and a phone language taken from
 * DataCache. execute then POSTs it.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.GetCodeMessageRequest;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class GetCodeMessage implements
        FmsHttpCommand<NoBodyResponse> {
    private GetCodeMessageRequest requestData;

    public void SetRequestData(String phone,String vcode,String codeId,String code_type) {
        requestData=new GetCodeMessageRequest();
        requestData.setPhone(phone);
        requestData.setCode_type(code_type);
        requestData.setVcode(vcode);
        requestData.setCodeId(codeId);
        // The language is read from DataCache once, when this method runs. If the setting changes
        // afterwards, a command already built keeps the old tag. Any value other than English
        // gives "CN".
        if (DataCache.getInstance().isEnglish()){
            requestData.setPhone_language("EN");
        }else {
            requestData.setPhone_language("CN");
        }
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest target) {
        return target.ReadResponseContent(
                target.path("/ucloud/https/encrypt/vcode/get_verify_code.do").ContentJson().postJson(requestData),
                NoBodyResponse.class);
    }
}
