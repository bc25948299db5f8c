/*
 * Forwards the result of an HTTP request to a Handler with what = 90, posting obj = null on a
 * timeout or a null response. Any other response is cast to NoBodyResponse and posted as is. The
 * app_id field only holds a value for callers.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class CancelAppSetupResponseListener extends HttpResponse {

	/**
	 * Set and read only through its accessors. OnResponse and sendTimeOutMessage never read it.
	 */
	private String app_id;
	
	public CancelAppSetupResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 90;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// Runs only while mTimer is set, so a response that comes later posts nothing.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 90;
		    if(paramR == null){
				Log.i("IntelligentRouter", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	NoBodyResponse reponse = (NoBodyResponse) paramR;
		    	reponse.getStatusCode();
				{
				    msg.obj = reponse;
				    if(mHandler != null){
				    	mHandler.sendMessage(msg);
				    }
			    }
				
		    }
		}
	}


	public String getApp_id() {
		return app_id;
	}


	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
}
