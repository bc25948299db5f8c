/*
 * Handles a router status request. A non-null reply updates the shared DataCache router status,
 * and a 200 reply also copies the router MAC and name into the cached user info before the Handler
 * gets message code 64. Timeouts and null replies post code 64 with a null obj.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RouterStatusResponse;

public class RouterStatusResponseListener extends HttpResponse {

	public RouterStatusResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 64;
		message.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		if (mTimer == null)
			return;
		stopTimer();

		Message message = new Message();
		message.what = 64;
		if (response == null) {
			Log.i("IntelligentRouter", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			RouterStatusResponse routerStatusResponse = (RouterStatusResponse) response;
			// This update runs before the status check, so non-200 replies reach the cache too.
			DataCache.getInstance().updateRouterStatus(routerStatusResponse);
			final int statusCode = routerStatusResponse.getStatusCode();

			if (statusCode == 200) {
				// A missing MAC becomes "0" on the response itself, so both the user info and the
				// posted message see "0"; the name is copied even if it is null.
				if (routerStatusResponse.getMac() == null) {
					routerStatusResponse.setMac("0");
				}
				DataCache.getInstance().getUserInfo().setRouter_mac(routerStatusResponse.getMac());
				DataCache.getInstance().getUserInfo().setRoute_name(routerStatusResponse.getName());
			}
			message.obj = routerStatusResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
}
