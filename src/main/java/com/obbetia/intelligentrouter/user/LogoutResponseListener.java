/*
 * Forwards the result of a logout request to a UI Handler as a Message with what 10, for a timeout
 * and for a reply. A timeout or a null reply posts obj null. A non-null reply is cast to
 * NoBodyResponse and sent as obj, with no cache changes.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class LogoutResponseListener extends HttpResponse {

    public LogoutResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public  <R>void OnResponse(R response) {
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 10;
            if(response == null){    
                Log.i("IntelligentRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                // A reply that is not a NoBodyResponse throws ClassCastException here, and the
                // handler is never told.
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
