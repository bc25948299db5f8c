/*
 * Runs a router factory reset, started from a confirm dialog, and follows it to the end.
 * Confirming records the Wi-Fi band and whether the session is remote, then calls
 * RouterManager.restore with mHandler while a loading view is shown. The handler passes the reply
 * to ResponseRestoreMethod. A remote session then checks the cached router status every 5 seconds.
 * A local session rejoins the router's open network through WifiConnect, and a Boolean result ends
 * in wifiConnectSuccess. onDestroy nulls mHandler, which the handler checks so that late messages
 * do nothing.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.RouterOperateLoading;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

@SuppressLint("HandlerLeak")
public class RouterReset extends Activity{

	private RouterManager mRouterManager;
	private RouterOperateLoading mLoadingView;
	private TextView title;
	private ImageButton returnBtn;
	private Button routerOperate;
	/**
	 * Band captured when the reset is confirmed; only the exact value "_5G" selects the 5G network
	 * when rejoining, and any other value selects the 2.4G one.
	 */
	private String wifiType = null;
	/**
	 * True when the session was not remote at confirm time, so the phone must rejoin the router's
	 * Wi-Fi after the reset instead of polling status.
	 */
	private boolean needConnect = false;
	private String initWifiName;
	
	private static final int GET_ROUTER_INITCONFIG = 1000;
	/**
	 * Counts status checks after a remote reset; it is set back to 0 before the first check, so a
	 * repeated reset starts a fresh count.
	 */
	private int getConfigCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_reset);
		
		// Registered with DataCache, which every exit on this screen then asks to close it through
		// finishActivity.
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.router_reset);
		
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterReset.this);
			}
		});
		routerOperate = (Button)findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onHintDialog().show();
			}
		});
		
	}
	
	private Handler mHandler = new Handler()
	{ 
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
        	case 33:
        		
        		// onDestroy sets mHandler to null; a reply that arrives after that returns here
        		// and skips both the work and super.handleMessage.
        		if(mHandler != null)
        			ResponseRestoreMethod(msg);
        		else
        			return;
        		break;
        	// wifiConnectSuccess casts obj to Boolean, the same form the no-name fallback builds
        	// by hand.
        	case 350:
        		wifiConnectSuccess(msg);
        		break;
        	case GET_ROUTER_INITCONFIG:
        		
        		if(mHandler != null){
        			
        			// Success needs the cached status to show no config and a reachable router;
        			// this handler only reads those flags and never sets them.
        			if(!DataCache.getInstance().getmRouterStatus().isHas_config() && !DataCache.getInstance().getmRouterStatus().isIs_router_unreachable()){
        				
        				mLoadingView.end();
        				Toast.makeText(RouterReset.this, R.string.router_reset_success, Toast.LENGTH_SHORT).show();
        				
        			}else{
        				
        				// Starting from 0, checks are rescheduled while the count is at most 15,
        				// so 17 checks run in all, the last about 85 s after the reply; then the
        				// screen closes without a toast.
        				if(getConfigCount <= 15){
	        				getConfigCount++;
	        				mHandler.sendEmptyMessageDelayed(GET_ROUTER_INITCONFIG, 5*1000);
        				}else
        					DataCache.getInstance().finishActivity(RouterReset.this);
        			}
        		}else
        			return;
        		break;
        	default:
        		break;
        	}
            super.handleMessage(msg);
        }
	};
	/**
	 * 恢复出厂设置请求结果
	 */
	public void ResponseRestoreMethod(Message msg){
		
		// A null obj is reported as a failed reset.
		if(msg.obj == null){
			
			mLoadingView.end();
			Toast.makeText(RouterReset.this, R.string.router_reset_fail, Toast.LENGTH_SHORT).show();
			
		}else{
			
			NoBodyResponse objResponse = (NoBodyResponse)msg.obj;
			if(objResponse.getStatusCode() == 200){
				
	        	// Remote session: the reset is confirmed by polling the status every 5 s, with no
	        	// reconnect.
	        	if(!needConnect){

					getConfigCount = 0;
            		mHandler.sendEmptyMessageDelayed(GET_ROUTER_INITCONFIG, 5*1000);

				}else{

					// The device name is read again here; if none is known, there is no network
					// to rejoin, and the reset ends as a failed rejoin does.
					if(DataCache.getInstance().getDeviceinfo() != null)
						initWifiName = DataCache.getInstance().getDeviceinfo().getName();
					if(initWifiName != null){
		        		
		        		WifiConnect wifiConnect = new WifiConnect(RouterReset.this, mHandler);
		        		// Count 5 and delay 50*1000 = 50000 are handed to WifiConnect, which was
		        		// given mHandler for its callbacks.
		        		wifiConnect.setMaxCount(5);
		        		wifiConnect.setDefaultDelayTime(50*1000);
		        		// The cache is set to the post-reset open networks: the device name for
		        		// 2.4G and the name plus "_5G" for 5G, both with empty passwords, e.g.
		        		// "R1" and "R1_5G".
		        		DataCache.getInstance().UpdateCurrentWiFi(initWifiName, "", "1", initWifiName+"_5G", "", "1");
		        		// The band used before the reset picks the target, so a 5G user rejoins
		        		// name+"_5G" with no password.
		        		if(wifiType.equals("_5G"))
		        			wifiConnect.Connect(initWifiName+"_5G", "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
		        		else
		        			wifiConnect.Connect(initWifiName, "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
		        		
		        	} else {
		        		// A hand-built Message with obj false goes straight to the failure branch
		        		// of wifiConnectSuccess, which closes the screen.
		        		Message failed = new Message();
		        		failed.obj = false;
		        		wifiConnectSuccess(failed);
		        	}
					
				}
			}else{
				
				mLoadingView.end();
				// Non-200 status: the loading view ends and the response's error code is shown,
				// while the screen stays open for another try.
				Constants.showErrowCode(RouterReset.this, objResponse.getError_code());
			}
		}
	}
	
	public void wifiConnectSuccess(Message msg){
		
		// The loading view always ends here, and both branches then close the screen.
		mLoadingView.end();
		boolean isSuccess = (Boolean)msg.obj;
		// On failure the success text is still shown, with the Wi-Fi failure tip appended, because
		// the reset request itself returned 200.
		if(isSuccess){
			
			DataCache.getInstance().getmRouterStatus().setHas_config(true);
			Toast.makeText(RouterReset.this, R.string.router_reset_success, Toast.LENGTH_SHORT).show();
			
		}else
			Toast.makeText(RouterReset.this, getString(R.string.router_reset_success)
					+ getString(R.string.tips_wifi_connect_fail), Toast.LENGTH_SHORT).show();
		DataCache.getInstance().finishActivity(RouterReset.this);
	}
	
	/**
	 * 确认恢复出厂设置的提示dialog
	 */
	public Dialog onHintDialog(){
		
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(RouterReset.this);
		customBuilder.setTitle(R.string.tips_warm_prompt)
		.setMessage(R.string.tips_router_reset_confirm)
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						wifiType = DataCache.getInstance().getWifiType();//获取当前连接信号的类型-2.4G / 5G
						needConnect = !DataCache.getInstance().isRemote();
						
						if(needConnect){
							
							// The device name is captured at confirm time; ResponseRestoreMethod
							// reads it again before rejoining.
							if(DataCache.getInstance().getDeviceinfo() != null)
								initWifiName = DataCache.getInstance().getDeviceinfo().getName();
							
						}else
							initWifiName = null;
						
						int tips;
						if(DataCache.getInstance().isRemote())
							tips = R.string.start_reset_router;
						else
							tips = R.string.start_reset_router_needconnect;
						// The loading view starts only when restore returns true; on false a
						// network error is shown and back stays usable.
						if(mRouterManager.restore(mHandler)){
							
							mLoadingView.setText(tips);
							mLoadingView.start();
							
						}else
							Toast.makeText(RouterReset.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});

		return customBuilder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				
			// While loading is shown, back is swallowed: false is returned without calling super,
			// so the key cannot leave mid-reset.
			if(!mLoadingView.isShow())
				DataCache.getInstance().finishActivity(RouterReset.this);
			else
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing mHandler is what the handler's null checks detect; System.gc() below is only a
		// request.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
