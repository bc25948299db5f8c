/*
 * Reports an uninstall-disk request to the Handler as message code 124. The obj is a
 * NoBodyResponse for a reply, or null when the request times out or the response is null.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class UninstallDiskResponseListener extends HttpResponse {

	public UninstallDiskResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 124;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Does nothing when mTimer is null; otherwise it stops the timer and posts at most one
		// message.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 124;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				// Other response types fail this cast with ClassCastException.
				NoBodyResponse obj = (NoBodyResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
