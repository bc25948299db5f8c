/*
 * Forwards the result of an HTTP request to a Handler with what = 29. A null response and a
 * timeout both post obj = null. Any other response is cast to CheckSpeedResponse and posted.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.CheckSpeedResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class CheckSpeedResponseListener extends HttpResponse {

	public CheckSpeedResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	/**
	 * Unlike the other listeners here that call super.sendTimeOutMessage first, this one only
	 * posts the null message.
	 */
	@Override
	public void sendTimeOutMessage(){
		Message msg = new Message();
		msg.what = 29;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// With mTimer null, the response is ignored.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 29;
		    if(paramR == null){
				Log.i("IntelligentRouter", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	CheckSpeedResponse reponse = (CheckSpeedResponse) paramR;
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
}
