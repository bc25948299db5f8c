/*
 * Builds a tools screen of icons, each opening a router-management activity, with access
 * controlled by login and router state read from the DataCache singleton. Clicks on the nine tool
 * icons go through OnClickImp, which first calls startLogin; only when it returns true does the
 * switch on the view id choose the target activity. The file-manager icon skips that check and
 * only requires a disk. The sleep/wake label is read from the cached router status at creation and
 * read again in onActivityResult after the sleep-or-wake screen returns. The activity registers
 * itself with DataCache and is closed through it by the return button or back key.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.fileexplorer.RouterFileViewActivity;
import com.obbetia.intelligentrouter.service.Deviceinfo;

public class ToolActivity extends Activity {
	private TextView title;
	private ImageButton returnBtn;

	private ImageView checkSpeed;
	private ImageView routerReset;
	private ImageView routerRestart;
	private ImageView routerShutdown;
	private ImageView routerLedSwitch;
	private ImageView routerSleepOrWake;
	private ImageView albumBackup;
	private ImageView healthServer;
	private ImageView guestWiFi;
	private ImageView fileBtn;
	private RelativeLayout fileBtnLayout;
	private RelativeLayout albumBackupLayout;

	private TextView sleepOrWakeTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tool_page);
		// Registering here is what lets DataCache.finishActivity close this screen from the return
		// button and the back key.
		DataCache.getInstance().addActivity(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tool);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(ToolActivity.this);
			}
		});

		checkSpeed = (ImageView) findViewById(R.id.tool_check_speed);
		routerReset = (ImageView) findViewById(R.id.tool_restore_router);
		routerRestart = (ImageView) findViewById(R.id.tool_restart_router);
		routerShutdown = (ImageView) findViewById(R.id.tool_shutdown_router);
		routerLedSwitch = (ImageView) findViewById(R.id.tool_led_control);
		routerSleepOrWake = (ImageView) findViewById(R.id.tool_sleep_or_wake_up);
		albumBackup = (ImageView) findViewById(R.id.tool_back_up);
		healthServer = (ImageView) findViewById(R.id.tool_health);
		guestWiFi = (ImageView) findViewById(R.id.tool_guest_wifi);
		sleepOrWakeTxt = (TextView)findViewById(R.id.tool_sleep_or_wake_txt);
		// The label names the action that toggles the current state: wake while the router sleeps,
		// sleep otherwise. It requires getmRouterStatus to be non-null at creation.
		sleepOrWakeTxt.setText(DataCache.getInstance().getmRouterStatus().isRoutersleep() ? R.string.router_wake : R.string.router_sleep);
		fileBtn=(ImageView) findViewById(R.id.router_file_manager);
		// Each icon gets its own listener instance, but OnClickImp holds no state, so they behave
		// the same and differ only by the clicked view's id.
		checkSpeed.setOnClickListener(new OnClickImp());
		routerReset.setOnClickListener(new OnClickImp());
		routerRestart.setOnClickListener(new OnClickImp());
		routerShutdown.setOnClickListener(new OnClickImp());
		routerLedSwitch.setOnClickListener(new OnClickImp());
		routerSleepOrWake.setOnClickListener(new OnClickImp());
		albumBackup.setOnClickListener(new OnClickImp());
		healthServer.setOnClickListener(new OnClickImp());
		guestWiFi.setOnClickListener(new OnClickImp());
		// This listener does not call startLogin; the only condition is that DataCache reports a
		// disk.
		fileBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DataCache.getInstance().isHasDisk()) {
					Toast.makeText(ToolActivity.this, R.string.no_USB,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent =new Intent(ToolActivity.this, RouterFileViewActivity.class);
				startActivity(intent);
			}
		});
		
		
		fileBtnLayout = (RelativeLayout) findViewById(R.id.file_manager_layout);
		albumBackupLayout = (RelativeLayout) findViewById(R.id.backup_layout);
		// The file manager and backup rows show only when the model equals "RN1"; a null model
		// falls to the else branch. INVISIBLE hides them but keeps their space in the layout.
		if ("RN1".equals(DataCache.getInstance().getmRouterStatus().getModel())) {
			fileBtnLayout.setVisibility(View.VISIBLE);
			albumBackupLayout.setVisibility(View.VISIBLE);
		} else {
			fileBtnLayout.setVisibility(View.INVISIBLE);
			albumBackupLayout.setVisibility(View.INVISIBLE);
		}
		 
	}

	/**
	 * Returns true only when logged in, the router is awake and setup is done; otherwise it starts
	 * the screen to handle first and returns false. Example: logged in, local mode, device info
	 * has_config "0" gives Guide started and false.
	 */
	public boolean startLogin() {
		Intent intent = new Intent();
		if (DataCache.getInstance().isLogin() == false) {// 路由没有登录
			DataCache.getInstance().setUserInfo(new UserInfo(false));// 初始化用户信息
			intent.setClass(this, Login.class);

			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {// 路由器如果休眠
				intent.setClass(this, RouterSleepOrWake.class);
				// Request code 0 matches the one used by the sleep/wake icon, and either way
				// onActivityResult refreshes the label.
				startActivityForResult(intent, 0);
			} else {// 路由处于正常状态
				// Starts as true, so in local mode a null Deviceinfo counts as configured.
				boolean isHasConfig = true;
				if (DataCache.getInstance().isRemote()) {// 远程
					isHasConfig = DataCache.getInstance().getmRouterStatus()
							.isHas_config();
				} else {// 本地
					Deviceinfo deviceinfo = DataCache.getInstance()
							.getDeviceinfo();
					if (deviceinfo != null) {
						// Only the exact string "0" marks the router as unconfigured.
						if("0".equals(deviceinfo.getHas_config()))
							isHasConfig = false;
					}
				}
				if (!isHasConfig) {// 路由没有初始化设置
					intent.setClass(this, Guide.class);
					startActivity(intent);
				} else {
					return true;
				}

			}
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are not checked; any returning activity causes the label to be
		// re-read from the cache.
		RouterMainStatus mStatus = DataCache.getInstance().getmRouterStatus();
		if (mStatus.isRoutersleep()) {
			sleepOrWakeTxt.setText(R.string.router_wake);
		} else {
			sleepOrWakeTxt.setText(R.string.router_sleep);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class OnClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// No case below runs unless startLogin returned true, meaning the user is logged in
			// and the router is awake and configured.
			if (!startLogin())
				return;
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.tool_check_speed:
				// A speed test also needs the cached network status flag set.
				if (!DataCache.getInstance().getmRouterStatus()
						.isIs_network_status_ok()) {
					Toast.makeText(ToolActivity.this, R.string.internet_bug,
							Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(ToolActivity.this, CheckSpeed.class);
				startActivity(intent);
				break;
			case R.id.tool_restore_router:
				intent.setClass(ToolActivity.this, RouterReset.class);
				startActivity(intent);
				break;
			case R.id.tool_restart_router:
				intent.setClass(ToolActivity.this, RouterRestart.class);
				startActivity(intent);
				break;
			case R.id.tool_shutdown_router:
				intent.setClass(ToolActivity.this, RouterShutdown.class);
				startActivity(intent);
				break;
			case R.id.tool_led_control:
				intent.setClass(ToolActivity.this, RouterLedSwitch.class);
				startActivity(intent);
				break;
			case R.id.tool_sleep_or_wake_up:
				intent.setClass(ToolActivity.this, RouterSleepOrWake.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.tool_back_up:
				if (!DataCache.getInstance().isHasDisk()) {
					Toast.makeText(ToolActivity.this, R.string.no_USB,
							Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(ToolActivity.this, AlbumBackup.class);
				startActivity(intent);
				break;
			case R.id.tool_health:
				intent.setClass(ToolActivity.this, HealthyServer.class);
				startActivity(intent);
				break;
			case R.id.tool_guest_wifi:
				intent.setClass(ToolActivity.this, GuestWiFi.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {

		// Only the tool icon fields are cleared here; title, returnBtn, the layouts and
		// sleepOrWakeTxt keep their references.
		checkSpeed = null;
		routerReset = null;
		routerRestart = null;
		routerShutdown = null;
		routerLedSwitch = null;
		routerSleepOrWake = null;
		albumBackup = null;
		healthServer = null;
		guestWiFi = null;
		fileBtn=null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super still runs, so default back handling also happens.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
