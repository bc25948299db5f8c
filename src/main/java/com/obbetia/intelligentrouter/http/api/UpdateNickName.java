/*
 * Updates the user profile (gender, birthday and nickname) by posting it as JSON to the user info
 * update path, and reads the reply as NoBodyResponse.
 */
package com.obbetia.intelligentrouter.http.api;

import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.UpdateNickrNameRequest;

public class UpdateNickName implements FmsHttpCommand<NoBodyResponse> {
    private UpdateNickrNameRequest requestData;

    /**
     * Builds a new payload on each call and must run before execute. All three values are strings
     * passed as given, and there is no remote switch.
     */
    public void SetRequestData(String gender,String birthday,String nickName){
        requestData=new UpdateNickrNameRequest();
        requestData.setGender(gender);
        requestData.setBirthday(birthday);
        requestData.setNickname(nickName);

    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudReq) {
        return cloudReq.ReadResponseContent(
                cloudReq.path("/ucloud/https/encrypt/userinfo/updateuserinfo.do")
                        .ContentJson().postJson(requestData),
                NoBodyResponse.class);
    }
}
