/*
 * Reports the result of a move request to the Handler as message code 111. A timeout and a null
 * response both yield a null obj, while a reply is cast to MoveORCopyORDeleteResponse and posted
 * as is.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;

public class MoveResponseListener extends HttpResponse {

	public MoveResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 111;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// The reply is skipped entirely when mTimer is null.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 111;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				// This cast fails with ClassCastException if the response is of a different type.
				MoveORCopyORDeleteResponse obj = (MoveORCopyORDeleteResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
