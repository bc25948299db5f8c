/*
 * Relays the outcome of an HTTP call to an Android Handler as a Message with what set to 43.
 * sendTimeOutMessage and a null response both post it with a null obj, and any other response is
 * posted as an InternetSetResponse in obj. OnResponse does nothing while mTimer is null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;

public class SetStaticIPResponseListener extends HttpResponse {
	public SetStaticIPResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 43;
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
			msg.what = 43;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				// A response of another type throws ClassCastException at this cast, before any
				// message is posted.
				InternetSetResponse obj = (InternetSetResponse) response;
				obj.getStatusCode();
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}
}
