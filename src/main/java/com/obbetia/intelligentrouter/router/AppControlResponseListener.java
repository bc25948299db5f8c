/*
 * Carries the app_id, upload and download limits and control value that the caller sets before the
 * request. When the reply has status 200, it writes these into DataCache through updataApp and
 * stamps control onto the response. Both outcomes post the response to the Handler with what = 57.
 * A timeout or a null response posts obj = null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class AppControlResponseListener extends HttpResponse {

	/**
	 * Set through the setters before the response arrives. They are only read when the status is
	 * 200, and unset fields go to DataCache as null.
	 */
	private String control;
	private String limit_upload;
	private String limit_download;
	private String app_id;
	
	public AppControlResponseListener(Handler mHandler) {
		super(mHandler);
	}
	@Override
	public void sendTimeOutMessage(){
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 57;
		msg.obj = null;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public <R> void OnResponse(R paramR){
		super.OnResponse(paramR);
		// Stops the timer before posting. A response that arrives while mTimer is null posts
		// nothing.
		if(mTimer != null){
			stopTimer();
		    Message msg = new Message();
		    msg.what = 57;
		    if(paramR == null){
				Log.i("IntelligentRouter", "response is null");
			    msg.obj = null;
				if(mHandler != null){
			    	mHandler.sendMessage(msg);
			    }
		    }
		    else{
		    	AppControlResponse reponse = (AppControlResponse) paramR;
		    	int statusCode = reponse.getStatusCode();
				// Only 200 changes the cache. Any other code forwards the response unchanged, and
				// the cache keeps its old values.
				if(statusCode == 200)
				{
					DataCache.getInstance().updataApp(app_id, limit_upload, limit_download,control);
					// Gives the receiver the requested control value on the response object
					// itself.
					reponse.setControl(control);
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
	public String getControl() {
		return control;
	}
	public void setControl(String control) {
		this.control = control;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getLimit_download() {
		return limit_download;
	}
	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}
	public String getLimit_upload() {
		return limit_upload;
	}
	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}
}
