/*
 * Forwards a task-progress query result to the Handler as message code 126. The obj is null for a
 * timeout or a null response and is the QueryTaskProgressResponse otherwise, leaving the status
 * for the receiver to check.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.QueryTaskProgressResponse;

public class QueryTaskProgressResponseListener extends HttpResponse {

	public QueryTaskProgressResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 126;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// Runs only while mTimer is set, stopping the timer before at most one message is sent.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 126;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				QueryTaskProgressResponse obj = (QueryTaskProgressResponse) response;
				obj.getStatusCode();
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
