/*
 * Forwards the result of a list request to a Handler. A timeout and a response both use message
 * code 119: a null obj means a timeout or an empty response, otherwise obj carries the
 * GenerateResponse. A response is forwarded only while the inherited timer is still set, and that
 * timer is stopped first.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GenerateResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GenerateListResponseListener extends HttpResponse{
	public GenerateListResponseListener(Handler resultHandler) {
		super(resultHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 119;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);

		if (mTimer != null) {
			
			stopTimer();
			
			Message msg = new Message();
			msg.what = 119;
			
			if (response == null) {
				
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
				return;
			} else {

				GenerateResponse httpResponseInfo = (GenerateResponse) response;
				httpResponseInfo.getStatusCode();
				msg.obj = httpResponseInfo;

				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
