/*
 * Handles an app-list reply with what = 55 and keeps DataCache in step with it. On 200 with a
 * list, it adds the list and updates the router model. Any other outcome clears the cached list.
 * The reply is posted either way, and a timeout or a null reply posts obj = null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class AppInfoResponseListener extends HttpResponse {

	public AppInfoResponseListener(Handler mHandler) {
		super(mHandler);
	}
	
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 55;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// With mTimer null, nothing runs: the cache is not touched and no message is sent.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 55;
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
				if(statusCode == 200 && reponse.getList() != null)
				{
				    DataCache.getInstance().addAppList(reponse.getList());
				    // A null or empty model leaves the router status model as it was.
				    if(reponse.getModel() != null && !(reponse.getModel().equals(""))){
				    	DataCache.getInstance().getmRouterStatus().setModel(reponse.getModel());
				    }
			    }
				else{
					// This runs for a non-200 code and also for a 200 reply whose list is null, so
					// a failed query empties the cached list.
					DataCache.getInstance().clearAppList();
				}
				msg.obj = reponse;
			    if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
				
		    }
		}
	}
}
