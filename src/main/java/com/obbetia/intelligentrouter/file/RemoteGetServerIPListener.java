/*
 * Receives the server-address reply for a remote transfer and posts it to the Handler as message
 * code 133. It first tags the reply with resid so the receiver knows which resource it belongs to.
 * A timeout or a null response posts code 133 with a null obj, and a timeout first runs the base
 * timeout handling.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;

public class RemoteGetServerIPListener extends HttpResponse {

	/**
	 * Set this before the reply arrives; otherwise a null resid is attached.
	 */
	private String resid;
	
	public RemoteGetServerIPListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 133;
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
			msg.what = 133;
			if (response == null) {
				Log.i("SmartRouter", "UploadGetServiceIp is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				RemoteRequestloadFileResponse obj = (RemoteRequestloadFileResponse) response;
				obj.setResid(resid);
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}
}
