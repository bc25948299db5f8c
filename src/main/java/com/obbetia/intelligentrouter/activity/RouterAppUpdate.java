/*
 * Shows the installed and the latest app version, checks for an update, then downloads and
 * installs the new APK. onCreate draws the version data DataCache already holds and starts a
 * background check. Worker threads report back through mHandler, which calls reloadAppVersion
 * after a finished check and refreshLoad after each download progress report. A download first
 * runs deleteDownloadApk, then a downloadApk(true) thread whose progress passes through
 * loadProgress and progressInBytes to the progress view; at the end installApk opens the file only
 * if its package name and signatures match this app's. onDestroy sets mHandler to null, after
 * which messages and worker reports are dropped.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.ApkDownloader;
import com.obbetia.intelligentrouter.common.CheckApkVersion;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.ApkVersionItem;
import com.obbetia.intelligentrouter.entity.Constants;

import java.io.File;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class RouterAppUpdate extends Activity{
	
	private Loading mLoading;
	
	private ImageButton returnBtn;
	private TextView currentVersion;//当前版本
	private TextView newVersion;//最新版本
	private TextView newSize;//新版本大小
	private TextView newFunc;//新版本功能
	private Button routerOperate;
	
	/**
	 * Set from the "upgrade" intent extra only when a newer version is shown; while it is true the
	 * download starts by itself, the return and cancel buttons are hidden and the back key is
	 * ignored.
	 */
	private boolean upgrade;

	private AnimationController aController;
	//下载view
	private View apkUpgrade_layout;
	private TextView loadProgressTxt,loadCancelBtn;
	//log view
	private View logView;
	private RelativeLayout newVLayout;
	
	private ImageView turnRightImg;
	
	/**
	 * Version data from DataCache; reloadAppVersion reads it again on each call rather than
	 * keeping the copy taken here.
	 */
	private ApkVersionItem mApkVersionItem;
	
	/**
	 * Last value from the download thread: a percentage, a byte count when progressInBytes is set,
	 * or -1, -2 or -3, which refreshLoad treats as done, failed and out of disk space.
	 */
	private long loadProgress;
	private boolean progressInBytes;
	private static final int REFRESH_APK_UPGRADE_PROGRESS = 1000;
	/**
	 * Handed back to the downloader on each progress report; the cancel button sets it, and it is
	 * cleared before a confirmed download or when back only hides the progress view.
	 */
	private boolean isCancel = false;
	private static final int GET_APP_INFO_SUCCESS = 1001;
	private static final int GET_APP_INFO_FAIL = 1002;
	
	private ImageButton mainReturnBtn;
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_app_upgrade);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this,R.id.loading);
		mApkVersionItem = DataCache.getInstance().getmApkVersionItem();
		
		mainReturnBtn = (ImageButton)findViewById(R.id.main_return_btn);
		mainReturnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterAppUpdate.this);
			}});
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				closeLogViewLayout();
			}});
		routerOperate = (Button)findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!DataCache.getInstance().getmRouterStatus().isIs_network_status_ok()) {
					Toast.makeText(RouterAppUpdate.this, R.string.tips_network_is_ok, Toast.LENGTH_SHORT).show();
				} else {
					// A positive result means the server version is newer, so the user is asked to
					// confirm; otherwise the button works as check for update and runs the version
					// check again behind the loading view, which mHandler closes on either result.
					int compareResult = Util.CompareApkVersion.compare(mApkVersionItem.version, DataCache.getInstance().getVersionName());
					if (compareResult > 0) {
						isCancel = false;
						onHintDialog().show();
					} else {
						new Thread(new downloadApk(false)).start();
						mLoading.start();
					}
				}	
			}});
		
		currentVersion = (TextView)findViewById(R.id.current_version);
		newVersion = (TextView)findViewById(R.id.new_version);
		newSize = (TextView)findViewById(R.id.new_v_size);
		newFunc = (TextView)findViewById(R.id.new_function);
		
		aController = new AnimationController(this);
		apkUpgrade_layout = findViewById(R.id.app_download_progress_view);
		loadProgressTxt = (TextView)findViewById(R.id.progress);
		loadCancelBtn = (TextView)findViewById(R.id.load_cancel);
		loadCancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is set before the file is deleted, so the download thread sees it on
				// its next progress report.
				isCancel = true;
				hideLoadView();
				deleteDownloadApk();
			}});
		logView = findViewById(R.id.log_view);
		
		newVLayout = (RelativeLayout)findViewById(R.id.router_new_version_layout);
		newVLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The arrow is visible only when the new version has a description, so the log
				// view opens only when there is text to show.
				if (turnRightImg.getVisibility()==View.VISIBLE) {
					openLogViewLayout();
				}
				
			}});
		turnRightImg = (ImageView)findViewById(R.id.turn_right_img);
		
		//网络请求版本号
		new Thread(new downloadApk(false)).start();
		
		// Draws the cached data while the check runs; isCheck false suppresses the already-latest
		// notice and lets the "upgrade" extra start the download.
		reloadAppVersion(false);
	}
	
	/**
	 * Created on the main thread, so its messages run there and may update views; the null check
	 * drops messages that arrive after onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mHandler != null){
				switch (msg.what) {
				case REFRESH_APK_UPGRADE_PROGRESS:
					refreshLoad();
					break;
				case GET_APP_INFO_SUCCESS:
					mLoading.end();
					reloadAppVersion(true);
					break;
				case GET_APP_INFO_FAIL:
					mLoading.end();
					Toast.makeText(RouterAppUpdate.this,
							R.string.error_network_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	@SuppressLint({ "ShowToast", "ShowToast" })
	private void reloadAppVersion(boolean isCheck){
		mApkVersionItem = DataCache.getInstance().getmApkVersionItem();
		currentVersion.setText(getString(R.string.router_current_version)+" "+DataCache.getInstance().getVersionName());
		//新版本大小
		try {
			// A size that is not a number falls back to "0MB"; for example "abc" throws
			// NumberFormatException, which is caught here.
			newSize.setText(FileTool.convertStorage(Long.valueOf(mApkVersionItem.size).longValue()));
		} catch (Exception e) {
			newSize.setText("0MB");
		}
		newFunc.setText(mApkVersionItem.desc);
		// A result of zero or less means the installed version is the latest, so the button
		// becomes a plain check-update button.
		if(Util.CompareApkVersion.compare(DataCache.getInstance().getmApkVersionItem().version, DataCache.getInstance().getVersionName()) <= 0){
			routerOperate.setText(R.string.check_update);
			routerOperate.setBackgroundResource(R.drawable.white_btn_bg);
			routerOperate.setTextColor(getResources().getColor(R.color.router_app_update_txtColor));
			//当前是最新版本
			if (isCheck) {
				// isCheck is true only after a finished check, so this notice answers a check and
				// is never shown on the first draw.
				Constants.showErrowCode(this, "31056");
			}
			
			newVersion.setText(DataCache.getInstance().getVersionName());
		} else {
			newVersion.setText(mApkVersionItem.version);
			routerOperate.setText(R.string.tips_go_to_upgrade);
			routerOperate.setBackgroundResource(R.drawable.green_btn_press);
			routerOperate.setTextColor(getResources().getColor(R.color.white));
			turnRightImg.setVisibility(View.VISIBLE);
			
			// Read only in this branch, so upgrade stays false when no newer version is found.
			upgrade = getIntent().getBooleanExtra("upgrade", false);
			
			// Acts only on the first draw from onCreate, so a forced update starts once; with the
			// return and cancel buttons hidden and onKeyDown ignoring back, the screen offers no
			// way out or cancel.
			if (upgrade && !isCheck) {
				startDownloadApk();
				mainReturnBtn.setVisibility(View.GONE);
				loadCancelBtn.setVisibility(View.GONE);
			}
		}
		// Runs after both branches, so an empty description hides the arrow even after the
		// newer-version branch showed it; a null description counts as non-empty.
		if ("".equals(mApkVersionItem.desc)) {
			turnRightImg.setVisibility(View.INVISIBLE);
		} else {
			turnRightImg.setVisibility(View.VISIBLE);
		}
	}
	
	public void deleteDownloadApk(){
		// Same path and file name that ApkDownloader is given and installApk opens.
		String apkPath = DataCache.getInstance().getConfig().getDefaultDownloadPath()+File.separator+"SkyWiFiClient.apk";
		File apk = new File(apkPath);
		if (apk.exists()) {
			apk.delete();
		}
	}
	
	/**
	 * Does one of two jobs: with isDownload true it fetches the APK and serves as its own progress
	 * listener; with false it runs the version check and posts GET_APP_INFO_SUCCESS or
	 * GET_APP_INFO_FAIL.
	 */
	private class downloadApk implements Runnable,DownloadProgressInterface{

		boolean isDownload = false;
		
		public downloadApk(boolean isDownload){
			this.isDownload = isDownload;
		}
		
		@Override
		public void run() {
			if (isDownload) {
				// The size must parse as an int to be passed as the expected length. Otherwise it is
				// passed as 0, unknown, and ApkDownloader takes the length from the reply.
				int size;
				try {
					// For example "5242880" parses, while "5.2MB" or a value above
					// Integer.MAX_VALUE gives 0.
					size = Integer.parseInt(mApkVersionItem.size);
				} catch (NumberFormatException e) {
					size = 0;
				}
				ApkDownloader.download(this, mApkVersionItem.url, size, 0, "SkyWiFiClient.apk");
			} else {
		        //调用checkApkVersion接口检查App版本
		        Handler handler = mHandler;
		        // mHandler is copied to a local so that a null set by onDestroy between the check
		        // and the send cannot fault; only a return of 1 counts as success.
		        if (CheckApkVersion.toCheckApkVersion() == 1) {
		        	if (handler != null) {
		        		handler.sendEmptyMessage(GET_APP_INFO_SUCCESS);
					}
		        } else {
		        	if (handler != null) {
		        		handler.sendEmptyMessage(GET_APP_INFO_FAIL);
					}
		        }
			}
		}

		@Override
		public boolean updateProgress(long progress, String targetPath) {
			// With the size unknown, ApkDownloader reports the bytes so far, tagged "size".
			progressInBytes = "size".equals(targetPath);
			// Runs on the download thread; the values stay in fields until refreshLoad reads them
			// on the main thread when the message arrives.
			loadProgress = progress;
			Handler handler = mHandler;
			if (handler != null) {
				handler.sendEmptyMessage(REFRESH_APK_UPGRADE_PROGRESS);
			}
			// Every report hands the current cancel flag back to the downloader.
			return isCancel;
		}
		
	}

	@SuppressWarnings("static-access")
	private void refreshLoad(){
		// -1 means the download is complete: the APK is installed, the view hidden, and the value
		// reset so a later refresh message does not install again.
		if (loadProgress == -1) {
			installApk();
			hideLoadView();
			loadProgress = 0;
		} else if (loadProgress == -2){
			loadProgress = 0;
			loadProgressTxt.setText(R.string.tips_upgrade_fail);
		} else if (loadProgress == -3){
			loadProgress = 0;
			loadProgressTxt.setText(R.string.out_of_disk_space);
		} else {
			// A percentage of 42 shows as "...:42%"; when progressInBytes is set, the byte count
			// is formatted by FileTool.convertStorage instead.
			loadProgressTxt.setText(getString(R.string.apk_downloading)+":"
					+(progressInBytes ? FileTool.convertStorage(loadProgress) : loadProgress+"%"));
		}
		
	}
	
	public void openLogViewLayout(){
		// clearAnimation stops any slide still running before the new one starts.
		logView.clearAnimation();
		aController.setSlide_right_in();
		logView.startAnimation(aController.getSlide_right_in());
		logView.setVisibility(View.VISIBLE);
	}
	
	public void closeLogViewLayout(){
		logView.clearAnimation();
		aController.setSlide_right_out();
		logView.startAnimation(aController.getSlide_right_out());
		logView.setVisibility(View.GONE);
	}
	
	@SuppressLint("ShowToast")
	@SuppressWarnings("static-access")
	private void showLoadView(){
		apkUpgrade_layout.clearAnimation();
		aController.setPush_up_in();
		apkUpgrade_layout.startAnimation(aController.getPush_up_in());
		// Starts at 0% so that text from an earlier download, such as a failure message, does not
		// show.
		loadProgressTxt.setText(getString(R.string.apk_downloading)+":"+"0%");
		apkUpgrade_layout.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("static-access")
	private void hideLoadView(){
		loadProgress = 0;
		apkUpgrade_layout.clearAnimation();
		aController.setPush_down_out();
		apkUpgrade_layout.startAnimation(aController.getPush_down_out());
		apkUpgrade_layout.setVisibility(View.GONE);
	}
	
	/**
	 * App升级确认
	 */
	public Dialog onHintDialog(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.tips_app_upgrade_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.tips_go_to_upgrade,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// startDownloadApk removes the old file, starts the download
								// thread and shows the progress view.
								startDownloadApk();
							}
						});
		return customBuilder.create();
	}
	
	public void startDownloadApk(){
		// A file left over from an earlier or cancelled download is removed before the new one is
		// written to the same path.
		deleteDownloadApk();
		new Thread(new downloadApk(true)).start();
		showLoadView();
	}
	
	private void installApk(){
		String apkPath = DataCache.getInstance().getConfig().getDefaultDownloadPath()+File.separator+"SkyWiFiClient.apk";
		File apk = new File(apkPath);
		if (apk.exists()) {
			// An APK whose package or signatures differ from this app's is deleted and reported as
			// a failed upgrade instead of being installed.
			if (!isSignedLikeThisApp(apk)) {
				apk.delete();
				Toast.makeText(this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file Uri with the package-archive MIME type hands the APK to the system installer,
			// and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
			intent.setDataAndType(Uri.fromFile(apk),"application/vnd.android.package-archive");             
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
            startActivity(intent);
		}
	}
	
	private boolean isSignedLikeThisApp(File apk){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Any missing signature data counts as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares element by element and in order, so the archive must carry
			// this app's package name and the same signatures in the same order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the default back handling, so back does
			// nothing during a forced update.
			if (upgrade) {
				return false;
			}else if (apkUpgrade_layout.getVisibility()==View.VISIBLE) {
				// With a level other than "0", back only hides the progress view and leaves
				// isCancel false, so the download keeps running and still installs on -1; with
				// level "0", back is ignored.
				if (!"0".equals(DataCache.getInstance().getmApkVersionItem().level)) {
					isCancel =false;
					hideLoadView();
				}
				return false;
			}else if (logView.getVisibility()==View.VISIBLE) {
				closeLogViewLayout();
				return false;
			}else {
				// Any other case closes the screen through DataCache, and the event still goes on
				// to super.
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// With mHandler null, handleMessage ignores pending messages and worker threads stop
		// posting new ones.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();	
	}

}
