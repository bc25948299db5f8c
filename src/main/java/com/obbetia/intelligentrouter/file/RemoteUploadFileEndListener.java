/*
 * Reports the end-of-upload reply to the Handler as message code 137. A reply carries the
 * RemoteUploadFileEndResponse, and a timeout or null response carries a null obj.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileEndResponse;

public class RemoteUploadFileEndListener extends HttpResponse {

	public RemoteUploadFileEndListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// The base class timeout handling runs before the code 137 message is posted.
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 137;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Replies are ignored when mTimer is null; otherwise stopTimer runs first.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 137;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				RemoteUploadFileEndResponse obj = (RemoteUploadFileEndResponse) response;
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
