/*
 * Restarts the router from a confirm dialog and reports the outcome. Confirming records the band
 * and whether the session is remote, then calls RouterManager.restart with mHandler under a
 * loading view. ResponseRestartMethod handles the reply. A remote session finishes at once and
 * marks the cached router as unreachable. A local session reconnects to the cached current Wi-Fi
 * through WifiConnect, and a Boolean result ends in wifiConnectSuccess, which closes the screen.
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
public class RouterRestart extends Activity{

	private RouterManager mRouterManager;
	private RouterOperateLoading mLoadingView;
	private TextView title;
	private ImageButton returnBtn;
	private Button routerOperate;
	/**
	 * Band captured at confirm time; only "_5G" selects the 5G credentials when reconnecting.
	 */
	private String wifiType = null;
	/**
	 * True when the session was not remote at confirm time, so the reply leads to a Wi-Fi
	 * reconnect instead of an immediate close.
	 */
	private boolean needConnect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_restart);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.router_restart);
		
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				DataCache.getInstance().finishActivity(RouterRestart.this);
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
        	case 25:
        		
        		// onDestroy nulls mHandler, so a reply that arrives after it returns without any
        		// work or super.handleMessage.
        		if(mHandler != null)
        			ResponseRestartMethod(msg);
        		else
        			return;
        		break;
        	// wifiConnectSuccess casts obj to Boolean.
        	case 350:
        		wifiConnectSuccess(msg);
        		break;
        	default:
        		break;
        	}
            super.handleMessage(msg);
        }
	};
	/**
	 * 重启路由请求结果
	 */
	public void ResponseRestartMethod(Message msg){
		
		// A null obj is reported as a failed restart, and the screen stays open.
		if(msg.obj == null){
			
			mLoadingView.end();
			Toast.makeText(RouterRestart.this, R.string.router_restart_fail, Toast.LENGTH_SHORT).show();
			
		}else{
			
			NoBodyResponse objResponse = (NoBodyResponse)msg.obj;
			if(objResponse.getStatusCode() == 200){
				
	        	// Remote session: success is reported at once, and the cached status is flagged
	        	// unreachable before the screen closes.
	        	if(!needConnect){
	        		
	        		mLoadingView.end();
	        		DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(true);
	        		Toast.makeText(RouterRestart.this, R.string.router_restart_success, Toast.LENGTH_SHORT).show();
    				DataCache.getInstance().finishActivity(RouterRestart.this);

				}else{

					// Unlike the reset, this reconnects with the names and passwords already in
					// the cached current Wi-Fi using WPA, passing count 31 and delay 45*1000 =
					// 45000.
					WifiConnect wifiConnect = new WifiConnect(this, mHandler);
					wifiConnect.setMaxCount(31);
	        		wifiConnect.setDefaultDelayTime(45*1000);

	        		// The band used before the restart picks between the 5G and 2.4G credentials.
	        		if(wifiType.equals("_5G"))
	        			wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi().getName5g(), DataCache.getInstance().getCurrentWiFi().getPassword5g(), 
	        					WifiConnect.WifiCipherType.WIFICIPHER_WPA);
	        		else
	        			wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi().getName24g(), DataCache.getInstance().getCurrentWiFi().getPassword24g(), 
	        					WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					
				}
			}else{
				
				mLoadingView.end();
				// Non-200 status: the loading view ends and the error code is shown, while the
				// screen stays open.
				Constants.showErrowCode(RouterRestart.this, objResponse.getError_code());
			}
		}
	}
	
	public void wifiConnectSuccess(Message msg){
		
		// Both branches close the screen; a failed reconnect shows the success text with the Wi-Fi
		// failure tip appended, because the restart itself returned 200.
		mLoadingView.end();
		boolean isSuccess = (Boolean)msg.obj;
		if(isSuccess)
			Toast.makeText(RouterRestart.this, R.string.router_restart_success, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(RouterRestart.this, getString(R.string.router_restart_success)
					+ getString(R.string.tips_wifi_connect_fail), Toast.LENGTH_SHORT).show();
		DataCache.getInstance().finishActivity(RouterRestart.this);
	}
	
	/**
	 * 确认重启路由的提示dialog
	 */
	public Dialog onHintDialog(){
		
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(RouterRestart.this);
		customBuilder.setTitle(R.string.tips_warm_prompt)
		.setMessage(R.string.tips_router_restart_confirm)
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Band and mode are read before the request is sent, and
						// ResponseRestartMethod depends on them when the reply arrives.
						wifiType = DataCache.getInstance().getWifiType();//获取当前连接信号的类型-2.4G / 5G
						needConnect = !DataCache.getInstance().isRemote();
						
						int tips;
						if(DataCache.getInstance().isRemote())
							tips = R.string.start_restart_router;
						else
							tips = R.string.start_restart_router_needconnect;
						// The loading view starts only when restart returns true; otherwise a
						// network error toast is shown.
						if(mRouterManager.restart(mHandler)){
							
							mLoadingView.setText(tips);
							mLoadingView.start();
							
						}else
							Toast.makeText(RouterRestart.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});

		return customBuilder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading is shown, back returns false without calling super, so the key cannot
			// leave mid-restart.
			if(!mLoadingView.isShow())
				DataCache.getInstance().finishActivity(RouterRestart.this);
			else
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The handler's null checks test this field to ignore late replies; System.gc() is only a
		// request.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
