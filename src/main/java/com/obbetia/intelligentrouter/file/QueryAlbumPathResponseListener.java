/*
 * Handles the album-path query. On a timeout or a null response it posts message code 84 with a
 * null obj, and on a reply it posts the QueryAlbumPathResponse. When the status is 200, the album
 * path is stored in the DataCache singleton before posting, so the receiver can read it from the
 * cache.
 */
package com.obbetia.intelligentrouter.file;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.QueryAlbumPathResponse;

public class QueryAlbumPathResponseListener extends HttpResponse {
	
	public QueryAlbumPathResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		// The base timeout handling runs before the code 84 message is built.
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 84;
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
			msg.what = 84;
			if (response == null) {
				Log.i("LedControl", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}

			} else {
				QueryAlbumPathResponse obj = (QueryAlbumPathResponse) response;
				int statusCode = obj.getStatusCode();
				if (statusCode == 200) {
					DataCache.getInstance().setAlbumBackupPath(obj.getAlbum_path());
				}
				
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

}
