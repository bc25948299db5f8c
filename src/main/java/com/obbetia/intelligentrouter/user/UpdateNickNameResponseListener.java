/*
 * Handles the reply to a nickname update. On status 200 it stores the caller-set nickname in the
 * cached UserInfo, then logs the status code and posts the reply to the UI Handler under what 209.
 * A timeout or a null reply posts obj null under the same code.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class UpdateNickNameResponseListener extends HttpResponse {

    /**
     * Set by the caller before the request; the cache takes this value on success, not one from
     * the reply.
     */
    private String nickName;

    public UpdateNickNameResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 209;
        msg.obj = null;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // Nothing is cached or posted unless mTimer is non-null.
        if (mTimer != null) {
            stopTimer();
            Message msg = new Message();
            msg.what = 209;
            if (response == null) {
                Log.i("IntelligentRouter","response is null");
                msg.obj = null;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            } else {
                NoBodyResponse regObj = (NoBodyResponse) response;
                // Any status other than 200 keeps the old cached nickname, but the reply is still
                // passed to the handler.
                if (regObj.getStatusCode() == 200) {
                    DataCache.getInstance().getUserInfo().setNickName(nickName);
                }
                Log.i("UpdateNickName","updatenickname response is "+ regObj.getStatusCode());
                msg.obj = regObj;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
