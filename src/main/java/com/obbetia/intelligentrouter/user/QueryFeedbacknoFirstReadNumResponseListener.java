/*
 * Passes the result of the feedback query that returns QueryFeedbackNoFirstReadNumResponse to a UI
 * Handler as a Message with what 205, used for a timeout and for a reply. A timeout or a null
 * reply yields obj null. Otherwise the reply is cast to that type and posted as obj.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse;

public class QueryFeedbacknoFirstReadNumResponseListener extends HttpResponse {

    public QueryFeedbacknoFirstReadNumResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 205;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // Without an active mTimer the reply is dropped, and no message reaches the handler.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 205;
            if(response == null){
                Log.i("SmartRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                QueryFeedbackNoFirstReadNumResponse regObj = (QueryFeedbackNoFirstReadNumResponse)response;          
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }             
            }
        }
    }

}
