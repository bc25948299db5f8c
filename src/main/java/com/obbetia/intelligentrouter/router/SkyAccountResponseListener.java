/*
 * Relays the outcome of an HTTP call to a Handler as a Message with what set to 49. The message
 * carries a SkyAccountInfoResponse as obj, or null when sendTimeOutMessage runs or the response is
 * null.
 */
package com.obbetia.intelligentrouter.router;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.SkyAccountInfoResponse;

public class SkyAccountResponseListener extends HttpResponse
{

  public SkyAccountResponseListener(Handler handler)
  {
    super(handler);
  }

  /**
   * Neither override here calls its superclass version; each one only builds and posts message 49.
   */
  @Override
  public void sendTimeOutMessage()
  {
    Message msg = new Message();
    msg.what = 49;
    msg.obj = null;
    if (mHandler != null)
    {
      mHandler.sendMessage(msg);
    }
  }

  @Override
  public <R> void OnResponse(R response)
  {
    if (mTimer != null)
    {
      stopTimer();
      Message msg = new Message();
      msg.what = 49;
      if (response == null)
      {
        Log.i("IntelligentRouter", "response is null");
        msg.obj = null;
        if (mHandler != null)
        {
          mHandler.sendMessage(msg);
        }
      }
      else
      {
        // A response of any other type throws ClassCastException at this cast.
        SkyAccountInfoResponse obj = (SkyAccountInfoResponse) response;
        obj.getStatusCode();
        msg.obj = obj;
        if (mHandler != null)
        {
          mHandler.sendMessage(msg);
        }
      }

    }
  }
}
