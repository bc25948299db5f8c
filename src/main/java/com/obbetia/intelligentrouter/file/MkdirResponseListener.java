/*
 * Reports a mkdir request to the Handler as message code 107. A reply carries a NoBodyResponse,
 * while a timeout or null response carries a null obj, and the receiver inspects the status code
 * itself.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class MkdirResponseListener extends HttpResponse {

	public MkdirResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 107;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A reply is handled only while mTimer is non-null; stopTimer is called first, then at
		// most one message is sent.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 107;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				NoBodyResponse obj = (NoBodyResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
}
