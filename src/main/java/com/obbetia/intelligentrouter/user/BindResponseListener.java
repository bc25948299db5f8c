/*
 * Reports the outcome of a router bind request to a UI Handler under what code 6, for both a
 * timeout and a reply. A timeout or a null reply posts obj null. A non-null reply is cast to
 * NoBodyResponse; on status 200 a router status query starts before the reply is posted as obj.
 * The account field is held through getAccount and setAccount.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

public class BindResponseListener extends HttpResponse {
    private String account;

    public BindResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // Replies are handled only while mTimer is non-null, so with no timer the handler gets no
        // message at all.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 6;
            if(response == null){
                Log.i("IntelligentRouter","response is null");
                msg.obj = null;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                NoBodyResponse regObj = (NoBodyResponse)response;
                // The status query goes out before the handler is notified, so the handler's work
                // and that query's reply can arrive in either order.
                if(regObj.getStatusCode() == 200) {
                    //bind router successful and get router status
                    new RouterManager().routerStatus(null);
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
