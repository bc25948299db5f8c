/*
 * Shows the router settings menu and sends each entry to its screen, with most entries first
 * passing a login and router-awake check. onCreate binds the views, and initSet attaches the click
 * handler and calls refreshActivity. refreshActivity reads DataCache to show or hide rows, set the
 * update badges and the cache-size label, and start an unread-feedback query whose reply comes
 * back to mHandler. Every screen started for a result returns through onActivityResult, which
 * reruns refreshActivity so the menu reflects a new login, wake-up or update. Clearing the cache
 * and logging out each go through a confirmation dialog.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.fileexplorer.FileSizeHelper;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse;
import com.obbetia.intelligentrouter.user.UserManager;

import java.io.File;

/**
 * @category 路由器管理页面
 * 
 */
@SuppressLint("HandlerLeak")
public class RouterSetting extends Activity {

	private LinearLayout firstSetLayout;
	private RelativeLayout wifiSet, intentSet, homeAccount, modifyAPwd,
			userFeedback, clearCacheLayout,about;
	private RelativeLayout routerSysUP, phoneUP;
	private TextView title, title_0,routerSysUpImg,routerAppUpImg;
	private ImageButton returnBtn;
	private TextView clearCacheLength, haveFeedbackReply;
	private Button logoutBtn;
	private UserManager mUserManager;
	private ChangeSize changeSize;
	/**
	 * Replies are handled on the main thread, so the handler can change views directly; message
	 * code 205 goes to the feedback-count handler and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询用户未读反馈消息数
			case 205:
				HandleQueryFeedbacknoFirstReadNumRes(msg);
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
		super.setContentView(R.layout.router_manager_set);
		changeSize = new ChangeSize(RouterSetting.this);
		DataCache.getInstance().addActivity(RouterSetting.this);
		title_0 = (TextView) findViewById(R.id.title_0);
		title = (TextView) findViewById(R.id.title);
		title_0.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterSetting.this);
			}
		});
		initSet();
	}

	/**
	 * Must run after setContentView, since every lookup assumes the router_manager_set layout;
	 * mUserManager has to be set before refreshActivity, which uses it for the query.
	 */
	public void initSet() {
		firstSetLayout = (LinearLayout) findViewById(R.id.first_set_layout);
		wifiSet = (RelativeLayout) findViewById(R.id.wifi_set_layout);
		intentSet = (RelativeLayout) findViewById(R.id.intent_set_layout);
		homeAccount = (RelativeLayout) findViewById(R.id.home_account_layout);
		modifyAPwd = (RelativeLayout) findViewById(R.id.modify_admin_pwd_layout);

		routerSysUP = (RelativeLayout) findViewById(R.id.sys_update_layout);
		routerSysUpImg = (TextView) findViewById(R.id.have_update_img);
		routerAppUpImg = (TextView) findViewById(R.id.have_phone_update_img);
		phoneUP = (RelativeLayout) findViewById(R.id.phone_update_layout);
		
		userFeedback = (RelativeLayout) findViewById(R.id.user_back_layout);
		haveFeedbackReply = (TextView) findViewById(R.id.have_reply_count);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.delete_cache_layout);
		clearCacheLength = (TextView) findViewById(R.id.clear_cache);
		about = (RelativeLayout) findViewById(R.id.about_layout);
		logoutBtn = (Button) findViewById(R.id.safe_logout);
		

		// Each row gets its own listener instance, but all instances share one switch on the view
		// id, so a new row needs both a listener here and a case there.
		wifiSet.setOnClickListener(new OnClickListenerImpl());
		intentSet.setOnClickListener(new OnClickListenerImpl());
		homeAccount.setOnClickListener(new OnClickListenerImpl());
		modifyAPwd.setOnClickListener(new OnClickListenerImpl());
		routerSysUP.setOnClickListener(new OnClickListenerImpl());
		phoneUP.setOnClickListener(new OnClickListenerImpl());
		userFeedback.setOnClickListener(new OnClickListenerImpl());
		clearCacheLayout.setOnClickListener(new OnClickListenerImpl());
		about.setOnClickListener(new OnClickListenerImpl());
		logoutBtn.setOnClickListener(new OnClickListenerImpl());

