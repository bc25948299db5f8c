/*
 * Sends the outcome of a restore request to a Handler as message code 33, with a null obj after a
 * timeout or a null reply and the NoBodyResponse after a reply.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RestoreResponseListener extends HttpResponse {

	public RestoreResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		// Posts the same code 33 with a null obj, so the receiver handles it like a null reply.
		Message message = new Message();
		message.what = 33;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Returns with nothing posted if mTimer is null; otherwise stops the timer.
		if (mTimer == null) {
			return;
		}
		stopTimer();

		Message message = new Message();
		message.what = 33;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		} else {
			NoBodyResponse modifyPasswordResponse = (NoBodyResponse) response;
			modifyPasswordResponse.getStatusCode();
			message.obj = modifyPasswordResponse;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		}
	}
}
