/*
 * Reports the result of a firmware-info request to a Handler as a message with what code 70.
 * Timeouts and null replies both carry a null obj, so the receiver can tell them apart only from a
 * success, which carries the cast response.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetFirmwareInfoResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetFirmwareInfoResponseListener extends HttpResponse {
    public GetFirmwareInfoResponseListener(Handler mHandler) {
        super(mHandler);
    }

    @Override
    public void sendTimeOutMessage() {
        super.sendTimeOutMessage();

        Message message = new Message();
        message.what = 70;
        message.obj = null;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // A null mTimer ends the call with nothing posted; otherwise the timer is stopped before
        // the message is built.
        if (mTimer == null)
            return;
        stopTimer();

        Message message = new Message();
        message.what = 70;
        if (response == null) {
            Log.i("GetFirmwareInfo", "response is null");
            message.obj = null;
            if (mHandler != null)
                mHandler.sendMessage(message);
        } else {
            // Any response type other than GetFirmwareInfoResponse throws ClassCastException here.
            GetFirmwareInfoResponse getFirmwareInfoResponse = (GetFirmwareInfoResponse) response;
            getFirmwareInfoResponse.getStatusCode();
            message.obj = getFirmwareInfoResponse;
            if (mHandler != null)
                mHandler.sendMessage(message);
        }
    }
}
