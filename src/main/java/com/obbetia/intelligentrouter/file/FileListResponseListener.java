/*
 * Passes a directory listing to a Handler as a Message with what code 109, and may start thumbnail
 * loading on the way. A timeout runs the base timeout handling and then posts a null obj. A
 * response, while mTimer is set, stops the timer and posts either null or the FileListResponse.
 * Before posting, the listener writes its dir_path onto the response, and its task_id too when the
 * response has none.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.FileListResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.service.ThumbService;

public class FileListResponseListener extends HttpResponse
{
    /**
     * When null, a successful non-empty listing also starts a thumbnail download. When set,
     * thumbnails are skipped, and the id is copied into any response that lacks one.
     */
    private String task_id;
    private String dir_path;
    
    public FileListResponseListener(Handler handler)
    {
        super(handler);
    }
    
    /*
     * 发生超时的时候进行处理，回复一个空的返回值。
     * 
     */
    @Override
    public void sendTimeOutMessage()
    {
        super.sendTimeOutMessage();
        Message msg = new Message();
        msg.what = 109;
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
            msg.what = 109;
            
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
                FileListResponse obj = (FileListResponse)response;
                // 对obj进行处理
                if (obj.getStatusCode() == 200 && obj.getList() != null
                        && obj.getList().size() > 0)
                {
                    // Thumbnails are requested through ThumbService with the same handler, only
                    // for status 200 with at least one entry and no task_id on this listener.
                    if (task_id == null)
                    {
                        // 加载文件缩略图
                        ThumbService.getInstance().downloadFileThumb(mHandler, obj.getList());
                    }
                }
                // A task_id that comes back in the response takes priority over the listener's
                // own.
                if (task_id != null && obj.getTask_id() == null)
                {
                    obj.setTask_id(task_id);
                }
                // Always overwrites the response's dir_path, with null if setDir_path was never
                // called.
                obj.setDir_path(dir_path);
                msg.obj = obj;
                if (mHandler != null)
                {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
    
    public String getTask_id()
    {
        return task_id;
    }
    
    public void setTask_id(String task_id)
    {
        this.task_id = task_id;
    }
    
    public String getDir_path()
    {
        return dir_path;
    }
    
    public void setDir_path(String dir_path)
    {
        this.dir_path = dir_path;
    }
}
