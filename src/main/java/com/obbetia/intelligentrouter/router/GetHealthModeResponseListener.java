/*
 * Delivers the result of a health-mode query to a Handler as message code 72, posted from the
 * timeout path with a null obj or from the reply path with the parsed response.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

public class GetHealthModeResponseListener extends HttpResponse {

    public GetHealthModeResponseListener(Handler mHandler) {
        super(mHandler);
    }

    @Override
    public void sendTimeOutMessage() {
        super.sendTimeOutMessage();

        Message message = new Message();
        message.what = 72;
        message.obj = null;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        super.OnResponse(response);
        // Stops here with no message when mTimer is null; otherwise stopTimer runs before the
        // message is built.
        if (mTimer == null)
            return;
        stopTimer();

        Message message = new Message();
        message.what = 72;
        if (response == null) {
            Log.i("GetHealthMode", "response is null");
            message.obj = null;
            if (mHandler != null)
                mHandler.sendMessage(message);
        } else {
            // A non-null reply must be a GetHealthModeResponse or the cast throws; with a null
            // mHandler the message is built but never posted.
            GetHealthModeResponse healthModeResponse = (GetHealthModeResponse) response;
            healthModeResponse.getStatusCode();
            message.obj = healthModeResponse;
            if (mHandler != null)
                mHandler.sendMessage(message);
        }
    }
}
