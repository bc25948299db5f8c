/*
 * Turns the router's LED on or off. Each button sends ledControl through RouterManager with
 * mHandler, "0" for on and "1" for off, and shows the loading view only when the call returns
 * true. The reply arrives as message 82, and HandleLedControlRes ends the loading view, then
 * reports success from the returned close_led value or shows the error description.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.LedControlResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * RouterLedSwitch.java
 * classes:路由器led灯
 */
@SuppressLint("HandlerLeak")
public class RouterLedSwitch extends Activity{
	
	private Loading mLoading;
	
	private TextView title;
	private Context mContext;
	private ImageButton returnBtn;
	private Button routerLedOn,routerLedOff;
	
	private RouterManager mRouterManager;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_led_switch);
		DataCache.getInstance().addActivity(this);
		mContext = this;
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.router_lamp_switch);
		
		
		mRouterManager = new RouterManager();
		mLoading = new Loading(this,R.id.loading);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterLedSwitch.this);	
			}});
		
		routerLedOn = (Button)findViewById(R.id.led_on_btn);
		routerLedOn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// "0" is the value sent to turn the LED on.
				if(mRouterManager.ledControl( mHandler,"0")){
					mLoading.start(R.string.loading_txt_setting);
				}else{
					Toast.makeText(RouterLedSwitch.this, R.string.error_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}});
		
		routerLedOff = (Button)findViewById(R.id.led_off_btn);
		routerLedOff.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// "1" is the value sent to turn the LED off.
				if(mRouterManager.ledControl(mHandler,"1")){
					mLoading.start(R.string.loading_txt_setting);
				}else{
					Toast.makeText(RouterLedSwitch.this, R.string.error_network_error,
							Toast.LENGTH_SHORT).show();
				}
				
			}});
		
			}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check drops replies that arrive after onDestroy; message 82 is the LED
			// reply.
			if(mHandler != null){
				switch (msg.what) {
				case 82:
					HandleLedControlRes(msg);
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	//LED开关
	public void HandleLedControlRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			LedControlResponse objResponse = (LedControlResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				int stringId;
				// The close_led value in the reply picks the message, not the button pressed: "0"
				// reports on, and any other value reports off.
				if (objResponse.getClose_led().equals("0")) {
					stringId = R.string.led_on_success;
				}else{
					stringId = R.string.led_off_success;
				}
				// The success text goes to mLoading.startSet rather than to a toast.
				mLoading.startSet(stringId);
			}else{
				// An error reply shows the description Constants gives for its error code.
				Toast.makeText(mContext, Constants.getErrorDes(objResponse.getError_code()),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the default back handling while a
			// request is pending.
			if (mLoading.isShow()) {
				return false;
			}else {
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// From here on, handleMessage ignores any late LED reply.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
