/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 53. On status 200
 * it also pushes the seven values held in its fields into the DataCache singleton through
 * updateTerminal. The fields are set through the setters before the response arrives and are read
 * only in OnResponse. sendTimeOutMessage posts message 53 with a null obj and touches no cache.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;

public class TerminalControlResponseListener extends HttpResponse{
	
	/**
	 * None of these fields is checked, so any field left unset reaches updateTerminal as null.
	 */
	private String can_internet;
	private String limit_upload;
	private String limit_download;
	private String mac;
	private String can_store_public;
	private String can_store_private;
	private String name;
	
	
	public TerminalControlResponseListener(Handler handler) {
		super(handler);
	}

	@Override
	public void sendTimeOutMessage() {
		super.sendTimeOutMessage();
		Message msg = new Message();
		msg.what = 53;
		msg.obj = null;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public <R> void OnResponse(R response) {
		super.OnResponse(response);
		// While mTimer is null, the response is dropped and no message is posted.
		if (mTimer != null) {
			stopTimer();
			Message msg = new Message();
			msg.what = 53;
			if (response == null) {
				Log.i("IntelligentRouter", "response is null");
				msg.obj = null;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				NoBodyResponse obj = (NoBodyResponse) response;
				int code = obj.getStatusCode();
				if(code == 200){
					DataCache mCache = DataCache.getInstance();
					// The argument order differs from the field order: can_store_private comes
					// before can_store_public. A change to either side must keep the two matched.
					mCache.updateTerminal(getMac(), getName(), getLimit_upload(),
							getLimit_download(), getCan_internet(), getCan_store_private(),getCan_store_public());
				}
				// The message is posted whatever the status code, so the handler must check the
				// code itself.
				msg.obj = obj;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}

		}
	}

	public String getCan_internet() {
		return can_internet;
	}

	public void setCan_internet(String can_internet) {
		this.can_internet = can_internet;
	}

	public String getLimit_upload() {
		return limit_upload;
	}

	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}

	public String getLimit_download() {
		return limit_download;
	}

	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getCan_store_public() {
		return can_store_public;
	}

	public void setCan_store_public(String can_store_public) {
		this.can_store_public = can_store_public;
	}

	public String getCan_store_private() {
		return can_store_private;
	}

	public void setCan_store_private(String can_store_private) {
		this.can_store_private = can_store_private;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
