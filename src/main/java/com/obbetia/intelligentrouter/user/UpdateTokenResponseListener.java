/*
 * Processes the reply to a token update and refreshes the cached session timing from it. After the
 * base class sees the data, a reply is dropped when mTimer is null; otherwise the timer is stopped
 * and, for status 200, the TTL and current time go into the cached UserInfo. No Handler message is
 * ever sent, not even on timeout.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.TimeUtil;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.UpdateTokenResponse;

public class UpdateTokenResponseListener extends HttpResponse {
	
	public UpdateTokenResponseListener(Handler handler){
		super(handler);
	}
	
	@Override
	public void sendTimeOutMessage(){
	}
	
	@Override
	public <R> void OnResponse(R data){
		super.OnResponse(data);
		if(mTimer == null){
			return;
		}
		stopTimer();
		if(data == null){
			Log.i("GatewayMobile", "response is null");
			return;
		}
			
		UpdateTokenResponse response = (UpdateTokenResponse) data;
		if(response.getStatusCode() == 200){
			UserInfo userinfo = DataCache.getInstance().getUserInfo();
			try{
			// A TTL of "3600" becomes 3600. A non-numeric TTL throws before setLoginTime runs, so
			// neither field changes and the exception is only printed.
			userinfo.setTTL(Integer.parseInt(response.getTTL()));
			userinfo.setLoginTime(TimeUtil.getCurrentTimeMS());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
