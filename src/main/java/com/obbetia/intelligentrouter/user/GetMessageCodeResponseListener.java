/*
 * Relays the result of a message-code request to a UI Handler as a Message with what 16, sent both
 * on a timeout and on a reply. A timeout or a null reply carries obj null. A non-null reply is
 * cast to NoBodyResponse and handed over as obj.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class GetMessageCodeResponseListener extends HttpResponse {

    public GetMessageCodeResponseListener(Handler handler) {
        super(handler);
    }
    
    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 16;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // The reply is processed only while mTimer is non-null; stopTimer runs before the message
        // is posted.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 16;
            if(response == null){    
                Log.i("GatewayMobile","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                NoBodyResponse regObj = (NoBodyResponse)response;
                regObj.getStatusCode();
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                } 
                
            }
        }
    }

}
