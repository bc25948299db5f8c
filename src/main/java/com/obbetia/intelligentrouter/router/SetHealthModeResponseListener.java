/*
 * Relays the outcome of an HTTP call to an Android Handler as a Message with what set to 74.
 * sendTimeOutMessage and a null response both post it with a null obj, and any other response is
 * posted as a NoBodyResponse in obj. Nothing is posted from OnResponse while mTimer is null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class SetHealthModeResponseListener extends HttpResponse {
	public SetHealthModeResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 74;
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
			msg.what = 74;
			if (response == null) {
				Log.i("SetHealthMode", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				// A response of any other type throws ClassCastException here, and no message is
				// sent.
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
