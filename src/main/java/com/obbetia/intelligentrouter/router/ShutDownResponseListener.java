/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 27. The message
 * carries the NoBodyResponse as obj, or null from sendTimeOutMessage or for a null response.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class ShutDownResponseListener extends HttpResponse {
	public ShutDownResponseListener(Handler handler) {
		super(handler);
	}

	/**
	 * Posts message 27 with a null obj, without calling the superclass sendTimeOutMessage first.
	 */
	@Override
	public void sendTimeOutMessage() {

		Message msg = new Message();
		msg.what = 27;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is posted while mTimer is null.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 27;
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
