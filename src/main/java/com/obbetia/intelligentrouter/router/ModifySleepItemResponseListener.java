/*
 * Forwards the result of a sleep-item change to a Handler as message code 78, with a null obj on a
 * timeout or a null reply and the NoBodyResponse otherwise.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class ModifySleepItemResponseListener extends HttpResponse{
	public ModifySleepItemResponseListener(Handler mHandler) {
		super(mHandler);

	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 78;
		message.obj = null;

		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		
		// A null mTimer ends the call without any message; otherwise the timer is stopped first.
		if (mTimer == null) {
			return;
		}
		stopTimer();

		Message message = new Message();
		message.what = 78;
		if (response == null) {
			Log.i("ModifySleepItem", "response is null");
			message.obj = null;

			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		} else {

			// Any reply that is not a NoBodyResponse throws ClassCastException.
			NoBodyResponse modifySleepItemResponse = (NoBodyResponse) response;

			modifySleepItemResponse.getStatusCode();
			message.obj = modifySleepItemResponse;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		}
	}
}
