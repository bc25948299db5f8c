/*
 * Forwards the result of an info request to the Handler as message code 101. The obj is null on a
 * timeout or a null response; otherwise it is the InfoResponse unchanged, posted once stopTimer
 * has run.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.InfoResponse;

public class InfoResponseListener extends HttpResponse {

	public InfoResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 101;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is posted when mTimer is null, so a reply that arrives without an active timer
		// is dropped.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 101;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				InfoResponse obj = (InfoResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
