/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 68. On status 200
 * it also writes the name held in router_name into the router status kept by DataCache.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class UpdateRouterNameResponseListener extends HttpResponse {
	/**
	 * Set through setRouter_name before the response arrives and read only on a 200 status, so an
	 * unset field writes null as the name.
	 */
	private String router_name;
	
	public UpdateRouterNameResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 68;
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
			msg.what = 68;
			if (response == null) {
				Log.i("UpdateRouterName", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				NoBodyResponse obj = (NoBodyResponse) response;
				int code = obj.getStatusCode();
				if(code == 200){
					DataCache.getInstance().getmRouterStatus().setName(router_name);
				}
				// Posted for every status code, so the handler sees failures as well as successes.
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}
}
