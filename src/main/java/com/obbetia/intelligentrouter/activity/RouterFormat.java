/*
 * Asks the user to confirm, then has the router format its disk and reports the result. The
 * confirm button of onHintDialog sends the request through RouterManager with mHandler. The reply
 * comes back as message 66 and is handled by ResponseFormatRouterDiskMethod, which ends the
 * loading view, shows the outcome, asks for the router status again and closes the screen. While
 * the loading view is up, the back key is ignored.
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
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * RouterFormat.java
 * classes:路由器格式化硬盘
 */
@SuppressLint("HandlerLeak")
public class RouterFormat extends Activity{
	
	private RouterOperateLoading mLoadingView;
	
	private TextView title;
	private ImageButton returnBtn;
	private Button routerOperate;
	
	private RouterManager mRouterManager;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_format);
		DataCache.getInstance().addActivity(this);
		
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.router_format);		
		
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this,R.id.operate_loading);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterFormat.this);
			}});
		
		routerOperate = (Button)findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onHintDialog().show();
			}});
		
	}
	
	/**
	 * The null check drops replies that arrive after onDestroy; message 66 is the format reply,
	 * and other codes pass to super unhandled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mHandler != null){
				switch (msg.what) {
				case 66:
					ResponseFormatRouterDiskMethod(msg);
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	
	//格式化硬盘
	@SuppressLint("ShowToast")
	@SuppressWarnings("static-access")
	public void ResponseFormatRouterDiskMethod(Message msg) {
		// Runs first, so the loading view closes whatever the reply holds.
		mLoadingView.end();
		// A null reply object still shows the errorcode_31026 toast, asks for the router status
		// with a null handler and closes the screen.
		if (msg.obj == null) {
			Toast.makeText(this, R.string.errorcode_31026, Toast.LENGTH_SHORT).show();
			mRouterManager.routerStatus(null);
			finish();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				Toast.makeText(this, R.string.errorcode_31026, Toast.LENGTH_SHORT).show();
			}else{
				// Any status other than 200 shows the message for the error code carried in the
				// reply.
				Constants.showErrowCode(this, objResponse.getError_code());
			}
			mRouterManager.routerStatus(null);
			finish();
		}
	}

	/**
	 * 硬盘格式化确认
	 */
	public Dialog onHintDialog(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_router_format_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Only a true return shows the loading view and waits for the
								// reply on mHandler; a false return shows a network error instead.
								if(mRouterManager.formatRouterDisk( mHandler)){
									mLoadingView.setText(R.string.start_format_router_disk);
									mLoadingView.start();
								}else{
									Toast.makeText(RouterFormat.this, R.string.error_network_error,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the default back handling, so the screen
			// cannot be left while formatting runs.
			if (mLoadingView.isShow()) {
				return false;
			}else {
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// From here on, handleMessage ignores any late reply.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();	
	}

}
