/*
 * Relays the outcome of an HTTP call to an Android Handler as a Message with what set to 304.
 * sendTimeOutMessage and a null response both post it with a null obj, and any other response is
 * posted as an InternetSetResponse in obj. The response path acts only while mTimer is non-null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;

public class SetGuestWiFiResponseListener extends HttpResponse {
	public SetGuestWiFiResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 304;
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
			msg.what = 304;
			if (response == null) {
				Log.i("SetGuestWiFiRes", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				// A response of any other type throws ClassCastException at this cast, so no
				// message is posted for it.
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
