/*
 * Receives the outcome of each HTTP call and folds it into the shared DataCache singleton. A reply
 * comes in through OnResponse, and a timer armed by startTimer runs the timeout path. That path
 * sends a message to the handler and counts a failure. The failure counter is static, so all
 * instances add to one shared run of failures, and both paths guard it with the class lock.
 */
package com.obbetia.intelligentrouter.http.message;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.ResponseListener;
import com.obbetia.intelligentrouter.service.DiscoveryService;

import java.util.Timer;
import java.util.TimerTask;

public class HttpResponse implements ResponseListener {

	protected static final int MAXCOUNT = 5;
	protected Timer mTimer;
	protected Handler mHandler;
	// consecutive failed responses; once MAXCOUNT is reached an admin is set offline
	protected static int count = 0;
	
	/**
	 * Runs once after the scheduled delay: it cancels the timer, then reports the timeout and
	 * counts it as a failure.
	 */
	private TimerTask mTimerTask=new TimerTask()  
	{  
		public void run()  
		{  
			stopTimer();
			sendTimeOutMessage();
		}  
	};  
	
	/**
	 * Each instance gets its own Timer; handler may be null, since sendTimeOutMessage checks it.
	 */
	public HttpResponse(Handler handler)
	{
		this.mHandler = handler;
		mTimer = new Timer();
	}
	
	protected void stopTimer()
	{
		// Nulling mTimer after cancel makes a second call a no-op.
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void startTimer()
	{
		// Fixed delay of 15 × 1000 = 15000 ms.
		mTimer.schedule(mTimerTask, 15 * 1000);
	}
	
	public void startTimer(long miliTime)
	{
		mTimer.schedule(mTimerTask, miliTime);
	}
	
	@Override
	public <R> void OnResponse(R mResponse) {
		if(mResponse == null){
			countFailure();
		}
		else {
			// Same class lock as the static synchronized countFailure, so a reset cannot
			// interleave with an increment.
			synchronized (HttpResponse.class) {
				count = 0;
			}
			// This reads the cached error code before the update below, so it reflects the
			// previous reply.
			boolean condition1 = DataCache.getInstance().getmRouterStatus().getErrorCode().equals("31221");
			boolean condition2 = DataCache.getInstance().getUserInfo().isLogout() &&
						!(DataCache.getInstance().getUserInfo().isAdmin() && DataCache.getInstance().getDeviceinfo() != null);
			// Example: with the cached code "0", a logged-out admin with device info gives
			// condition2 false, so the user is set online.
			boolean canSetLogin = !condition1 && !condition2;
			
			if(canSetLogin){
				DataCache.getInstance().setOnLine(); //login to router
			}
			// Assumes every non-null reply is a ResponseMessage; any other type throws
			// ClassCastException here.
			ResponseMessage msg = (ResponseMessage) mResponse;
			if(msg.getStatusCode() != 200 && msg.getError_code() != null){
				DataCache.getInstance().getmRouterStatus().setErrorCode(msg.getError_code());
				if(msg.getError_code().equals("31053") || msg.getError_code().equals("31044")){
					DataCache.getInstance().setOffLine();
					DiscoveryService.getInstance().onConnectionOpened();
				}
				else if("31028".equals(msg.getError_code())){
					DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(true);
					DataCache.getInstance().getmRouterStatus().setConnect_terminal("0");
				}
				else if("31029".equals(msg.getError_code())){
					DataCache.getInstance().getUserInfo().setRouter_mac(null);
				}
				else if("31223".equals(msg.getError_code())){
					DataCache.getInstance().setDeviceinfo(null);
				}
			}else{
				
				// Reached on status 200, or on another status with no error code: the router is
				// marked reachable and the code reset to "0".
				DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(false);
				DataCache.getInstance().getmRouterStatus().setErrorCode("0");
			}
			
			 Log.i("error_code", "**********************************************");
			 Log.i("",DataCache.getInstance().getmRouterStatus().getErrorCode());

		}
		
		
	}

	
	protected void sendTimeOutMessage(){
		Message message = new Message();    
	    // The text goes in obj, and what stays 0, so the handler tells this message apart by its
	    // obj alone.
	    message.obj = "操作超时，请检查网络，重试!";
	    if(mHandler != null){
	    	mHandler.sendMessage(message); 
	    }
	    
	    countFailure();
	}

	// A null reply or a timeout is a failure. With MAXCOUNT 5, failures one to five only count;
	// the sixth in a row sets an admin offline, as does every later one.
	private static synchronized void countFailure() {
		if(count < MAXCOUNT){
			count ++;
		}else{
			if(DataCache.getInstance().getUserInfo().isAdmin()){
				DataCache.getInstance().setOffLine();
			}
		}
	}
	

	
}
