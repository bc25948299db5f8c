/*
 * Handles a router base-info request. A 200 reply first updates the shared DataCache router
 * status, and then the outcome reaches the Handler as message code 21, with a null obj for
 * timeouts and null replies.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RouterBaseInfoResponse;

public class RouterBaseInfoResponseListener extends HttpResponse {

	public RouterBaseInfoResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 21;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// A null mTimer returns with no message.
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 21;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			RouterBaseInfoResponse routerBaseInfoResponse = (RouterBaseInfoResponse) response;
			final int statusCode = routerBaseInfoResponse.getStatusCode();
			// Non-200 replies skip the cache update but are still posted, so this listener leaves
			// the cache untouched for them.
			if (statusCode == 200){
				DataCache.getInstance().updateRouterStatus(routerBaseInfoResponse);
			}
			message.obj = routerBaseInfoResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