		mUserManager = new UserManager();
		refreshActivity();
	}

	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.wifi_set_layout:
				if (startLogin()) {
					intent.setClass(RouterSetting.this, WiFiSet.class);
					startActivity(intent);
				}
				break;
			case R.id.intent_set_layout:
				if (startLogin()) {
					intent.setClass(RouterSetting.this, InternetSet.class);
					startActivity(intent);
				}
				break;
			case R.id.home_account_layout:
				if (startLogin()) {
					intent.setClass(RouterSetting.this, SkyAccount.class);
					startActivity(intent);
				}
				break;
			case R.id.modify_admin_pwd_layout:
				if (startLogin()) {
					intent.setClass(RouterSetting.this,
							ModifyAdminPassword.class);
					startActivity(intent);
				}
				break;
			// The update and feedback entries use startActivityForResult, so returning from them
			// triggers refreshActivity and redraws the badges; the wifi, internet, account and
			// password entries use startActivity and cause no refresh on return.
			case R.id.sys_update_layout:
				// 如果当前处于未登录状态，直接启动登陆页面
				if (startLogin()) {
					intent.setClass(RouterSetting.this, RouterSysUpdate.class);
					startActivityForResult(intent, 0);
				}
				break;
			// This entry skips startLogin, so it opens even when logged out or when the router
			// sleeps.
			case R.id.phone_update_layout:
				intent.setClass(RouterSetting.this, RouterAppUpdate.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.user_back_layout:
				if (startLogin()) {
					// Passes the badge text, which after a successful count reply holds the unread
					// number, e.g. "3", or "0".
					intent.setClass(RouterSetting.this, Feedback.class);
					intent.putExtra("haveReply", haveFeedbackReply.getText()
							.toString());
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.delete_cache_layout:
				// Matches only the exact empty label written by refreshActivity and by the clear
				// dialog, which has no space before the parenthesis; a non-empty label is built
				// with " (", never matches, and so opens the dialog.
				if (clearCacheLength
						.getText()
						.toString()
						.equals(getString(R.string.tips_clear_cache)
								+ "(0.0MB)")) {
					Toast.makeText(RouterSetting.this, R.string.tips_no_cache,
							Toast.LENGTH_SHORT).show();
				} else {
					clearCacheDialog().show();
				}
				break;
			case R.id.about_layout:
				intent.setClass(RouterSetting.this, About.class);
				startActivity(intent);
				break;
			case R.id.safe_logout:
				onCreateSafeExitDialog().show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷新页面，动态显示设置菜单
	 */
	private void refreshActivity() {
		// 查询用户未读评论条数
		mUserManager.queryNoFirstReadNum(mHandler);
		// A null status is treated the same as no WAN link.
		RouterMainStatus routerStutus = DataCache.getInstance()
				.getmRouterStatus();
		if (routerStutus == null || !routerStutus.isHas_wan()) {
			// 无外网
			changeSize.changeViewHeight(firstSetLayout, (int) getResources()
					.getDimension(R.dimen.set_item_height) * 1);
			intentSet.setVisibility(View.GONE);
		} else {
			// 有外网
			changeSize.changeViewHeight(firstSetLayout, (int) getResources()
					.getDimension(R.dimen.set_item_height) * 2);
			intentSet.setVisibility(View.VISIBLE);
		}
		
		
		// 判断路由器是否需要更新
		if (routerStutus != null
				&& Util.CompareApkVersion.compare(routerStutus.getNew_version(),
				routerStutus.getOld_version()) > 0) {
			routerSysUpImg.setVisibility(View.VISIBLE);
		} else {
			routerSysUpImg.setVisibility(View.GONE);
		}
		
		// 判断router appstore的版本
		if (Util.CompareApkVersion.compare(DataCache.getInstance().getmApkVersionItem().version,
				DataCache.getInstance().getVersionName()) > 0) {
			routerAppUpImg.setVisibility(View.VISIBLE);
		} else {
			routerAppUpImg.setVisibility(View.GONE);
		}

		// The label sums the default download folder and the cache folder, and a missing folder
		// counts as 0; when getDefaultPath is null, the label keeps its previous text.
		long allFiles = 0, defaultFiles = 0, cacheFiles = 0;
		String defaultPath = DataCache.getInstance().getConfig()
				.getDefaultPath();
		if (defaultPath != null) {
			File defaultFile = new File(DataCache.getInstance().getConfig()
					.getDefaultDownloadPath());
			File cacheFile = new File(DataCache.getInstance().getConfig()
					.getCachePath());
			if (defaultFile.exists()) {
				defaultFiles = FileSizeHelper.getFolderSize(defaultFile);
			}
			if (cacheFile.exists()) {
				cacheFiles = FileSizeHelper.getFolderSize(cacheFile);
			}
			allFiles = defaultFiles + cacheFiles;
			// A zero total gets the fixed "(0.0MB)" text that the delete click compares against,
			// and any other total is formatted by FileTool.convertStorage.
			if (allFiles != 0) {
				clearCacheLength.setText(getResources().getString(
						R.string.tips_clear_cache)
						+ " ("
						+ FileTool.convertStorage(allFiles) + ")");
			} else {
				clearCacheLength.setText(getResources().getString(
						R.string.tips_clear_cache)
						+ "(0.0MB)");
			}
		}
		// Because refresh runs after every screen that returns a result, including Login, the
		// button appears once a login completes.
		if (DataCache.getInstance().isLogin()) {
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			logoutBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断用户当前是否处于登陆状态
	 * 
	 * @return
	 */
	public boolean startLogin() {
		boolean result = false;
		Intent intent = new Intent();
		if (!DataCache.getInstance().isLogin()) {
			// 未登陆，启动登陆页面
			DataCache.getInstance().setUserInfo(new UserInfo(false));
			intent.setClass(RouterSetting.this, Login.class);
			startActivityForResult(intent, 0);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else {
			// 判断路由器是否处于休眠状态，如果休眠状态，跳转到唤醒页面
			if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
				intent.setClass(RouterSetting.this, RouterSleepOrWake.class);
				startActivityForResult(intent, 0);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * @category 清除缓存
	 */
	public Dialog clearCacheDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				RouterSetting.this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_clear_cache_confirm)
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
								// Deletes both folders that refreshActivity measures, then writes
								// the empty label directly rather than measuring again, so the
								// next delete click shows the no-cache toast.
								FileTool.DeleteFile(DataCache.getInstance()
										.getConfig().getCachePath());
								FileTool.DeleteFile(DataCache.getInstance()
										.getConfig().getDefaultDownloadPath());
								Toast.makeText(RouterSetting.this,
										R.string.tips_clear_cache_finish,
										Toast.LENGTH_SHORT).show();
								clearCacheLength.setText(getString(R.string.tips_clear_cache)
										+ "(0.0MB)");
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	/**
	 * @category 安全退出
	 */
	public Dialog onCreateSafeExitDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				RouterSetting.this);
		customBuilder
				.setTitle(R.string.tips_logout_account)
				.setMessage(R.string.tips_logout_account_confirm)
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
								// Pending HTTP requests are dropped and the UserManager and
								// DataCache logouts run. The router status and user info are then
								// replaced with fresh objects so that later screens see a
								// logged-out state, and only after that does Login start.
								FmsAbstractHttpClient.removeALlPrevReq();
								mUserManager.logout();
								DataCache.getInstance().logOut();
								DataCache.getInstance().setmRouterStatus(
										new RouterMainStatus());
								DataCache.getInstance().setUserInfo(
										new UserInfo(false));
								Intent intent = new Intent(RouterSetting.this,
										Login.class);
								startActivity(intent);
								RouterSetting.this.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_left_out);
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	/**
	 * Changes the badge only on status 200; a null msg.obj or any other status leaves it as it
	 * was. A null or "0" count hides the badge and stores "0".
	 */
	public void HandleQueryFeedbacknoFirstReadNumRes(Message msg) {
		if (msg.obj != null) {
			QueryFeedbackNoFirstReadNumResponse objResponse = (QueryFeedbackNoFirstReadNumResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				if (objResponse.getNoFirstReadNum() != null
						&& !objResponse.getNoFirstReadNum().equals("0")) {
					haveFeedbackReply.setVisibility(View.VISIBLE);
					haveFeedbackReply.setText(objResponse.getNoFirstReadNum());
				} else {
					haveFeedbackReply.setVisibility(View.GONE);
					haveFeedbackReply.setText("0");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		mHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every screen here is started with request code 0 and the result is ignored, so any
		// return, including a cancel, reruns the full refresh and a new unread-count query.
		refreshActivity();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
