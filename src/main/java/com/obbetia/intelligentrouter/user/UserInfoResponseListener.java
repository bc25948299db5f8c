/*
 * Delivers the reply to a user info request to the caller's Handler as message 207, and caches the
 * nickname on success. A timeout and a null reply both send 207 with a null obj, so the receiver
 * must treat null as failure. Any non-null reply is forwarded whatever its status, but only status
 * 200 updates the cached nickname.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.http.message.GetUserInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class UserInfoResponseListener extends HttpResponse {
	
	public UserInfoResponseListener(Handler handler){
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage(){
		Message msg = new Message();
		msg.what = 207;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}	
	}
	
	@Override
	public <R> void OnResponse(R data){
		
		// Unlike the token listener, this does not call super.OnResponse, and it ignores the reply
		// when mTimer is null.
		if(mTimer == null){
			return;
		}
		stopTimer();
		Message msg = new Message();
		msg.what = 207;
		
		if(data == null){
			Log.i("IntelligentRouter", "response is null");
			msg.obj = null;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}
		else{
			GetUserInfoResponse response = (GetUserInfoResponse) data;
			if(response.getStatusCode() == 200){
				UserInfo userinfo = DataCache.getInstance().getUserInfo();
				userinfo.setNickName(response.getNickname());
			}
			msg.obj = response;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}
	}

}
