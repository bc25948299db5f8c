/*
 * Passes the result of a cancel-task request to an Android Handler as a Message with what code
 * 128. A timeout posts that code with a null obj. A response posts the NoBodyResponse itself, or
 * null when the response is null, so the handler cannot tell a null response from a timeout by the
 * message alone. A response is posted only while mTimer is non-null, and the timer is stopped
 * first.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class CancelTaskResponseListener extends HttpResponse
{
    public CancelTaskResponseListener(Handler handler)
    {
        super(handler);
    }
    
    @Override
    public void sendTimeOutMessage()
    {
        Message msg = new Message();
        msg.what = 128;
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
            msg.what = 128;
            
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
                NoBodyResponse obj = (NoBodyResponse)response;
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
