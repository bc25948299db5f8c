/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 308. The message
 * carries a TerminalStatusResponse as obj, or null from sendTimeOutMessage or for a null response.
 * OnResponse acts only while mTimer is non-null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;

public class TerminalBlackListResponseListener extends HttpResponse {

	public TerminalBlackListResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 308;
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
			msg.what = 308;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				// A response of another type throws ClassCastException here, and no message is
				// posted.
				TerminalStatusResponse obj = (TerminalStatusResponse) response;
				obj.getStatusCode();
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}
}
