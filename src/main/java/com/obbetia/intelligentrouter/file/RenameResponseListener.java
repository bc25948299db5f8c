/*
 * Reports a rename request to the Handler as message code 117. A reply carries the NoBodyResponse
 * and a timeout or null response carries a null obj, so receivers check msg.obj before reading the
 * status.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class RenameResponseListener extends HttpResponse {

	public RenameResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 117;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// The reply is handled only while mTimer is non-null, with stopTimer called before
		// posting.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 117;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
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
