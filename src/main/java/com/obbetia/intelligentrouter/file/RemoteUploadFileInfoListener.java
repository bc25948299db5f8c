/*
 * Handles the reply to the file-info request of a remote upload. An error_code of exactly "0"
 * triggers FileManager.RemoteGetServerIp with the stored resid and true, and no code 131 message
 * is sent. Anything else, including a null error_code, posts the reply with path and resid set.
 * Timeouts and null responses post code 131 with a null obj.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;

public class RemoteUploadFileInfoListener extends HttpResponse {

	/**
	 * Set this before the reply arrives; it is forwarded to RemoteGetServerIp on success or
	 * attached to the error reply.
	 */
	private String resid;
	private String path;
	
	public RemoteUploadFileInfoListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 131;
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
			msg.what = 131;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				RemoteRequestloadFileResponse obj = (RemoteRequestloadFileResponse) response;
				obj.setPath(path);
				// On success, continue by asking for the upload server address
				if (obj.getError_code() != null 
						&& obj.getError_code().equals("0")) {
					FileManager manager = new FileManager();
					manager.RemoteGetServerIp(mHandler, resid, true);
				} else {
					obj.setResid(resid);
					msg.obj = obj;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	
}
