/*
 * Forwards the result of a feedback submission to a UI Handler as a Message with what 201, on a
 * timeout and on a reply. A timeout or a null reply posts obj null. A non-null reply is cast to
 * NoBodyResponse and posted as obj, with no status check.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class SubmitFeedbackResponseListener extends HttpResponse {

    public SubmitFeedbackResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 201;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // The reply is acted on only while mTimer is non-null, and stopTimer comes before the
        // message.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 201;
            if(response == null){
                Log.i("SmartRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                NoBodyResponse regObj = (NoBodyResponse)response;          
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                } 
                
            }
        }
    }

}
