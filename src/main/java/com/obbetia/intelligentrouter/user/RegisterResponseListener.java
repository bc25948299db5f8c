/*
 * Reports the result of a registration request to a UI Handler as a Message with what 2, posted on
 * a timeout and on a reply alike. A timeout or a null reply sends obj null. A non-null reply is
 * cast to NoBodyResponse and delivered as obj, untouched.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RegisterResponseListener extends HttpResponse {

    public RegisterResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // Only with a non-null mTimer is the reply handled; stopTimer runs first, then the message
        // is posted.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 2;
            if(response == null){    
                Log.i("IntelligentRouter","response is null");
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
