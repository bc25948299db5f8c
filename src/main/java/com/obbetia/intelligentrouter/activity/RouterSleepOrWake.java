/*
 * Shows a screen that puts the router to sleep or wakes it, and the choice is made once from the
 * cached router status. The action button sets isSleep and opens a confirm dialog. Confirming
 * calls mRouterManager with mHandler and starts the loading view. Results arrive on mHandler and
 * are dispatched by message code. A successful sleep, or a successful wake on the local network,
 * schedules OPERATE_DELAY five seconds later, which ends loading, shows a toast and finishes the
 * screen. A successful remote wake instead polls the router status every five seconds until the
 * router reports awake or the retry count runs out.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.RouterOperateLoading;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

@SuppressLint("HandlerLeak")
public class RouterSleepOrWake extends Activity {
	/** 标题 */
	private TextView title;
	/** 返回按钮 */
	private ImageButton returnBtn;
	/** 动态显示路由器休眠或唤醒图标*/
	private ImageView routerSleepImg;
	/** 路由器休眠或唤醒操作按钮 */
	private Button routerSleep;
	/** 路由器操作管理类 */
	private RouterManager mRouterManager;
	/** 是否为休眠 */
	private boolean isSleep;
	/** 状态加载型框 */
	private RouterOperateLoading mLoadingView;
	/** 路由器休眠提示信息  */
	private LinearLayout SleepTips;
	/** 路由器唤醒提示信息 */
	private LinearLayout wakeTips;
	/** 查询路由器状态消息 */
	private static final int GET_ROUTER_SLEEP_STATUS = 1001;
	/** 休眠或唤醒操作完成消息 */
	private static final int OPERATE_DELAY = 1000;
	/** 路由器唤醒状态查询次数 */
	private int ROUTER_WAKE_COUNT = 0;
	/** 消息处理实例化 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so delayed polls or OPERATE_DELAY messages that
			// fire after the screen is destroyed return here without touching views.
			if (mHandler == null) {
				return;
			}
			// Codes 58 and 60 go to the sleep and wake result handlers, and 64 to the status
			// check. GET_ROUTER_SLEEP_STATUS and OPERATE_DELAY are only posted from inside this
			// class.
			switch (msg.what) {

			case 58:// 路由休眠
				HandlerRouterSleepRes(msg);
				break;
			case 60:// 路由器唤醒
				HandlerRouterWakeRes(msg);
				break;
			case GET_ROUTER_SLEEP_STATUS:// 查询路由器状态
				// Each poll sends one more status request on mHandler; its reply is checked in the
				// 64 branch.
				mRouterManager.routerStatus(mHandler);
				break;
			// Both outcomes end loading, show the wake-success toast and finish, so the screen
			// closes either once the router is awake or once the retry budget is used up.
			case 64:// 查询休眠状态
				//当路由器处于唤醒时返回成功，最多判断30s，之后同样提示并且返回上个界面
				if (!DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
					mLoadingView.end();
					Toast.makeText(RouterSleepOrWake.this,
							R.string.router_wake_success, Toast.LENGTH_SHORT)
							.show();
					DataCache.getInstance()
							.finishActivity(RouterSleepOrWake.this);
					// Clearing queued polls stops a pending GET_ROUTER_SLEEP_STATUS from sending
					// another request after the screen has finished.
					mHandler.removeMessages(GET_ROUTER_SLEEP_STATUS);
				} else {
					// ROUTER_WAKE_COUNT is reset to 0 before the first query. Replies 1 to 6 that
					// still report sleep each schedule a retry 5 s later, and the 7th ends
					// polling. That gives at most seven queries and about 30 s of waiting.
					ROUTER_WAKE_COUNT++;
					if (ROUTER_WAKE_COUNT <= 6) {
						mHandler.sendEmptyMessageDelayed(
								GET_ROUTER_SLEEP_STATUS, 5 * 1000);
					} else {
						mLoadingView.end();
						mHandler.removeMessages(GET_ROUTER_SLEEP_STATUS);
						Toast.makeText(RouterSleepOrWake.this,
								R.string.router_wake_success, Toast.LENGTH_SHORT)
								.show();
						DataCache.getInstance()
								.finishActivity(RouterSleepOrWake.this);
					}
				}
				break;
			// This branch runs 5 s after a successful sleep or a local wake. isSleep, set by the
			// button that opened the dialog, chooses the toast text.
			case OPERATE_DELAY:
				mLoadingView.end();
				Toast.makeText(RouterSleepOrWake.this,
						isSleep ? R.string.router_sleep_success
								: R.string.router_wake_success,
						Toast.LENGTH_SHORT).show();
				DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_sleep_or_wake);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
		// 返回按钮
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterSleepOrWake.this);
			}
		});
		// 休眠唤醒状态图标
		routerSleepImg = (ImageView) findViewById(R.id.router_sleep_img);
		// 路由器操作休眠唤醒按钮
		routerSleep = (Button) findViewById(R.id.router_operate_btn);
		// 休眠提示信息
		SleepTips = (LinearLayout) findViewById(R.id.sleep_layout);
		// 唤醒提示信息
		wakeTips = (LinearLayout) findViewById(R.id.wake_layout);
		// The mode is fixed here for the life of the screen. An awake router gets the sleep texts,
		// image and listener, and a sleeping one gets the wake set.
		if (!DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
			// 设置休眠标题
			title.setText(R.string.router_sleep);
			// 设置休眠按钮文字
			routerSleep.setText(R.string.router_sleep);
			// 设置休眠图标
			routerSleepImg.setImageResource(R.drawable.router_sleep_img);
			// 显示休眠提示信息
			SleepTips.setVisibility(View.VISIBLE);
			// 隐藏唤醒提示信息
			wakeTips.setVisibility(View.GONE);
			routerSleep.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSleep only selects the dialog message and the final toast. The request
					// itself is chosen again from the cache when the user confirms.
					isSleep = true;
					onHintDialog().show();
				}
			});
		} else {
			// 设置唤醒标题
			title.setText(R.string.router_wake);
			// 设置唤醒按钮文字
			routerSleep.setText(R.string.router_wake);
			// 设置唤醒图标
			routerSleepImg.setImageResource(R.drawable.router_wake_img);
			// 隐藏休眠提示信息
			SleepTips.setVisibility(View.GONE);
			// 显示唤醒提示信息
			wakeTips.setVisibility(View.VISIBLE);
			routerSleep.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSleep = false;
					onHintDialog().show();
				}
			});
		}
	}

	/**
	 * 选择休眠或唤醒时的提示dialog
	 * @return 提示dialog
	 */
	public Dialog onHintDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(
						isSleep ? R.string.tips_router_sleep_confirm
								: R.string.tips_router_wake_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The positive button re-reads the cached sleep flag rather than
								// isSleep to decide between routerSleep and routerWake.
								if (!DataCache.getInstance().getmRouterStatus()
										.isRoutersleep()) {
									boolean isSuccess = mRouterManager
											.routerSleep(mHandler);
									// Loading starts only when the call returns true. When it
									// returns false, only a toast is shown and the screen stays
									// usable.
									if (isSuccess) {
										mLoadingView
												.setText(R.string.start_sleep_router);
										mLoadingView.start();
									} else {
										Toast.makeText(RouterSleepOrWake.this,
												R.string.error_network_error,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									boolean isSuccess = mRouterManager
											.routerWake(mHandler);
									if (isSuccess) {
										mLoadingView
												.setText(R.string.start_wake_router);
										mLoadingView.start();
									} else {
										Toast.makeText(RouterSleepOrWake.this,
												R.string.error_network_error,
												Toast.LENGTH_SHORT).show();
									}
								}
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	/**
	 * 处理路由器休眠功能返回数据
	 * @param msg 接受的数据
	 */
	private void HandlerRouterSleepRes(Message msg) {
		// A missing response object counts as a failure. Loading is ended here, because nothing
		// else would end it.
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(RouterSleepOrWake.this, R.string.router_sleep_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				// The cache is marked asleep with zero connected terminals immediately. The
				// delayed close then follows, so other screens read the new state once this one
				// finishes.
				DataCache.getInstance().getmRouterStatus().setRoutersleep(true);
				DataCache.getInstance().getmRouterStatus()
						.setConnect_terminal("0");
				//休眠操作需要时间，显示休眠中并在5s后返回原界面
				mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 5 * 1000);
			} else {
				mLoadingView.end();
				Constants.showErrowCode(RouterSleepOrWake.this,
						objResponse.getError_code());
			}
		}
	}

	/**
	 * 处理路由器唤醒功能返回数据
	 * @param msg 接受的数据
	 */
	private void HandlerRouterWakeRes(Message msg) {
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(RouterSleepOrWake.this, R.string.router_wake_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				//如果是基于外网操作，查询路由器状态确认是否已唤醒
				if (DataCache.getInstance().isRemote()) {
					// Resetting the counter before the first status query gives every remote wake
					// the full seven-query budget.
					ROUTER_WAKE_COUNT = 0;
					mRouterManager.routerStatus(mHandler);
				} else {
					//唤醒操作需要时间，显示唤醒中并在5s后返回原界面
					mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 5 * 1000);
					// The local path marks the router awake without a status query; the screen
					// closes 5 s later through OPERATE_DELAY.
					DataCache.getInstance().getmRouterStatus()
							.setRoutersleep(false);
				}
			} else {
				mLoadingView.end();
				Constants.showErrowCode(RouterSleepOrWake.this,
						objResponse.getError_code());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading is shown, returning false without calling super stops Back from
			// closing the screen mid-operation.
			if (!mLoadingView.isShow()) {
				DataCache.getInstance().finishActivity(this);
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler first turns any messages still queued into no-ops; see the null
		// check in handleMessage.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
