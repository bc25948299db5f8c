/*
 * Sends the result of a feedback query to a UI Handler as a Message with what 203, on a timeout
 * and on a reply alike. A timeout or a null reply gives obj null. A non-null reply is cast to
 * QueryFeedbackResponse and passed as obj for the handler to read.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackResponse;

public class QueryFeedbackResponseListener extends HttpResponse {

    public QueryFeedbackResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 203;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // The reply counts only while mTimer is non-null; stopTimer is called before anything is
        // posted.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 203;
            if(response == null){
                Log.i("SmartRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                QueryFeedbackResponse regObj = (QueryFeedbackResponse)response;          
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }             
            }
        }
    }

}
