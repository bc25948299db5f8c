/*
 * Delivers the result of a find-password request to a UI Handler as a Message with what 18, on a
 * timeout and on a reply alike. A timeout or a null reply posts obj null. A non-null reply is cast
 * to NoBodyResponse and posted as obj, unchanged.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class FindPasswordResponseListener extends HttpResponse {

    public FindPasswordResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 18;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // Nothing is posted unless mTimer is non-null, and stopTimer runs before the message is
        // built.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 18;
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
