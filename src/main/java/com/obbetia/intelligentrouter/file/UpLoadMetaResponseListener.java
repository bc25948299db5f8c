/*
 * Reports an upload-meta request to the Handler as message code 103. It posts the
 * UploadMetaResponse on a reply and a null obj on a timeout or null response. Its timeout path
 * does not call the base sendTimeOutMessage.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.UploadMetaResponse;

public class UpLoadMetaResponseListener extends HttpResponse {

	public UpLoadMetaResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 103;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// The reply is handled only while mTimer is set, and stopTimer runs before the message is
		// built.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 103;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				UploadMetaResponse obj = (UploadMetaResponse) response;
				obj.getStatusCode();
				
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
}
