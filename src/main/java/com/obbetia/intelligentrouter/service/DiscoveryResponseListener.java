/*
 * Forwards the outcome of a discovery HTTP request to a Handler as message 23, carrying the
 * DiscoveryResponse, or null on timeout or empty reply, which DeviceDiscovery's sender thread
 * turns into a Deviceinfo.
 */
package com.obbetia.intelligentrouter.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.DiscoveryResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class DiscoveryResponseListener extends HttpResponse {

	public DiscoveryResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 23;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public <R> void OnResponse(R response) {
		// A response is reported only while mTimer is non-null, and stopTimer is called before the
		// message is built; otherwise the response is dropped.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 23;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				DiscoveryResponse httpResponse = (DiscoveryResponse) response;
				httpResponse.getStatusCode();
				msg.obj = httpResponse;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
