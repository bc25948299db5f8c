/*
 * Passes the result of a device list request to a UI Handler as a Message with what 211, for a
 * timeout and for a reply. OnResponse first calls the superclass handler. A null reply gives obj
 * null, and any other reply is cast to GetListDeviceResponse and sent as obj.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetListDeviceResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetListDeviceResponseListener extends HttpResponse {

    public GetListDeviceResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 211;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // Only while mTimer is non-null is the reply stopped, wrapped and posted; otherwise it is
        // dropped silently.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 211;
            if(response == null){    
                Log.i("IntelligentRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                GetListDeviceResponse regObj = (GetListDeviceResponse)response;
                regObj.getStatusCode();
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                } 
                
            }
        }
    }

}
