/*
 * Forwards the result of an HTTP request to a Handler with what = 300. A timeout or a null
 * response posts obj = null. A non-null response is cast to FWDownloadProgressResponse and posted
 * whatever its status code.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.FWDownloadProgressResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class FWDownloadProgressResponseListener extends HttpResponse {

	public FWDownloadProgressResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	/**
	 * Does not call super.sendTimeOutMessage and only posts the null message.
	 */
	@Override
	public void sendTimeOutMessage(){
		Message msg = new Message();
		msg.what = 300;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// A response that arrives while mTimer is null is dropped.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 300;
		    if(paramR == null){
				Log.i("FWDownloadProgress", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	FWDownloadProgressResponse reponse = (FWDownloadProgressResponse) paramR;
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
