/*
 * Reports a router sleep request to a Handler as message code 58; timeouts and null replies carry
 * a null obj, and replies carry the NoBodyResponse.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RouterSleepResponseListener extends HttpResponse {
	public RouterSleepResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message message = new Message();
		message.what = 58;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// When mTimer is null the reply is dropped with no message; otherwise the timer is stopped
		// first.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 58;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			// Other response types throw ClassCastException.
			NoBodyResponse routerSleepResponse = (NoBodyResponse) response;
			routerSleepResponse.getStatusCode();
			message.obj = routerSleepResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
