/*
 * Reports the result of the dial setting request to a Handler as message code 39, with a null obj
 * after a timeout or a null reply and the InternetSetResponse otherwise.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;

public class SetDialResponseListener extends HttpResponse {

	public SetDialResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 39;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A null mTimer returns with nothing posted; otherwise the timer stops first.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 39;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			// Any other response type throws ClassCastException.
			InternetSetResponse internetSetResponse = (InternetSetResponse) response;
			internetSetResponse.getStatusCode();
			message.obj = internetSetResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
