/*
 * Reports the progress check of a remote file to the Handler as message code 139. The obj is null
 * after a timeout or a null response; otherwise it is the RemoteCheckFileProgressResponse as
 * received.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RemoteCheckFileProgressResponse;

public class RemoteCheckFileProgressResponseListener extends HttpResponse {

	public RemoteCheckFileProgressResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// The base timeout behaviour runs first, then the code 139 message is posted.
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 139;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is sent if mTimer is null.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 139;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				// A reply of another type throws ClassCastException here.
				RemoteCheckFileProgressResponse obj = (RemoteCheckFileProgressResponse) response;
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
