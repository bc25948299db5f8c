/*
 * Shows one router-hosted app's status and lets the user start or stop it and set its upload and
 * download speed limits. Each action sends a request through RouterManager with mHandler as the
 * callback. The reply comes back as a message that the handler sends to handleAppInfoResponse or
 * handleAppControlResponse. Both handlers end the Loading overlay and call refreshApp, which reads
 * the app's entry from DataCache and repaints every view. The upload and download rows switch
 * between a read-only label and an EditText-plus-confirm edit mode, and returnEditUpSpeed and
 * returnEditDownSpeed switch them back.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.AppInfo;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;
import com.obbetia.intelligentrouter.router.RouterManager;


@SuppressLint("HandlerLeak")
public class AppXunLeiManagerDetial extends Activity {
	private Loading mLoading;
	private ImageButton returnBtn;
	private ImageButton refreshBtn;

	private RouterManager mRouterManager;
	/**
	 * Stays null until refreshApp finds a cached entry; the start/stop and confirm handlers do
	 * nothing while it is null.
	 */
	private AppInfo appInfo;
	/**
	 * Assigned a fixed id in onCreate and used both as the DataCache key and as the target of
	 * every appControl request.
	 */
	private String app_id;
	private Button startAppImg;
	private TextView runningTime;
	private TextView cpu;
	private TextView memory;
	private TextView threadCount;
	private ImageView start_stopBtn;
	private TextView title;
	private TextView start_stopTxt;
	private TextView uploadSpeed;
	private TextView downloadSpeed;
	private EditText upSpeedEdit;
	private EditText downSpeedEdit;
	private TextView upSpeedTxt;
	private TextView upSpeedKB;
	private TextView downSpeedTxt;
	private TextView downSpeedKB;
	private ImageButton upSpeedEditImg;
	private ImageButton downSpeedEditImg;
	private Button upSpeedConfirmBtn;
	private Button downSpeedConfirmBtn;

	/**
	 * Hidden by refreshApp when the app reports can_limit "0", which removes both speed-limit
	 * rows.
	 */
	private LinearLayout limitSpeedLayout;

	/**
	 * Reply messages arrive here: what 55 goes to the app-info handler and what 57 to the control
	 * handler; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case 55:
					handleAppInfoResponse(msg);
					break;
				case 57:
					handleAppControlResponse(msg);
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xunlei_app_manager_detial);
		DataCache.getInstance().addActivity(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_remote_download);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(AppXunLeiManagerDetial.this);
			}
		});

		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();

		// Sent before the views below are found; the reply reaches refreshApp only through
		// mHandler, and refreshApp needs those views.
		getAppInfo();

		refreshBtn = (ImageButton) findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAppInfo();
			}
		});
		// Must be set before any reply is handled, because refreshApp looks up the cache with it.
		app_id = "thunder-rd";
		startAppImg = (Button) findViewById(R.id.app_start_img);
		runningTime = (TextView) findViewById(R.id.total_running_time);
		cpu = (TextView) findViewById(R.id.cpu);
		memory = (TextView) findViewById(R.id.memory);
		threadCount = (TextView) findViewById(R.id.thread_count);
		start_stopBtn = (ImageView) findViewById(R.id.app_stop_or_start);
		start_stopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decides the action from the last refreshed state: running "1" with can_stop "1"
				// sends stop; running without can_stop shows a toast and sends nothing; any other
				// running value sends start.
				if (appInfo != null) {
					boolean isSuccess = false;
					if (appInfo.getRunning().equals("1")) {
						if (appInfo.getCan_stop().equals("1")) {
							isSuccess = mRouterManager.appControl(mHandler, app_id, null, null, "stop");
							// The overlay text is set before mLoading.start() below, so the
							// overlay shows the action's own message.
							mLoading.setLoadTxt(R.string.loading_txt_stop);
						} else {
							Toast.makeText(AppXunLeiManagerDetial.this, R.string.loading_can_not_stop, Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						isSuccess = mRouterManager.appControl(mHandler, app_id, null, null, "start");
						mLoading.setLoadTxt(R.string.loading_txt_start);
					}
					// A false result means the request was not sent, so the overlay is never
					// started and a network error is shown instead.
					if (isSuccess) {
						mLoading.start();
					} else {
						Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		start_stopTxt = (TextView) findViewById(R.id.stop_or_start_txt);
		uploadSpeed = (TextView) findViewById(R.id.upload_speed);
		downloadSpeed = (TextView) findViewById(R.id.download_speed);
		upSpeedEdit = (EditText)findViewById(R.id.up_speed_edit);
		upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
		upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);
		downSpeedEdit = (EditText)findViewById(R.id.down_speed_edit);
		downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
		downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);

		upSpeedEditImg = (ImageButton)findViewById(R.id.up_speed_edit_img);
		upSpeedConfirmBtn = (Button)findViewById(R.id.up_speed_edit_confirm);
		upSpeedEditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enters edit mode by swapping the label for the EditText and confirm button; the
				// pencil icon goes INVISIBLE rather than GONE, so the row keeps its width.
				upSpeedEdit.setVisibility(View.VISIBLE);
				upSpeedKB.setText(R.string.KB);
				upSpeedTxt.setVisibility(View.GONE);
				upSpeedConfirmBtn.setVisibility(View.VISIBLE);
				upSpeedEditImg.setVisibility(View.INVISIBLE);
			}
		});

		upSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appInfo == null) {
					return;
				}
				// Validation order: empty text, then a value over 10000 (10001 is rejected, 10000
				// is accepted), then equality with the current limit; only a changed value is
				// sent.
				String limit_upload=upSpeedEdit.getText().toString();
				if (limit_upload.equals("")) {
					Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT)
							.show();
				}else {
					long limit=Long.valueOf(limit_upload);
					if (limit > 10000) {
						Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_size,
								Toast.LENGTH_SHORT).show();
					}else {
						// Example: entering 500 when getLimit_upload() is "500" shows the repeat
						// toast and leaves edit mode without a request.
						if (limit == Long.valueOf(appInfo.getLimit_upload())) {
							Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_repeat,
									Toast.LENGTH_SHORT).show();
							returnEditUpSpeed();
						} else {
							// The upload limit goes in the third argument and the download and
							// action arguments are null, so only the upload limit is changed.
							if (mRouterManager.appControl(mHandler, app_id, String.valueOf(limit), null, null)) {
								mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
								mLoading.start();
								DataCache.getInstance().hideInputMethodManager(AppXunLeiManagerDetial.this);
							} else {
								Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});

		downSpeedEditImg = (ImageButton)findViewById(R.id.down_speed_edit_img);
		downSpeedConfirmBtn = (Button)findViewById(R.id.down_speed_edit_confirm);
		downSpeedEditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downSpeedEdit.setVisibility(View.VISIBLE);
				downSpeedKB.setText(R.string.KB);
				downSpeedTxt.setVisibility(View.GONE);
				downSpeedConfirmBtn.setVisibility(View.VISIBLE);
				downSpeedEditImg.setVisibility(View.INVISIBLE);
			}
		});

		downSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appInfo == null) {
					return;
				}
				String limit_download=downSpeedEdit.getText().toString();
				if (limit_download.equals("")) {
					Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT)
							.show();
				}else {
					// Uses the same checks as the upload confirm; the value is passed in the
					// fourth argument of appControl, which is the download slot.
					long limit=Long.valueOf(limit_download);
					if (limit > 10000) {
						Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_dowmSpeed_size,
								Toast.LENGTH_SHORT).show();
					}else {
						if (limit == Long.valueOf(appInfo.getLimit_download())) {
							Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_downSpeed_repeat,
									Toast.LENGTH_SHORT).show();
							returnEditDownSpeed();
						} else {
							if (mRouterManager.appControl(mHandler, app_id, null, String.valueOf(limit), null)) {
								mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
								mLoading.start();
								DataCache.getInstance().hideInputMethodManager(AppXunLeiManagerDetial.this);
							} else {
								Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});

		limitSpeedLayout = (LinearLayout) findViewById(R.id.limit_speed_layout);

	}

	/**
	 * Shared by onCreate and the refresh button; the overlay is shown only when the request was
	 * actually sent.
	 */
	public void getAppInfo() {
		if (mRouterManager.getAppInfo(mHandler)) {
			mLoading.start(R.string.loading);
		} else {
			Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Util.LimitKBTranform returns a comma-separated pair; the first part becomes the number label
	 * and the second the unit label, so the result must contain a comma.
	 */
	public void resetSpeed(String Speed,TextView speedTxt,TextView speedKB) {
		String[] speed = Util.LimitKBTranform(Speed).split(",");
		speedTxt.setText(speed[0]);
		speedKB.setText(speed[1]);		
	}
	
	/**
	 * Leaves upload edit mode and puts the EditText back to the stored limit, dropping any unsent
	 * input; it reads appInfo, so it needs a non-null entry.
	 */
	public void returnEditUpSpeed() {
		resetSpeed(appInfo.getLimit_upload(),upSpeedTxt,upSpeedKB);
		upSpeedEdit.setText(appInfo.getLimit_upload());
		upSpeedEdit.setVisibility(View.GONE);
		upSpeedTxt.setVisibility(View.VISIBLE);
		upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		upSpeedEditImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Mirrors returnEditUpSpeed for the download row, using the stored download limit.
	 */
	public void returnEditDownSpeed() {
		downSpeedEdit.setVisibility(View.GONE);
		downSpeedTxt.setVisibility(View.VISIBLE);
		resetSpeed(appInfo.getLimit_download(),downSpeedTxt,downSpeedKB);
		downSpeedEdit.setText(appInfo.getLimit_download());
		downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		downSpeedEditImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the app from DataCache rather than from a response object, so it shows whatever the
	 * latest reply stored there for app_id.
	 */
	public void refreshApp() {
		appInfo = DataCache.getInstance().getApp(app_id);
		if (appInfo != null) {
			if (isInstallByread("com.xunlei.tvassistant")) {
				startAppImg.setText(R.string.app_immediately_experience);
			} else {
				startAppImg.setText(R.string.app_xunlei_install_now);
			}
			// The listener checks the install state again on each click, because the package may
			// be installed after this refresh.
			startAppImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isInstallByread("com.xunlei.tvassistant")) {
						launchApp("com.xunlei.tvassistant");
					} else {
						Intent intent = new Intent(AppXunLeiManagerDetial.this, XunleiStart.class);
						startActivityForResult(intent, 0);
					}
				}
			});
			startAppImg.setVisibility(View.VISIBLE);
			uploadSpeed.setText(Util.KBTranform(appInfo.getUpload_speed()));
			downloadSpeed.setText(Util.KBTranform(appInfo.getDownload_speed()));
			upSpeedEdit.setText(appInfo.getLimit_upload());
			downSpeedEdit.setText(appInfo.getLimit_download());
			resetSpeed(appInfo.getLimit_upload(),upSpeedTxt,upSpeedKB);
			resetSpeed(appInfo.getLimit_download(),downSpeedTxt,downSpeedKB);
			// CPU is shown only while running; a stopped app shows "0%" whatever value is cached.
			if (appInfo.getRunning().equals("1")) {
				start_stopBtn.setImageResource(R.drawable.app_stop);
				cpu.setText(appInfo.getCpu() + "%");
				start_stopTxt.setText(R.string.stop);
			} else {
				start_stopBtn.setImageResource(R.drawable.app_start);
				start_stopTxt.setText(R.string.start);
				cpu.setText("0%");
			}
			runningTime.setText(Util.minutesToString(Long.parseLong(appInfo.getRun_time())));
			memory.setText(appInfo.getMemory() + "%");
			threadCount.setText(appInfo.getThread());
			// Runs after the running check, so it overrides the stop or start icon with the gray
			// one when the app cannot be stopped.
			if (appInfo.getCan_stop().equals("0")) {
				start_stopBtn.setImageResource(R.drawable.app_stop_gray);
			}
			if (appInfo.getCan_limit().equals("0")) {
				limitSpeedLayout.setVisibility(View.GONE);
			}
		}
	}

	// Treats a package as installed when the package manager has a launch intent for it
	private boolean isInstallByread(String packageName) {
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	private void launchApp(String packageName) {
		if (isInstallByread(packageName)) {

			// Launches the entry the package manager gives; isInstallByread has just confirmed it
			// is not null.
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

			startActivity(intent);
		}
	}

	/**
	 * Unlike the info handler, this one does not check mLoading.isShow(), so it acts even after
	 * the user has dismissed the overlay.
	 */
	private void handleAppControlResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			// Repaints before the status check, so the views show the cached state whether or not
			// the command succeeded.
			refreshApp();
			AppControlResponse objResponse = (AppControlResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				// On status 200, both rows leave edit mode and are redrawn from the refreshed
				// appInfo.
				mLoading.startSetDefault();
				returnEditDownSpeed();
				returnEditUpSpeed();
			} else {
				Constants.showErrowCode(AppXunLeiManagerDetial.this, objResponse.getError_code());
			}
		}
	}

	private void handleAppInfoResponse(Message msg) {
		// If the user dismissed the overlay with Back, a late info reply is ignored entirely.
		if (mLoading.isShow()) {
			mLoading.end();
			if (msg.obj == null) {
				Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			} else {
				AppInfoResponse objResponse = (AppInfoResponse) msg.obj;
				// A non-200 status shows its error code, but the cached state is still repainted.
				if (objResponse.getStatusCode() != 200) {
					Constants.showErrowCode(AppXunLeiManagerDetial.this, objResponse.getError_code());
				}
				refreshApp();
			}
		}
	}

	/**
	 * Repaints after returning from the XunleiStart screen, whatever the request or result code,
	 * so the install button text updates.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		refreshApp();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled in steps: first it dismisses a showing overlay, then it leaves any speed
		// edit mode, and only otherwise does it finish through DataCache.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading.isShow()) {
				mLoading.end();
				return result;
			}
			if (upSpeedConfirmBtn.getVisibility() == View.VISIBLE || downSpeedConfirmBtn.getVisibility() == View.VISIBLE) {
				returnEditUpSpeed();
				returnEditDownSpeed();
				return result;
			}else {
				DataCache.getInstance().finishActivity(this);
			}
			
		}
		// Also reached after finishActivity and for non-Back keys, so the platform default
		// handling still runs.
		result = super.onKeyDown(keyCode, event);
		return result;
	}
}
