/*
 * Posts the result of a router initial-configuration request to a Handler as message code 47, with
 * a null obj on a timeout or a null reply and the NoBodyResponse otherwise.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RouterInitConfigListener extends HttpResponse {
	public RouterInitConfigListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 47;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		// A null mTimer ends the call with nothing posted; otherwise the timer stops before the
		// message is built.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 47;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			NoBodyResponse restartResponse = (NoBodyResponse) response;
			restartResponse.getStatusCode();
			message.obj = restartResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
