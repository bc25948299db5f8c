/*
 * Forwards the result of an HTTP request to a Handler with what = 94. A timeout or a null response
 * posts obj = null. Any other response is cast to AppDownloadResponse and posted whatever its
 * status code.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.AppDownloadResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class AppDownloadResponseListener extends HttpResponse {

	public AppDownloadResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 94;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// A response that arrives while mTimer is null is ignored. Otherwise the timer is stopped
		// first and exactly one message is posted.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 94;
		    if(paramR == null){
				Log.i("IntelligentRouter", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	AppDownloadResponse reponse = (AppDownloadResponse) paramR;
		    	reponse.getStatusCode();
				    msg.obj = reponse;
				    if(mHandler != null){
				    	mHandler.sendMessage(msg);
				    }
				
		    }
		}
	}
}
