/*
 * Forwards the result of an admin password change to a UI Handler as a Message whose what is 12,
 * for both a timeout and a reply. A timeout or a null reply posts obj null, so the handler cannot
 * tell those two apart by obj. Any other reply is cast to NoBodyResponse and posted as obj for the
 * handler to inspect.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class AdminPasswordChangeListener extends HttpResponse {

    public AdminPasswordChangeListener(Handler handler) {
        super(handler);
    }
    

    @Override
    public void sendTimeOutMessage() {
        super.sendTimeOutMessage();
        Message msg = new Message();
        msg.what = 12;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        } 
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // A reply is acted on only while mTimer is non-null; with no timer, nothing is posted.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 12;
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
