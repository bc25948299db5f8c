/*
 * Passes the result of a download-control request to a Handler as a Message with what code 142.
 * The obj is null on a timeout or a null response, and is the DownloadFileControlResponse
 * otherwise. Before a response is posted, a status other than 200 gets this listener's resid list
 * attached, so the handler receives the list together with the failure. A 200 response is passed
 * on as it came.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.DownloadFileControlResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

import java.util.List;

public class DownloadFileControlResponseListener extends HttpResponse
{
    
    /**
     * Resource ids set by the caller; this class only copies them into a non-200 response, and
     * they are null if never set.
     */
    private List<String> resid;
    
    public DownloadFileControlResponseListener(Handler handler)
    {
        super(handler);
    }
    
    @Override
    public void sendTimeOutMessage()
    {
        Message msg = new Message();
        msg.what = 142;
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
            msg.what = 142;
            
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
                DownloadFileControlResponse obj = (DownloadFileControlResponse)response;
                // 对obj进行处理
                if (obj.getStatusCode() != 200)
                {
                    // For example, status 404 gets this list attached, while status 200 keeps
                    // whatever list the response already holds.
                    obj.setResid(resid);
                }
                msg.obj = obj;
                if (mHandler != null)
                {
                    mHandler.sendMessage(msg);
                }
            }
        }
        
    }
    
    public List<String> getResid()
    {
        return resid;
    }
    
    public void setResid(List<String> resid)
    {
        this.resid = resid;
    }
}
