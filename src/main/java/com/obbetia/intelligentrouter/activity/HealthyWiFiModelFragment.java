/*
 * Shows the router's three Wi-Fi modes ("0" standard, "1" health, "2" noclip) and lets the user
 * switch between them. LoadMsg applies a mode reported in a GetHealthModeResponse, stores it in
 * mIntensity and restarts a Timer whose startTask posts REFRESH every 300 ms, so refresh() steps
 * the circle animation on the handler's thread. Tapping a row other than the current one opens a
 * confirm dialog that asks RouterManager to set the mode, with mHandler as the reply target. The
 * reply (message 74) goes to handleSetHealthModeResponse, which either reconnects to the Wi-Fi
 * locally (result as message 350) or waits 2 s and asks the host to reload. The host, reached
 * through baseInterface, owns the loading panel and the reload.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class HealthyWiFiModelFragment extends Fragment {

	// Handler message codes; REFRESH is the animation tick posted by startTask, the other two are
	// delayed follow-ups posted after a successful mode change.
	private static final int WIFI_SET_TIPS = 1001;
	private static final int WIFI_SET_DELAY = 1002;
	private static final int REFRESH = 1000;
	
	// Delay in ms before WIFI_SET_TIPS or WIFI_SET_DELAY is handled; REFRESH_TIME is the tick
	// period in ms, so a standard-mode cycle of 4 ticks takes 1200 ms.
	private static final int WIFI_SET_SUCCESS_DELAYED = 2000;
	private static final int REFRESH_TIME = 300;
	
	private Context mContext;

	private ViewGroup mView;
	
	private TextView wifiMode;
 	private ImageView mCircle0, mCircle1, mCircle2, mCircle3;
 	private ImageView mHealthImg, mNoclipImg;
	private ImageView mStandardCheck;
	private ImageView mHealthCheck;
	private ImageView mNoclipCheck;
	
	private RelativeLayout mStandardMode, mHealthMode, mNoclipMode;

	private int count = 0 ; // 比较变量
	private int refreshCount = 4; // 标准模式是4，健康模式是3，无插件模式是5

	private Timer mTimer; // 刷新定时器
	// Code of the mode currently shown; "-1" matches none of the rows, so until the first LoadMsg
	// every row tap opens the dialog and every reported mode is applied.
	private String mIntensity = "-1";
	
	private HealthyBaseInterface baseInterface;
	private RouterManager mRouterManager;

	// This leaves baseInterface null until onCreateView takes it from the host. Response handling
	// and the dialog's confirm button call it.
	public HealthyWiFiModelFragment() {
		
	}

	// Keeps the given callback; onCreateView then leaves it as is rather than taking the host
	// activity.
	public HealthyWiFiModelFragment(HealthyBaseInterface in) {
		baseInterface = in;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = (ViewGroup) inflater
				.inflate(R.layout.healthy_wifi_page, null);
		// Falls back to the host activity only when no callback came through the constructor, so
		// the constructor's one wins.
		if (baseInterface == null && getActivity() instanceof HealthyBaseInterface) {
			baseInterface = (HealthyBaseInterface) getActivity();
		}
		mContext = mView.getContext();
		
		// Each view creation gets its own RouterManager, used only by the confirm dialog.
		mRouterManager = new RouterManager();

		wifiMode = (TextView) mView.findViewById(R.id.wifi_mode);
		mCircle0 = (ImageView) mView.findViewById(R.id.circle_0);
		mCircle1 = (ImageView) mView.findViewById(R.id.circle_1);
		mCircle2 = (ImageView) mView.findViewById(R.id.circle_2);
		mCircle3 = (ImageView) mView.findViewById(R.id.circle_3);
		
		mHealthImg = (ImageView) mView.findViewById(R.id.health_icon);
		mNoclipImg = (ImageView) mView.findViewById(R.id.noclip_icon);
		
		mStandardMode = (RelativeLayout) mView.findViewById(R.id.standard_mode);
		mHealthMode = (RelativeLayout) mView.findViewById(R.id.health_mode);
		mNoclipMode = (RelativeLayout) mView.findViewById(R.id.noclip_mode);

		mStandardCheck = (ImageView) mView
				.findViewById(R.id.standard_model_check_btn);
		mHealthCheck = (ImageView) mView
				.findViewById(R.id.healthy_model_check_btn);
		mNoclipCheck = (ImageView) mView
				.findViewById(R.id.noclip_model_check_btn);

		mStandardMode.setOnClickListener(new OnClickImpl());
		mHealthMode.setOnClickListener(new OnClickImpl());
		mNoclipMode.setOnClickListener(new OnClickImpl());
		
		return mView;
	}

	// Shared by the three mode rows: a tap on the row whose code equals mIntensity does nothing,
	// any other tap opens the confirm dialog for that row's id.
	private class OnClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.standard_mode:
				if (mIntensity.equals("0")) return;
				break;
			case R.id.health_mode:
				if (mIntensity.equals("1")) return;
				break;
			case R.id.noclip_mode:
				if (mIntensity.equals("2")) return;
				break;
			}
			// 设置WiFi
			WifiStartTipsDialog(v.getId()).show(); 
		}
	}
	
	// Applies a reported mode only if it differs from mIntensity: hides all circles, sets the
	// cycle length, label, circle images and check marks. When the code equals the current one the
	// method returns before touching the timer, so the running animation just continues. An
	// unknown code changes no views but is still stored and restarts the timer with the previous
	// cycle length.
	public void LoadMsg(GetHealthModeResponse obj) {
		if (obj.getIntensity().equals("0")) { 
			if (mIntensity.equals("0")) return;
			else {
				mCircle0.setVisibility(View.INVISIBLE);
				mCircle1.setVisibility(View.INVISIBLE);
				mCircle2.setVisibility(View.INVISIBLE);
				mCircle3.setVisibility(View.INVISIBLE);
				refreshCount = 4;
				// 标准模式
				mHealthImg.setVisibility(View.GONE);
				mNoclipImg.setVisibility(View.GONE);
				wifiMode.setText(R.string.healthy_wifi_standard);
				mCircle0.setImageResource(R.drawable.healthy_wifi_standard_circle_0);
				mCircle1.setImageResource(R.drawable.healthy_wifi_standard_circle_1);
				// Standard mode's 4-tick cycle lights circles 0 to 2 only, so circle 3 keeps
				// whatever image it had.
				mCircle2.setImageResource(R.drawable.healthy_wifi_standard_circle_2);
				
				mStandardCheck.setImageResource(R.drawable.healthy_wifi_model_check);
				mHealthCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
				mNoclipCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
			}
		} else if (obj.getIntensity().equals("1")) {
			if (mIntensity.equals("1")) return;
			else {
				mCircle0.setVisibility(View.INVISIBLE);
				mCircle1.setVisibility(View.INVISIBLE);
				mCircle2.setVisibility(View.INVISIBLE);
				mCircle3.setVisibility(View.INVISIBLE);
				refreshCount = 3;
				// 健康模式
				mHealthImg.setVisibility(View.VISIBLE);
				mNoclipImg.setVisibility(View.GONE);
				wifiMode.setText(R.string.healthy_wifi_healthy);
				mCircle0.setImageResource(R.drawable.healthy_wifi_healthy_circle_0);
				// Health mode's 3-tick cycle lights only circles 0 and 1, so only those two get
				// images.
				mCircle1.setImageResource(R.drawable.healthy_wifi_healthy_circle_1);
				
				mHealthCheck.setImageResource(R.drawable.healthy_wifi_model_check);
				mStandardCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
				mNoclipCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
			}
		} else if (obj.getIntensity().equals("2")) {
			if (mIntensity.equals("2")) return;
			else {
				mCircle0.setVisibility(View.INVISIBLE);
				mCircle1.setVisibility(View.INVISIBLE);
				mCircle2.setVisibility(View.INVISIBLE);
				mCircle3.setVisibility(View.INVISIBLE);
				refreshCount = 5;
				// 无插件模式
				mHealthImg.setVisibility(View.GONE);
				mNoclipImg.setVisibility(View.VISIBLE);
				wifiMode.setText(R.string.healthy_wifi_noclip);	
				mCircle0.setImageResource(R.drawable.healthy_wifi_noclip_circle_0);
				mCircle1.setImageResource(R.drawable.healthy_wifi_noclip_circle_1);
				mCircle2.setImageResource(R.drawable.healthy_wifi_noclip_circle_2);
				mCircle3.setImageResource(R.drawable.healthy_wifi_noclip_circle_3);
				
				mNoclipCheck.setImageResource(R.drawable.healthy_wifi_model_check);
				mHealthCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
				mStandardCheck.setImageResource(R.drawable.healthy_wifi_model_nocheck);
			}
		}
		
		mIntensity = obj.getIntensity();
		
		// Cancelling the old Timer first keeps a single ticking task; a cancelled Timer cannot be
		// scheduled again, so a new one is made, with its first tick at once.
		if(mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new startTask(), 0, REFRESH_TIME);
	}

	
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: // 刷新动画
				// Cases that check mHandler do nothing once onDestory has cleared the field, so
				// ticks and replies still queued are dropped; WIFI_SET_TIPS and 350 run
				// regardless.
				if(mHandler != null) {
					refresh();
				} else {
					return;
				}
				break;
			case 74: // 设置WiFi模式的响应
				if(mHandler != null) {
					handleSetHealthModeResponse(msg);
				} else {
					return;
				}
				break;
			case WIFI_SET_TIPS: // 提示WiFi设置成功
				setWifiModeSuccess();
				break;
			case 350: // 重新连接结果
				wifiConnectSuccess(msg);
				break;
			case WIFI_SET_DELAY:
				if(mHandler != null) {
					if(mTimer != null) {
						mTimer.cancel();
					}
					// After a remote change this stops the animation and hands the reload to the
					// host.
					baseInterface.LoadMsg();
				} else {
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	// Runs on the Timer thread; copies mHandler to a local so a concurrent onDestory cannot null
	// it between the check and the send.
	public class startTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = REFRESH;
			Handler handler = mHandler;
			if(handler != null) {
				handler.sendMessage(msg);
			}
		}
	}
	
	// Advances one tick: count modulo refreshCount picks the step, earlier steps light circles one
	// by one and the last step hides them. With refreshCount 5, counts 0 to 3 light circles 0 to
	// 3, count 4 hides all, count 5 starts over. count is never reset, so after a mode change with
	// count 7 and length 3 the cycle starts at step 1 and lights circle 1 first.
	public void refresh() {
		if (count % refreshCount == 0) {
			mCircle0.setVisibility(View.VISIBLE);
		} else if (count % refreshCount == 1) {
			mCircle1.setVisibility(View.VISIBLE);
		} else if (count % refreshCount == 2) {
			// Step 2 is the last step of the 3-tick health cycle, so it hides instead of lighting
			// circle 2.
			if (refreshCount == 3) {
				mCircle0.setVisibility(View.INVISIBLE);
				mCircle1.setVisibility(View.INVISIBLE);
			} else {
				mCircle2.setVisibility(View.VISIBLE);
			}
		} else if (count % refreshCount == 3) {
			// Step 3 is the last step of the 4-tick standard cycle, so it hides circles 0 to 2
			// instead of lighting circle 3.
			if (refreshCount == 4) {
				mCircle0.setVisibility(View.INVISIBLE);
				mCircle1.setVisibility(View.INVISIBLE);
				mCircle2.setVisibility(View.INVISIBLE);
			} else {
				mCircle3.setVisibility(View.VISIBLE);
			}
		} else if (count % refreshCount == 4) {
			mCircle0.setVisibility(View.INVISIBLE);
			mCircle1.setVisibility(View.INVISIBLE);
			mCircle2.setVisibility(View.INVISIBLE);
			mCircle3.setVisibility(View.INVISIBLE);
		}
		count++;
	}
	
	// Not an override of a lifecycle method, so it runs only when called explicitly; it stops the
	// timer and clears mHandler and mView.
	public void onDestory() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mHandler = null;
		mView = null;
	}

	// Handles the reconnect result, whose obj must be a Boolean; a null obj would fail to unbox.
	// Stops the animation, asks the host to reload while mHandler is still set, then toasts the
	// outcome.
	public void wifiConnectSuccess(Message msg) {
		if(mTimer != null) {
			mTimer.cancel();
		}
		if(mHandler != null) {
			baseInterface.LoadMsg();
		}
		boolean isSuccess = (Boolean)msg.obj;
		if(isSuccess) {
			Toast.makeText(mContext, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(mContext, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	// WiFi状态设置成功
	public void setWifiModeSuccess() {
		// Handled 2 s after a successful local change, while reconnecting: switches the panel text
		// to restarting and shows a long toast.
		baseInterface.setLoadTxt(R.string.loading_txt_restarting);
		Toast toast = Toast.makeText(mContext, R.string.start_restart_save_net, Toast.LENGTH_LONG);
		toast.show();
	}

	// 处理WiFi状态响应请求
	private void handleSetHealthModeResponse(Message msg) {
		// A null or failed reply closes the loading panel; a failed one also shows its error code.
		if (msg.obj == null || ((NoBodyResponse) msg.obj).getStatusCode() != 200) {
			baseInterface.endLoad();
		}
		if (msg.obj != null) {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				// 如果不是远程 开始重新连接
				if(!DataCache.getInstance().isRemote()) {
					String WifiName;
					String WifiPwd;
					// Type "_5G" picks the 5 GHz name and password. Anything else picks 2.4 GHz.
					if("_5G".equals(DataCache.getInstance().getWifiType())) {
						WifiName = DataCache.getInstance().getCurrentWiFi().getName5g();
	            		WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword5g();
					} else {
						WifiName = DataCache.getInstance().getCurrentWiFi().getName24g();
	            		WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword24g(); 
					}
					
					baseInterface.setLoadTxt(R.string.loading_txt_set_success);
					// WIFI_SET_TIPS fires 2 s later, while WifiConnect is already reconnecting to
					// the chosen name and password as WPA and will report through the same
					// handler; endLoad is not called on this path.
					this.mHandler.sendEmptyMessageDelayed(WIFI_SET_TIPS, WIFI_SET_SUCCESS_DELAYED);
					// 重新连接
		    		WifiConnect wifiConnect = new WifiConnect(mContext, mHandler);
		    		wifiConnect.Connect(WifiName, WifiPwd, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				} else {
					baseInterface.setLoadTxt(R.string.loading_txt_set_success);
					// For remote access no reconnect is attempted; after 2 s WIFI_SET_DELAY stops
					// the animation and asks the host to reload.
					this.mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
				}
				
			} else {
				// Any status other than 200 shows the reply's error code through Constants.
				Constants.showErrowCode(mContext, obj.getError_code());
			}
		}
	}
	
	// Builds, but does not show, the confirm dialog for a row id; confirm maps the standard,
	// health and noclip rows to codes "0", "1" and "2". mIntensity is not changed here, so the new
	// mode appears only when LoadMsg runs again.
	public Dialog WifiStartTipsDialog(final int ViewId) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.wifi_mode_tips)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Stays false for an unknown row id, which leads to the
								// network-error toast.
								boolean success = false;
								switch (ViewId) {
								case R.id.standard_mode:
									success = mRouterManager.setHealthMode(mHandler, null, "0",
											null);
									break;
								case R.id.health_mode:
									success = mRouterManager.setHealthMode(mHandler, null, "1",
											null);
									break;
								case R.id.noclip_mode:
									success = mRouterManager.setHealthMode(mHandler, null, "2",
											null);
									break;
								}
								// The loading panel starts only when setHealthMode returns true;
								// the dialog closes on both outcomes.
								if (success) {
									baseInterface.startLoad(R.string.loading_txt_setting);
								} else {
									Toast.makeText(mContext,
											R.string.error_network_error,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}
	
}
