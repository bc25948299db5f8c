/*
 * Handles the reply to a request that relates the user to a router. On status 200, with a cached
 * UserInfo present, it copies the caller-set device name and MAC into the cached user and the
 * cached router status, and it flags the relation as changed. The handler gets what 213 in every
 * posted case: obj null on a timeout or a null reply, otherwise the NoBodyResponse.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RelateDeviceResponseListener extends HttpResponse {

    /**
     * Set by the caller before the request; they are what the cache takes on success, not values
     * read from the reply.
     */
    private String device_mac;
    private String device_name;

    public RelateDeviceResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 213;
        msg.obj = null;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // Without an active mTimer nothing is cached or posted.
        if (mTimer != null) {
            stopTimer();
            Message msg = new Message();
            msg.what = 213;
            if (response == null) {
                Log.i("MessageRelateDeviceRes","response is null");
                msg.obj = null;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            } else {
                NoBodyResponse regObj = (NoBodyResponse) response;
                // A non-200 reply, or a 200 reply with no cached user, leaves the cache unchanged
                // but is still posted to the handler.
                if (regObj.getStatusCode() == 200) {
                    UserInfo userInfo = DataCache.getInstance().getUserInfo();
                    if (userInfo != null) {
                        DataCache.getInstance().getUserInfo()
                                .setRoute_name(getDevice_name());
                        DataCache.getInstance().getUserInfo()
                                .setRouter_mac(getDevice_mac());
                        // Marks the router status as changed so that readers of the status can see
                        // the related router was replaced.
                        DataCache.getInstance().getmRouterStatus().setChange_relate_router(true);
                        DataCache.getInstance().getmRouterStatus().setName(
                                getDevice_name());
                        DataCache.getInstance().getmRouterStatus().setMac(
                                getDevice_mac());

                    }
                }
                msg.obj = regObj;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } 
            }
        }
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

}
