/*
 * Converts the outcome of a network-info request into a Handler message with what code 37; obj is
 * null after a timeout or a null reply and holds the GetNetworkInfoResponse otherwise, so a null
 * obj is the failure signal.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetNetworkInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetNetworkInfoResponseListener extends HttpResponse {

	public GetNetworkInfoResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 37;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// With mTimer null the method exits before any message exists; otherwise it stops the
		// timer first.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 37;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			GetNetworkInfoResponse getNetworkInfoResponse = (GetNetworkInfoResponse) response;
			getNetworkInfoResponse.getStatusCode();
			message.obj = getNetworkInfoResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
