/*
 * Passes the result of a network-type detection request to a Handler as message code 306, with a
 * null obj for timeouts and null replies and the GetNetTypeDetectResponse for real ones.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetNetTypeDetectResponseListener extends HttpResponse {
	public GetNetTypeDetectResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 306;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		// A null mTimer ends the call with nothing posted; otherwise the timer is stopped before
		// the message is built.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 306;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			// Throws ClassCastException for any other response type.
			GetNetTypeDetectResponse getNetTypeDetectResponse = (GetNetTypeDetectResponse) response;
			getNetTypeDetectResponse.getStatusCode();
			message.obj = getNetTypeDetectResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
