/*
 * Shows and controls the backup of phone pictures and videos to a router album path. onCreate
 * wires the views and listeners, scans the configured default path for pictures and videos on a
 * worker thread, then fills the path, range and status texts. setBackStatus reads the backup
 * record and, while a backup runs, reposts MessageAlbumBackup every 500 ms; mHandler routes that
 * message back to setBackStatus, which animates five dots. The switch writes record status 3 to
 * pause or 2 to restart, saves the auto-backup flag and runs the upload through the remote or
 * local upload service. Two child screens report back through onActivityResult: the router file
 * view for the backup path and LocalAlbum for the backup range.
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.SearchEngine;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.UploadItem;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.fileexplorer.RouterFileViewActivity;
import com.obbetia.intelligentrouter.http.message.QueryAlbumPathResponse;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.Stack;

/**
 * 相册备份页面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class AlbumBackup extends Activity {

	/** 返回按钮 */
	private ImageButton returnBtn;
	/** 状态点 点 */
	private ImageView mPoint1, mPoint2, mPoint3, mPoint4, mPoint5;
	/** 开始结束备份开关 */
	private MySwitch mBackupSwitch;
	/** 查看路由器相册路径Item */
	private RelativeLayout mLookAlbumLayout;
	/** 选择备份本地文件范围Item */
	private RelativeLayout mSelectAlbumLayout;
	/** 备份文件状态 */
	private TextView mBackStatus, mBackupPath, mBackupRange;
	/** 适配图片背景 */
	private RelativeLayout imgBg;
	private ChangeSize mChangeSize;
	/** 跳转路由器文件资源管理器界面code */
	private static final int RouterFileActiviyResultCode = 0;
	/** 扫描本地文件code */
	private static final int LocalAlbumResultCode = 1;
	/** 消息code */
	private static final int MessageAlbumBackup = 1000;
	/** 刷新时间 */
	private static final int AlbumBackupRefreshTime = 500;
	/** 刷新状态点表示标志 */
	private int refreshCount = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.album_backup_page);
		DataCache.getInstance().addActivity(this);// 添加到DataCache
		mChangeSize = new ChangeSize(this);
		imgBg = (RelativeLayout) this.findViewById(R.id.img_bg);
		// 初始化中间背景部分的高度
		int height = mChangeSize.getWidth() * 628 / 720;
		// The height keeps a 720:628 ratio to the width; for example, a width of 1080 gives 1080 *
		// 628 / 720 = 942 with integer division.
		mChangeSize.changeViewHeight(imgBg, height);
		returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
		// 返回按钮事件监听
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAlbumBackup();
			}
		});
		// 初始化状态点部分控件
		mPoint1 = (ImageView) this.findViewById(R.id.point1);
		mPoint2 = (ImageView) this.findViewById(R.id.point2);
		mPoint3 = (ImageView) this.findViewById(R.id.point3);
		mPoint4 = (ImageView) this.findViewById(R.id.point4);
		mPoint5 = (ImageView) this.findViewById(R.id.point5);

		// 初始化相册备份部分控件
		mBackupSwitch = (MySwitch) this.findViewById(R.id.wifi_connect_wifi);
		mLookAlbumLayout = (RelativeLayout) this
				.findViewById(R.id.look_baceup_album_layout);
		mSelectAlbumLayout = (RelativeLayout) this
				.findViewById(R.id.backup_range_layout);
		mBackStatus = (TextView) this.findViewById(R.id.backup_status);
		mBackupPath = (TextView) this.findViewById(R.id.album_storage_path);
		mBackupRange = (TextView) this.findViewById(R.id.backup_range_path);

		// 设置item的点击事件
		mLookAlbumLayout.setOnClickListener(new onClickImpl());
		mSelectAlbumLayout.setOnClickListener(new onClickImpl());
		// 设置开关的事件
		mBackupSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myBackupSwitchClick();
			}
		});
		// 设置开关的外部监听
		mBackupSwitch.setMySwitchImpl(new MySwitchImpl() {
			// This callback and the plain click listener above both call myBackupSwitchClick, so a
			// toggle is handled the same way whichever one MySwitch invokes.
			public void switchClick(View v) {
				myBackupSwitchClick();
			}
		});

		new Thread(new Runnable() {// 开启线程扫描备份文件
					@Override
					public void run() {
						// The scan runs off the UI thread so onCreate does not block; it is seeded
						// with a single root, the configured default path.
						Stack<File> directories = new Stack<File>();// 文件队列
						// 添加根节点
						directories.add(new File(DataCache.getInstance()
								.getConfig().getDefaultPath()));
						SearchEngine.searchPictureAndVideo(directories);
					}
				}).start();

		setBackupPath();// 设置备份路径文本
		setmBackupRange();// 设置备份文件文本
		// This runs last because it reads the switch state and may post the first refresh message.
		setBackStatus();// 初始化备份状态
	}

	/**
	 * 设置备份状态布局文本，并且初始化操作按钮
	 */
	public void setBackStatus() {
		// This is called at start, after a switch change, after LocalAlbum returns and on every
		// refresh message. Each call that posts MessageAlbumBackup keeps the 500 ms polling loop
		// going. The loop stops once a call posts nothing: when the record shows finished (5) or
		// paused (3), or the switch is off.
		mBackupSwitch.setChecked(DataCache.getInstance().getConfig()
				.isAutoAlbumBackup());// 初始化备份开关
		UploadItem albumBackupItem = Database.getInstance()
				.getAlbumBackupRecord();
		// With no directories counted, polling continues only while the switch is on and both the
		// router path and the local range are set.
		if (albumBackupItem.getDirTotalCount() == 0) {
			String needBackStr = DataCache.getInstance().getConfig()
					.getNeedBackupAlbum();
			String backupPathStr = DataCache.getInstance()
					.getAlbumBackupPath();
			// 如果开关开启并且路径和备份目录不为空，则开启备份
			if (mBackupSwitch.isChecked() && !backupPathStr.equals("")
					&& !needBackStr.equals("")) { // 开始备份文件时，设置消息重复请求备份线程的状态
				mHandler.sendEmptyMessageDelayed(MessageAlbumBackup,
						AlbumBackupRefreshTime);
			}
			// 设置状态布局文字
			mBackStatus.setText(R.string.album_backup_Advertisement);

		} 
		// 用于处理相册备份路径被修改，数据库中的备份项不匹配，则提示用户需要重新选择備份目录
		else if (DataCache.getInstance().getmRouterStatus()
				.isAlbum_backup_path_change()) {

			// 设置状态布局文字
			mBackStatus.setText(R.string.album_backup_path_changed);

		} else {
			String content = "";
			if (albumBackupItem.getStatus() == 5) {// 如果备份完成
				content = getString(R.string.album_backup_finish);
				mPoint1.setVisibility(View.VISIBLE);
				mPoint2.setVisibility(View.VISIBLE);
				mPoint3.setVisibility(View.VISIBLE);
				mPoint4.setVisibility(View.VISIBLE);
				mPoint5.setVisibility(View.VISIBLE);
				// Resetting to 5 makes a later running animation start from the all-hidden case,
				// because 5 % 6 == 5.
				refreshCount = 5;
			} else if (albumBackupItem.getStatus() != 3
					&& mBackupSwitch.isChecked()) {// 如果正在备份
				content = getString(R.string.album_backuping);
				mHandler.sendEmptyMessageDelayed(MessageAlbumBackup,
						AlbumBackupRefreshTime);// 消息重复

				// The counter modulo 6 drives the dots. Values 0 to 4 show one more dot each tick
				// and 5 hides them all. Starting at 5: hide, then 6 shows dot 1, and so on up to
				// 10, which shows dot 5. A full cycle is six ticks, or 3 s.
				if (refreshCount % 6 == 0) {
					mPoint1.setVisibility(View.VISIBLE);
				} else if (refreshCount % 6 == 1) {
					mPoint2.setVisibility(View.VISIBLE);
				} else if (refreshCount % 6 == 2) {
					mPoint3.setVisibility(View.VISIBLE);
				} else if (refreshCount % 6 == 3) {
					mPoint4.setVisibility(View.VISIBLE);
				} else if (refreshCount % 6 == 4) {
					mPoint5.setVisibility(View.VISIBLE);
				} else if (refreshCount % 6 == 5) {
					mPoint1.setVisibility(View.INVISIBLE);
					mPoint2.setVisibility(View.INVISIBLE);
					mPoint3.setVisibility(View.INVISIBLE);
					mPoint4.setVisibility(View.INVISIBLE);
					mPoint5.setVisibility(View.INVISIBLE);
				}
				refreshCount++;

			} else {// 如果备份暂停
				content = getString(R.string.album_backup_pause);
				mPoint1.setVisibility(View.VISIBLE);
				mPoint2.setVisibility(View.VISIBLE);
				mPoint3.setVisibility(View.VISIBLE);
				mPoint4.setVisibility(View.VISIBLE);
				mPoint5.setVisibility(View.VISIBLE);
				refreshCount = 5;
			}
			// The counts are appended after four spaces, for example "    3/10" when 3 of 10
			// directories are done.
			content += ("    " + albumBackupItem.getDirCompleteCount() + "/" + albumBackupItem
					.getDirTotalCount());
			mBackStatus.setText(content);// 设置文字
		}
	}

	/**
	 * 设置备份保存路径文本
	 */
	public void setBackupPath() {
		// An empty router path shows the label followed by the "none" text. Otherwise
		// Util.getRouterFilePath formats the stored path for display.
		if (DataCache.getInstance().getAlbumBackupPath().equals("")) {
			mBackupPath
					.setText(getString(R.string.album_storage_path) + (getString(R.string.none)));
		} else {
			mBackupPath.setText(getString(R.string.album_storage_path)
					+ Util.getRouterFilePath(DataCache.getInstance()
							.getAlbumBackupPath(), AlbumBackup.this));
		}
	}

	/**
	 * 设置选择备份文件路径文本
	 */
	public void setmBackupRange() {
		// The config value is a comma-separated list of local paths, and only each path's last
		// name is shown. For example, "/sdcard/DCIM/Camera,,/sdcard/Pictures" displays
		// "Camera,Pictures".
		String showContent = "";
		String backupRangContent = DataCache.getInstance().getConfig()
				.getNeedBackupAlbum();
		if (!backupRangContent.equals("")) {
			String[] backupcontents = backupRangContent.split(",");
			for (String content : backupcontents) {
				if (!content.equals("")) {
					File f = new File(content);
					showContent += (f.getName() + ",");
				}
			}
			// A value made only of commas, such as ",,", leaves nothing to show, so "none" is
			// displayed.
			if (showContent.equals("")) {// 如果备份范围为空，显示：无
				mBackupRange.setText(R.string.none);
				return;
			}
			// Removes the trailing comma left by the loop.
			showContent = showContent.substring(0, showContent.length() - 1);
			mBackupRange.setText(showContent);
		} else {
			mBackupRange.setText(R.string.none);
		}
	}

	/**
	 * 关闭时去除消息，释放缓存
	 */
	public void finishAlbumBackup() {
		// 关闭时去除Handler的消息
		mHandler.removeMessages(MessageAlbumBackup);
		// The pending refresh is removed first so that no status update is queued for this page
		// after it is finished.
		DataCache.getInstance().finishActivity(this);
	}

	/**
	 * 点击开关按钮事件
	 */
	public void myBackupSwitchClick() {
		// Off writes pause status 3 and saves false, then setBackStatus shows "paused" and posts
		// no further refresh. On checks the router's path-change flag before starting.
		boolean isCheck = mBackupSwitch.isMyChecked();// 如果被选中
		if (!isCheck) {
			// 暂停备份
			Database.getInstance().updateAlbumBackup(3);
			DataCache.getInstance().getConfig()
					.saveAutoAlbumBackup(false);
			setBackStatus();
		} else {
			if (DataCache.getInstance().getmRouterStatus()
					.isAlbum_backup_path_change()) {
				AlbumPathChargeDialog().show();
			} else {
				startBackup();
			}
		}
	}

	/**
	 * 开始备份文件
	 */
	public void startBackup() {
		// The status is set to 2 before setBackStatus runs, so the record no longer reads paused
		// (3). With the switch checked, setBackStatus then shows "backing up" and starts polling.
		DataCache.getInstance().getConfig()
				.saveAutoAlbumBackup(true);
		// 重新开始备份
		Database.getInstance().updateAlbumBackup(2);
		new Thread(new doBackupAlbum()).start();
		setBackStatus();
	}

	/**
	 * Each run picks the remote or local upload service from DataCache.isRemote, and a new thread
	 * is started for every run.
	 */
	private class doBackupAlbum implements Runnable {

		@Override
		public void run() {
			if (DataCache.getInstance().isRemote()) {
				RemoteUploadService.getInstance().doAlbumBackup();
			} else {
				UploadService.getInstance().doAlbumBackup();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so both branches run however the child screen closed.
		switch (requestCode) {
		case RouterFileActiviyResultCode:// 处理返回的相册路径值
			setBackupPath();
			break;
		case LocalAlbumResultCode:// 处理返回的本地文件列表值
			if (mBackupSwitch.isChecked()) {// 开启备份继续线程
				new Thread(new doBackupAlbum()).start();
			}
			setBackStatus();
			// setBackStatus may already have queued a refresh at 500 ms. Clearing it leaves a
			// single message at 1000 ms, because each delivered message reposts itself and two
			// queued messages would run two polling loops.
			mHandler.removeMessages(MessageAlbumBackup);
			mHandler.sendEmptyMessageDelayed(MessageAlbumBackup, 1000);
			setmBackupRange();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置相册备份路径的回调处理
	 * 
	 */
	private void handleQueryAlbumResponse(Message msg) {
		// A reply with no object is ignored, and a status of 200 needs no action here; only other
		// codes show an error.
		if (msg.obj != null) {
			QueryAlbumPathResponse objResponse = (QueryAlbumPathResponse) msg.obj;
			if (objResponse.getStatusCode() != 200) {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also clears pending refreshes, and the key is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finishAlbumBackup();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 组件的单击事件监听
	 * 
	 */
	private class onClickImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.look_baceup_album_layout:
				// The query is sent with mHandler, whose case 84 handles the reply.
				new FileManager().queryAlbumPath(mHandler);
				String albumBackupPath = DataCache.getInstance()
						.getAlbumBackupPath();
				String longPath = "";
				// Builds a comma list of the path and its parents, longest first. It stops at a
				// path that splits into 3 parts, or into 4 parts with "Share" fourth. For
				// "/a/b/Share/x/y" the result is "/a/b/Share/x/y,/a/b/Share/x,/a/b/Share".
				if (!albumBackupPath.equals("")) {
					longPath = albumBackupPath;
					// 从大到小获得路径
					while (true) {
						String[] strs = albumBackupPath.split("/");
						if ((strs.length == 4 && strs[3].equals("Share"))
								|| (strs.length == 3)) {
							break;
						}
						albumBackupPath = albumBackupPath.substring(0,
								albumBackupPath.lastIndexOf("/"));
						longPath += (","+albumBackupPath);
					}
				}
				Intent intent = new Intent(AlbumBackup.this,
						RouterFileViewActivity.class);
				intent.putExtra("LongPath", longPath);
				startActivityForResult(intent, RouterFileActiviyResultCode);
				break;
			case R.id.backup_range_layout:
				// intent is declared in the previous case; switch cases share one scope, so here
				// it is only reassigned.
				intent = new Intent(AlbumBackup.this, LocalAlbum.class);
				startActivityForResult(intent, LocalAlbumResultCode);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 相册备份路径修改之后提示弹框
	 * 
	 */
	public Dialog AlbumPathChargeDialog() {
		// Confirm starts the backup and clears the router's path-change flag. Cancel only unchecks
		// the switch and writes no status or config.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.album_backup_path_change_tips)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startBackup();
								DataCache.getInstance().getmRouterStatus().setAlbum_backup_path_change(false);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mBackupSwitch.setChecked(false);
							}
						});
		return customBuilder.create();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so messages delivered after that are skipped.
			if (mHandler != null) {
				switch (msg.what) {
				case 84:// 查询相册备份路径的响应
					handleQueryAlbumResponse(msg);
					break;
				case MessageAlbumBackup:
					setBackStatus();
					break;
				}
				super.handleMessage(msg);
			}

		}
	};
	
	@Override
	protected void onDestroy() {
		mHandler = null;
		// Replacing the content with the view_null layout detaches this page's views before the
		// activity is destroyed.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
