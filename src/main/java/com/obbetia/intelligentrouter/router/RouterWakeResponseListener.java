/*
 * Reports a router wake-time request to a Handler as message code 60, with a null obj for a
 * timeout or a null reply and the NoBodyResponse for a reply.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RouterWakeResponseListener extends HttpResponse {
	public RouterWakeResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {

		// Posts code 60 with a null obj, the same shape as a null reply.
		Message message = new Message();
		message.what = 60;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
		// Nothing is posted when mTimer is null; otherwise the timer is stopped before the message
		// is built.
		if (mTimer == null) {
			return;
		}
		stopTimer();

		Message message = new Message();
		message.what = 60;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		} else {
			///设置唤醒时间
			NoBodyResponse setSystemSetResponse = (NoBodyResponse) response;
			setSystemSetResponse.getStatusCode();
			message.obj = setSystemSetResponse;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		}
	}
}
