/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 41. On status 200
 * it also copies the six values held in its fields into the DataCache singleton. Callers must set
 * those fields through the setters before the response arrives, since OnResponse reads them only
 * at that point, and unset fields pass on as null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class SetWifiResponseListener extends HttpResponse {
	/**
	 * OnResponse reads these six fields only on a 200 status, and passes them to UpdateCurrentWiFi
	 * in this order.
	 */
	private String name24g;
	private String password24g;
	private String enable_wifi_24;
	private String name5g;
	private String password5g;
	private String enable_wifi_5;

	public SetWifiResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 41;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// If mTimer is null, nothing is posted at all, not even for a null response.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 41;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				NoBodyResponse obj = (NoBodyResponse) response;
				int code = obj.getStatusCode();
				// Any other status, such as 500, leaves the cache untouched but still posts the
				// response to the handler.
				if (code == 200) {
					DataCache.getInstance().UpdateCurrentWiFi(name24g, password24g, enable_wifi_24, name5g, password5g,
							enable_wifi_5);
				}
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}

	public String getName24g() {
		return name24g;
	}

	public void setName24g(String _name24g) {
		name24g = _name24g;
	}

	public String getPassword24g() {
		return password24g;
	}

	public void setPassword24g(String _password24g) {
		password24g = _password24g;
	}

	public String getEnable_wifi_24() {
		return enable_wifi_24;
	}

	public void setEnable_wifi_24(String _enable_wifi_24) {
		enable_wifi_24 = _enable_wifi_24;
	}

	public String getName5g() {
		return name5g;
	}

	public void setName5g(String _name5g) {
		name5g = _name5g;
	}

	public String getPassword5g() {
		return password5g;
	}

	public void setPassword5g(String _password5g) {
		password5g = _password5g;
	}

	public String getEnable_wifi_5() {
		return enable_wifi_5;
	}

	public void setEnable_wifi_5(String _enable_wifi_5) {
		enable_wifi_5 = _enable_wifi_5;
	}
}
