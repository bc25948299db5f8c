/*
 * Runs one blocking router discovery request and turns the reply into a Deviceinfo. The
 * constructor starts a looper thread whose Handler receives message 23 from
 * DiscoveryResponseListener, carrying either the response or null on timeout.
 * handleDiscoveryResponse stores the result in mRouterDevice, and notifyRun releases the caller
 * waiting in discovery(). mHandlerReady holds discovery() back until that Handler exists, and
 * mAnswered lets the wait end even if the reply was handled before waiting began.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.api.Discovery;
import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.message.DiscoveryResponse;

import java.util.concurrent.CountDownLatch;

@SuppressLint("HandlerLeak")
public class DeviceDiscovery {
	private MessageSenderThread mSenderThread = new MessageSenderThread();
	private Object mSyncObject = new Object();
	/**
	 * Counted down by the sender thread right after it creates its Handler, so the listener is
	 * built with that handler rather than null.
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);
	private volatile boolean mAnswered;

	public DeviceDiscovery() {
		
		// The Handler is created only once this thread runs; discovery() waits for it.
		new Thread(mSenderThread).start();
	}

	public Deviceinfo discovery() {
		Log.i("IntelligentRouter", "discovery enter!");
		String routerIp = DataCache.getInstance().getRouterIP();
		String sysEntry = "http://" + routerIp + ":" + Constants.ROUTER_PORT;
		FmsHttpClient<DiscoveryResponse> httpclient = new FmsHttpClient<DiscoveryResponse>(
				sysEntry, false, null);

		try {
			mHandlerReady.await();
		} catch (InterruptedException e) {
		}
		DiscoveryResponseListener listener = new DiscoveryResponseListener(
				mSenderThread.getHandler());
		httpclient.setResponseListener(listener);
		httpclient.setMethod("discovery");
		Discovery request = new Discovery();
		// The timer starts before execute so an unanswered request still yields message 23 with
		// null; mAnswered is cleared before sending so an earlier call's answer cannot end this
		// wait.
		listener.startTimer();
		mAnswered = false;
		httpclient.execute(request);
		// Blocks until the sender thread has handled the response or the timeout
		synchronized (mSyncObject) {
			try {
				// Woken by notifyRun, which the handler calls after storing the result of message
				// 23. mAnswered keeps a notify that comes before this wait.
				while (!mAnswered) {
					mSyncObject.wait();
				}
			} catch (Exception e) {
			}
		}
		// Null when the reply timed out, was empty, had a status other than 200 or carried no
		// sysentry.
		return mSenderThread.mRouterDevice;
	}

	class MessageSenderThread implements Runnable {
		private Handler mHandler = null;
		private Deviceinfo mRouterDevice;

		public MessageSenderThread() {

		}

		public Handler getHandler() {
			return mHandler;
		}

		private void handleDiscoveryResponse(Message msg) {
			// Cleared first so a failed reply yields null instead of the device from an earlier
			// discovery.
			mRouterDevice = null;
			if (msg.obj != null) {
				DiscoveryResponse response = (DiscoveryResponse) msg.obj;
				if (response.getStatusCode() == 200) {
					if (response.getSysentry() != null) {
						mRouterDevice = new Deviceinfo();
						mRouterDevice.setName(response.getName());
						mRouterDevice.setSysEntry(response.getSysentry());
						mRouterDevice.setMacAddress(response.getMac());
						mRouterDevice.setFile_entry(response.getFile_entry());
						mRouterDevice.setRouter_name(response.getRouter_name());
						mRouterDevice.setHas_config(response.getHas_config());
						mRouterDevice.setOld_version(response.getOld_version());
						mRouterDevice.setNew_version(response.getNew_version());
						mRouterDevice.setTerminal_mac(response.getTerminal_mac());
						mRouterDevice.setRouter_id(response.getRouter_id());
					}
				}

			}
		}

		@Override
		public void run() {
			// The no-argument Handler binds to this thread's Looper, so it must follow
			// Looper.prepare; Looper.loop then keeps the thread serving messages.
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 23) {
						handleDiscoveryResponse(msg);
						notifyRun();
					}
				}
			};
			mHandlerReady.countDown();
			Looper.loop();
		}

	}

	/**
	 * The flag is set under the lock before notify, so the waiter either sees true or is already
	 * waiting when notify arrives.
	 */
	public void notifyRun() {
		synchronized (mSyncObject) {
			mAnswered = true;
			mSyncObject.notify();
		}
	}

}
