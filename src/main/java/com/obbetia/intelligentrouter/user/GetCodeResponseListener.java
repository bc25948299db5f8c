/*
 * Hands the result of a get-code request to a UI Handler as a Message with what 14, used both for
 * a timeout and for a reply. A timeout or a null reply yields obj null. A non-null reply is cast
 * to NoBodyResponse and passed through as obj.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class GetCodeResponseListener extends HttpResponse {

    public GetCodeResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 14;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 14;
            if(response == null){    
                Log.i("GatewayMobile","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                // Any reply type other than NoBodyResponse throws ClassCastException here, before
                // the handler is notified.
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
