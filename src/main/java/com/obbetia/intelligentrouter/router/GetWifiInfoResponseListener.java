/*
 * Reports a Wi-Fi info request to a Handler as message code 35, either from the timeout hook with
 * a null obj or from the reply hook with the GetWifiInfoResponse, or null if the reply is null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetWifiInfoResponseListener extends HttpResponse{

	public GetWifiInfoResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 35;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Nothing is posted if mTimer is null; the timer is stopped before the reply message is
		// sent.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 35;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			GetWifiInfoResponse getWifiInfoResponse = (GetWifiInfoResponse) response;
			getWifiInfoResponse.getStatusCode();
			message.obj = getWifiInfoResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
