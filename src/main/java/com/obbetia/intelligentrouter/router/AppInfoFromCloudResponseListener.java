/*
 * Handles an app-list reply with what = 92. When the status is 200 and the list is non-null, it
 * adds the list to DataCache through addAppListFromCloud. Every non-null reply is then posted to
 * the Handler, and a timeout or a null reply posts obj = null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class AppInfoFromCloudResponseListener extends HttpResponse {

	/**
	 * Stored through setRemote and read through isRemote. No method in this class uses it.
	 */
	boolean isRemote;
	
	public AppInfoFromCloudResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 92;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// A reply that arrives while mTimer is null is dropped without a message.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 92;
		    if(paramR == null){
				Log.i("IntelligentRouter", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	AppInfoResponse reponse = (AppInfoResponse) paramR;
		    	int statusCode = reponse.getStatusCode();
				if(statusCode == 200)
				{
					// A 200 reply without a list still reaches the Handler but leaves the cache
					// unchanged.
					if(reponse.getList() != null){
						DataCache.getInstance().addAppListFromCloud(reponse.getList());
					}
				    msg.obj = reponse;
				    if(mHandler != null){
				    	mHandler.sendMessage(msg);
				    }
			    }
				else{
				    msg.obj = reponse;
				    if(mHandler != null){
				    	mHandler.sendMessage(msg);
				    }
			    }
				
		    }
		}
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
}
