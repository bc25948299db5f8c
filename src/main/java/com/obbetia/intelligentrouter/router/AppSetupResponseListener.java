/*
 * Forwards the result of an HTTP request to a Handler with what = 86. A timeout and a null
 * response both post obj = null. A non-null response must be a NoBodyResponse and is posted
 * whatever its status code, leaving the receiver to judge success.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class AppSetupResponseListener extends HttpResponse {

	public AppSetupResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 86;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// A response that arrives while mTimer is null is dropped without posting.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 86;
		    if(paramR == null){
				Log.i("AppSetup", "response is null");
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
}
