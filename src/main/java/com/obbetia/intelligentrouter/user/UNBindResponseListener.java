/*
 * Handles the reply to a router unbind request. On status 200, if the unbound account is the
 * cached current user, it clears that user's router mac and starts a router status query. The
 * handler gets what 8 in each case: obj null on a timeout or a null reply, otherwise the
 * NoBodyResponse.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

public class UNBindResponseListener extends HttpResponse {
    /**
     * Must be set before a 200 reply arrives, because OnResponse calls equals on it.
     */
    private String account;

    public UNBindResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 8;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        } 
    }

    @Override
    public <R> void OnResponse(R response) {
        // With no active timer the reply is ignored, so neither the cache nor the handler is
        // touched.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 8;
            if(response == null){
                Log.i("IntelligentRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                NoBodyResponse regObj = (NoBodyResponse)response;
                
                if(regObj.getStatusCode() == 200) {
                    // Unbinding another account leaves the cached user alone. Only a match with
                    // the current user clears its router mac and refreshes router status.
                    if(account.equals(DataCache.getInstance().getUserInfo().getAccount())){
                        DataCache.getInstance().getUserInfo().setRouter_mac(null);
                        //current user's router unbound, refresh router status
                        new RouterManager().routerStatus(null);
                    }
                  
                }
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                } 
            }
        }
        
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
    
    
}
