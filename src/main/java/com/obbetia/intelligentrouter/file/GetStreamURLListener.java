/*
 * Delivers the result of a stream-URL request to the Handler as message code 123, with a null obj
 * on a timeout or a null response. The caller must set filePath and size before the reply arrives,
 * because on status 200 they are copied onto the GetStreamURLResponse before it is posted.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetStreamURLResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetStreamURLListener extends HttpResponse {
	
	private String filePath;
	private String size;

	public GetStreamURLListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		Message msg = new Message();
		msg.what = 123;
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
			msg.what = 123;
			if (response == null) {
				Log.i("IntelligentRouter", "GetStreamURLListener response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				GetStreamURLResponse obj = (GetStreamURLResponse) response;
				int status = obj.getStatusCode();
				
				// Any status other than 200, such as 404, posts the reply without copying filePath
				// or size onto it, so the response keeps whatever values it already held for them.
				if (status == 200) {
					obj.setSize(size);
					obj.setFilePath(filePath);
				}
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
}
