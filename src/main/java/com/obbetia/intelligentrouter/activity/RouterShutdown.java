/*
 * Confirms and sends a router shutdown, then keeps a loading view up while the router powers off.
 * Confirming calls RouterManager.shutdown with mHandler, and message 27 carries the reply to
 * ResponseMethod. On status 200, ResponseMethod schedules an OPERATE_DELAY message for 60 seconds
 * later, and that message ends the loading and closes the page. While the loading view shows, the
 * back key is swallowed.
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

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.RouterOperateLoading;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * @category 路由器关机页面
 */
@SuppressLint("HandlerLeak")
public class RouterShutdown extends Activity {
	private TextView title;
	private ImageButton returnBtn;
	private Button routerOperate;
	private RouterOperateLoading mLoadingView;
	private RouterManager mRouterManager;
	/**
	 * The value is used as a message code in mHandler, not as a time; the wait itself is the 60 *
	 * 1000 ms in ResponseMethod.
	 */
	private final static int OPERATE_DELAY = 1000;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 路由器关机
			case 27:
				ResponseMethod(msg);
				break;
			case OPERATE_DELAY:
				mLoadingView.end();
				Toast.makeText(RouterShutdown.this,
						R.string.router_shutdown_success, Toast.LENGTH_SHORT)
						.show();
				DataCache.getInstance().finishActivity(RouterShutdown.this);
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
		super.setContentView(R.layout.router_shutdown);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.router_shut);
		mRouterManager = new RouterManager();
		mLoadingView = new RouterOperateLoading(RouterShutdown.this,
				R.id.operate_loading);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterShutdown.this);
			}
		});
		routerOperate = (Button) findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHintDialog().show();
			}
		});
	}

	/**
	 * @category 请求返回处理
	 * @param msg
	 */
	public void ResponseMethod(Message msg) {
		// A null reply counts as a failure: loading ends and the failure toast shows, like a
		// non-200 status but without an error code.
		if (msg.obj == null) {
			mLoadingView.end();
			Toast.makeText(RouterShutdown.this,
					R.string.router_shutdown_fail, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				// 60秒后结束加载并关闭页面
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 60 * 1000);
				}
				Toast.makeText(RouterShutdown.this,
						R.string.router_shutdown_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				mLoadingView.end();
				Constants.showErrowCode(RouterShutdown.this,
						objResponse.getError_code());
			}
		}
	}

	/**
	 * @category 关机提示框
	 * @return
	 */
	public Dialog onHintDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				RouterShutdown.this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_router_shutdown_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// shutdown returning false means the request was not sent; the
								// loading view starts only on true.
								if (mRouterManager
										.shutdown(mHandler)) {
									mLoadingView
											.setText(R.string.start_shut_router);
									mLoadingView.start();
								} else {
									Toast.makeText(RouterShutdown.this,
											R.string.error_network_error,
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
			// 如果正在关机，则不能按返回键返回
			if (mLoadingView.isShow()) {
				return false;
			} else {
				// Otherwise the page closes through the DataCache registry, and the event still
				// goes on to super.
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clears the handler so ResponseMethod stops scheduling, swaps in the view_null layout and
		// requests a garbage collection before the base teardown.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
