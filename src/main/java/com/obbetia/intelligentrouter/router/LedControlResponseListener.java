/*
 * Reports an LED control request to a Handler as message code 82 and, on HTTP 200, stamps the
 * response with the value stored through setmLed_control. Timeouts and null replies post the same
 * code with a null obj.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.LedControlResponse;

public class LedControlResponseListener extends HttpResponse{

	public LedControlResponseListener(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();

		Message message = new Message();
		message.what = 82;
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
		message.what = 82;
		if (response == null) {
			Log.i("LedControl", "response is null");
			message.obj = null;
			if (mHandler != null)
				mHandler.sendMessage(message);
		} else {
			LedControlResponse ledControlResponse = (LedControlResponse) response;
			final int statusCode = ledControlResponse.getStatusCode();
			// Only a 200 status copies mLed_control into the response; any other code leaves the
			// response as received.
			if (statusCode == 200) {
				ledControlResponse.setClose_led(mLed_control);
			}
			message.obj = ledControlResponse;
			if (mHandler != null)
				mHandler.sendMessage(message);
		}
	}
	/**
	 * Must be set before the reply arrives; if left unset, a 200 reply receives null.
	 */
	private String mLed_control;
	public String getmLed_control() {
		return mLed_control;
	}

	public void setmLed_control(String mLed_control) {
		this.mLed_control = mLed_control;
	}
}
