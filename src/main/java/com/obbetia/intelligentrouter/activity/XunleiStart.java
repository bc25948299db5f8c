/*
 * Shows a download screen for one app, chosen by the "app_id" intent extra, and fetches and
 * installs that app's APK. The download button starts a background thread that runs
 * ApkDownloader.download with the inner downloadApk object as its progress callback. Each callback
 * posts a message to mHandler, and the main thread then updates the progress overlay; code -1
 * opens the installer. Cancelling sets isCancel, which updateProgress hands back to the downloader
 * so its loop stops. onDestroy sets mHandler to null, and progress messages that arrive after that
 * are dropped.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.ApkDownloader;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.Constants;

import java.io.File;

@SuppressLint("HandlerLeak")
public class XunleiStart  extends Activity{
	
	private RelativeLayout imgBg;
	
	private ImageButton returnBtn;
	private Button downloadBtn;
	
	private ChangeSize mChangeSize;
	
	private static final int REFRESH_APK_UPGRADE_PROGRESS = 1000;
	
	private String app_id;
	
	/**
	 * Runs on the main thread. arg1 carries the progress value and obj carries the name the
	 * downloader reported. The null test makes messages still queued after onDestroy do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mHandler != null){
				switch (msg.what) {
				case REFRESH_APK_UPGRADE_PROGRESS:
					loadProgress = msg.arg1;
					refreshLoad((String)msg.obj);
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
		// A missing or empty extra falls back to "thunder-rd". That value picks the layout, the
		// file name and the download URL.
		app_id = getIntent().getStringExtra("app_id");
		if(app_id == null || app_id.equals(""))
			app_id = "thunder-rd";
		super.setContentView(Constants.getAppXml(app_id));
		DataCache.getInstance().addActivity(this);
		
		mChangeSize = new ChangeSize(this);
		
		imgBg = (RelativeLayout)findViewById(R.id.img_bg);
		// Keeps a 720:628 aspect ratio for the background. For example, a width of 1080 gives a
		// height of 1080*628/720 = 942.
		int imgHeight = mChangeSize.getWidth()*628/720;
		mChangeSize.changeViewHeight(imgBg, imgHeight);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				DataCache.getInstance().finishActivity(XunleiStart.this);
			}
		});
		
		
		downloadBtn = (Button)findViewById(R.id.download_btn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The downloader opens the target with RandomAccessFile, which does not truncate.
				// Removing the old file first means no bytes from an earlier download remain past
				// the new data.
				deleteDownloadApk();
				if (!DataCache.getInstance().getmRouterStatus().isIs_network_status_ok()) {
					Toast.makeText(XunleiStart.this, R.string.tips_network_is_ok, Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The flag must be reset before the thread starts, or a leftover cancel would
					// stop the new download at its first progress callback.
					isCancel = false;
					new Thread(new downloadApk()).start();
					showLoadView();
					return ;
				}
				
			}
		});
		
		apkUpgrade_layout = findViewById(R.id.apk_upgrade_layout);
		loadProgressTxt = (TextView)findViewById(R.id.load_progress_txt);
		loadProgressBar = (ProgressBar)findViewById(R.id.load_progress);
		loadTxt = (TextView)findViewById(R.id.up_load_txt);
				
		loadTxt.setText(R.string.apk_downloading);
		loadCancelBtn = (TextView)findViewById(R.id.cancel_btn);
		loadCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The download thread only sees this flag when its next updateProgress call
				// returns, so it can still write one more buffer after the file is deleted.
				isCancel = true;
				hideLoadView();
				deleteDownloadApk();
			}
		});
		
	}
	
	public void deleteDownloadApk() {
		String fileName = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator + Constants.getAppApkName(app_id);
		File file = new File(fileName);
		if(file.exists()) {
			file.delete();
		}
	}
	
	private View apkUpgrade_layout;
	private TextView loadProgressTxt;
	private ProgressBar loadProgressBar;
	private TextView loadTxt;
	private TextView loadCancelBtn;
	private boolean isCancel;
	
	private void showLoadView() {
		loadProgressTxt.setText("0%");
		loadProgressBar.setProgress(0);
		apkUpgrade_layout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadView() {
		apkUpgrade_layout.setVisibility(View.GONE);
	}

	private long loadProgress;
	/**
	 * The codes -1, -2 and -3 are ApkDownloader's SUCCESS, FAIL and NOT_ENOUGH_SPACE. A value
	 * tagged with this app's APK name is a percentage, so 37 shows as "37%". Any other name means
	 * the size was unknown and the value is a byte count, which is shown as a size with the bar
	 * hidden.
	 */
	private void refreshLoad(String apkName) {
		if(loadProgress == -1){
			installApk();
			hideLoadView();
		}else if(loadProgress == -2)
			loadProgressTxt.setText(R.string.tips_download_fail);
		else if(loadProgress == -3)
			loadProgressTxt.setText(R.string.out_of_disk_space);
		else if(Constants.getAppApkName(app_id).equals(apkName)){
			loadProgressTxt.setText(loadProgress+"%");
			loadProgressBar.setVisibility(View.VISIBLE);
			loadProgressBar.setProgress((int)loadProgress);
		}else{
			loadProgressTxt.setText(FileTool.convertStorage(loadProgress));
			loadProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * 发出通知消息
	 */
	public void notifyMessage() {
		// The notification is posted only if the APK file exists. It uses id 0, so a later call
		// replaces it, and tapping it opens the package installer on the file.
		String fileName = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator + Constants.getAppApkName(app_id);
		File file = new File(fileName);
		if (file.exists()) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.router_logo,
					"通知", System.currentTimeMillis());
			
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPendingIntent = PendingIntent.getActivity(XunleiStart.this, 0, it, 0);
			notification.setLatestEventInfo(getApplicationContext(),
					"下载完成", "迅雷远程下载完成，点击安装应用。", mPendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notificationManager.notify(0, notification);
		}
	}
	
	/**
	 * This runnable is also the progress callback, so the download and its updates share one
	 * background thread.
	 */
	private class downloadApk implements Runnable, DownloadProgressInterface {
		@Override
		public void run() {
			ApkDownloader.download(
					this,
					Constants.getAppDownloadUrl(app_id),
					0, 0, Constants.getAppApkName(app_id));
		}

		@Override
		public boolean updateProgress(long progress, String apkName) {
			Message message = new Message();
			message.what = REFRESH_APK_UPGRADE_PROGRESS;
			message.obj = apkName;
			// In unknown-size mode the value is a running byte total. It already fits in an int
			// because the downloader counts in an int.
			message.arg1 = (int) progress;
			// After the activity is destroyed no message is sent, but the cancel flag is still
			// returned so the downloader keeps its usual control.
			if (mHandler == null) {
				return isCancel;
			}
			mHandler.sendMessage(message);
			return isCancel;
		}
	}

	/**
	 * Hands the downloaded file to whichever activity handles the APK MIME type. A missing file
	 * does nothing.
	 */
	private void installApk() {
		String fileName = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator + Constants.getAppApkName(app_id);
		File file = new File(fileName);
		if (file.exists()) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			XunleiStart.this.startActivity(it);
		}
	}
	
	@Override
	protected void onDestroy() {
		// From here on, progress messages from a download still running are ignored.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished through DataCache, and the key event is still passed on to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			DataCache.getInstance().finishActivity(this);
		return super.onKeyDown(keyCode, event);
	}

}
