/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 51, and keeps the
 * DataCache terminal list in step with it. On status 200 it stores the returned list, and any
 * other status clears the list.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;

public class TerminalStatusResponseListener extends HttpResponse {

	public TerminalStatusResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 51;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 51;
			// A null response, or a call to sendTimeOutMessage, leaves the cached terminal list as
			// it was; only a non-null response changes it.
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				TerminalStatusResponse obj = (TerminalStatusResponse) response;
				int code = obj.getStatusCode();
				if (code == 200) {
					DataCache.getInstance().setTerminalList(obj.getList());
				} else {
					// For example, a status of 404 empties the cached list before the response is
					// still posted to the handler.
					DataCache.getInstance().clearTerminalList();
				}
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}
}
