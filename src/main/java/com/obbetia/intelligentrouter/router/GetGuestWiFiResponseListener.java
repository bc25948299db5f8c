/*
 * Forwards the outcome of a guest Wi-Fi query to a Handler under what code 302, with a null obj on
 * a timeout or a null reply and the GetGuestWiFiResponse itself otherwise.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetGuestWiFiResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetGuestWiFiResponseListener extends HttpResponse {

	public GetGuestWiFiResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 302;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Returns without posting when mTimer is null, so a reply reaches the handler only while a
		// timer is held; that timer is then stopped.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 302;
		if (response == null) {
			Log.i("GetGuestWiFiRes", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			GetGuestWiFiResponse getGuestWifiResponse = (GetGuestWiFiResponse) response;
			getGuestWifiResponse.getStatusCode();
			message.obj = getGuestWifiResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
