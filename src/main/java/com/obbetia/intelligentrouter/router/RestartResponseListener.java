/*
 * Sends the outcome of a restart request to a Handler as message code 25: a null obj for a timeout
 * or a null reply, and the NoBodyResponse for a reply.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RestartResponseListener extends HttpResponse {

	public RestartResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {

		// A timeout posts code 25 with a null obj, identical to the null-reply case.
		Message message = new Message();
		message.what = 25;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// No message is posted when mTimer is null; otherwise the timer stops before posting.
		if (mTimer == null) {
			return;
		}
		stopTimer();

		Message message = new Message();
		message.what = 25;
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
