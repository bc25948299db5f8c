/*
 * Passes the result of a delete request to a Handler as a Message with what code 115. A timeout
 * and a null response both post a null obj, and a real response is posted as a
 * MoveORCopyORDeleteResponse. A response is acted on only while mTimer is non-null, and the timer
 * is stopped before anything is posted.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;

public class DeleteResponseListener extends HttpResponse
{
    public DeleteResponseListener(Handler handler)
    {
        super(handler);
    }
    
    @Override
    public void sendTimeOutMessage()
    {
        Message msg = new Message();
        msg.what = 115;
        msg.obj = null;
        if (mHandler != null)
        {
            mHandler.sendMessage(msg);
        }
    }
    
    @Override
    public <R> void OnResponse(R response)
    {
        super.OnResponse(response);
        if (mTimer != null)
        {
            stopTimer();
            
            Message msg = new Message();
            msg.what = 115;
            
            if (response == null)
            {
                Log.i("IntelligentRouter", "response is null");
                // 没有返回对象的情况
                msg.obj = null;
                if (mHandler != null)
                {
                    mHandler.sendMessage(msg);
                }
            }
            else
            {
                // 这里返回的是什么就强施放会对应的类型。
                MoveORCopyORDeleteResponse obj = (MoveORCopyORDeleteResponse)response;
                obj.getStatusCode();
                // 对obj进行处理
                msg.obj = obj;
                if (mHandler != null)
                {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
