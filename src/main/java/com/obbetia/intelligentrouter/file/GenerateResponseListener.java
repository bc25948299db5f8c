/*
 * Turns the result of a generate request into a single message with code 121 for the owning
 * Handler. A timeout or a null response posts it with a null obj, and a real reply posts the
 * GenerateListResponse itself, so receivers tell the cases apart by msg.obj.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GenerateListResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GenerateResponseListener extends HttpResponse {

	public GenerateResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 121;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A reply is handled only while mTimer is set, and stopTimer runs before anything is
		// posted.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 121;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				GenerateListResponse obj = (GenerateListResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
}
