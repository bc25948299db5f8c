/*
 * Queues icon downloads and user portrait downloads in two maps, keyed by URL and by portrait ID,
 * and drains each queue on its own Timer thread. A submit call adds the item and, when that queue
 * has no timer, starts one with this item as current. The worker downloads the current item and
 * messages mHandler on success. It then removes the item and recurses on any remaining entry until
 * the map is empty, when it cancels the timer and clears the handler. Both workers share mHandler;
 * submit calls and end-of-item bookkeeping hold the instance lock.
 */
package com.obbetia.intelligentrouter.service;

import android.os.Handler;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.IconDownloader;
import com.obbetia.intelligentrouter.common.PortraitDownload;
import com.obbetia.intelligentrouter.entity.IconDownloadItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: DownloadIconService
 * @Description: 用户头像、离线包图标等下载服务
 */
public class DownloadIconService implements DownloadProgressInterface{

	public final static int DOWNLOAD_ICON_MESSAGE = 10000;

	private static DownloadIconService mService = null;
	private String Tag = "DownloadIconService";

	/**
	 * A repeated URL keeps the first item, so its icon name and path win over later submissions.
	 */
	private Map<String, IconDownloadItem> mTask = new HashMap<String, IconDownloadItem>();
	private Map<String, IconDownloadItem> mPortraitTask = new HashMap<String, IconDownloadItem>();
	private IconDownloadItem mDownloadingItem = null;
	private IconDownloadItem mPortraitDownloadingItem = null;
	private Timer timer;
	private Timer portraitTimer;
	private Handler mHandler;

	private DownloadIconService() {
	}

	/**
	 * @Title: submitTask
	 * @Description: 提交下载任务
	 */
	public synchronized void submitTask(String url, String path ,String iconName) {
		if(url != null ){
			IconDownloadItem item = new IconDownloadItem();
			item.setUrl(url);
			item.setIconName(iconName);
			item.setDownloadPath(path);
			if (!mTask.containsKey(url)) {
				mTask.put(url, item);
			}
			// A timer is created only when none is running; while one runs, new items wait in
			// mTask and are taken after the current download.
			if (mTask.size() > 0 && timer == null) {
				mDownloadingItem = item;
				timer = new Timer();
				TimerTask timerTask = new iconDownloadTask();
				timer.schedule(timerTask, 0);
			}
		}

	}
	
	
	/** 
	   * @Title: submitPortraitTask 
	   * @Description: 提交用户头像下载任务
	   */
	public synchronized void submitPortraitTask(String account, String id) {
		if(id != null ){
			IconDownloadItem item = new IconDownloadItem();
			item.setAccount(account);
			item.setPortraitID(id);
			// Same rule by portrait ID: a duplicate ID keeps the first item's account.
			if (!mPortraitTask.containsKey(id)) {
				mPortraitTask.put(id, item);
			}
			if (mPortraitTask.size() > 0 && portraitTimer == null) {
				mPortraitDownloadingItem = item;
				portraitTimer = new Timer();
				TimerTask portraitTimerTask = new portraitDownloadTask();
				portraitTimer.schedule(portraitTimerTask, 0);
			}
		}
		
	}
	
	
	public static DownloadIconService getInstance() {
		if (mService == null) {
			mService = new DownloadIconService();
		}
		return mService;
	}
	
	public class iconDownloadTask extends TimerTask{
		@Override
		public void run() {
			downloadRemoteFile(mDownloadingItem);
		}
	}
	
	public class portraitDownloadTask extends TimerTask{
		@Override
		public void run() {
			downloadPortraitFile(mPortraitDownloadingItem);
		}
	}

	/** 
	 * @Description: 下载离线包图标
	*/
	public void downloadRemoteFile(IconDownloadItem item) {
		Log.i(Tag, "url:" + item.getUrl());

		if (item.getUrl() == null) {
			mTask.remove(mDownloadingItem.getUrl());
			return;
		}

		String fileName = item.getIconName();
		String fileDir = item.getDownloadPath();
		// getUserInfo must be non-null here, or this throws on the timer thread.
		String token = DataCache.getInstance().getUserInfo().getToken();
		Log.i("intelligentrouter", "ImagePagerActivity DownloadImageThread token:" + token);
		String url = "";
		try {
			// The stored URL is percent-decoded first, so a%20b.png becomes a b.png; if decoding
			// throws, url stays empty.
			url = URLDecoder.decode(item.getUrl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This service is passed as the progress callback, whose updateProgress answers true only
		// for progress -1.
		boolean isSuccess = IconDownloader.download(this, url, token, fileName, fileDir);
		Handler handler = mHandler;
		if (handler != null && isSuccess) {
			handler.sendEmptyMessage(DOWNLOAD_ICON_MESSAGE);
		}


		IconDownloadItem nextItem = null;
		synchronized (this) {
			// Which pending item comes next follows HashMap iteration order, not submission order.
			mTask.remove(mDownloadingItem.getUrl());
			if (mTask.size() != 0) {
				Iterator<IconDownloadItem> iterator = mTask.values().iterator();
				while (iterator.hasNext()) {
					IconDownloadItem iconItem = iterator.next();
					mDownloadingItem = iconItem;// 下载完后更新时更新
					break;
				}
				nextItem = mDownloadingItem;
			} else {
				// Clearing mHandler here also stops success messages from the portrait worker
				// until setmHandler is called again.
				if (timer != null) {
					mHandler = null;
					mTask.clear();
					timer.cancel();
					timer = null;
				}
			}
		}
		if (nextItem != null) {
			// Each next item is downloaded by a recursive call on the same timer thread, adding
			// one stack frame per queued item.
			downloadRemoteFile(nextItem);
		}
	}
	
	/** 
	   * @Description: 下载用户头像
	*/
	public void downloadPortraitFile(IconDownloadItem item) {
		Log.i(Tag, "account:" + item.getAccount());
		// Portrait items carry no URL; the download works from account and portrait ID only.
		boolean isSuccess = PortraitDownload.download(item.getAccount(), item.getPortraitID());
		Handler handler = mHandler;
		if (handler != null && isSuccess) {
			handler.sendEmptyMessage(DOWNLOAD_ICON_MESSAGE);
		}
		
		
		IconDownloadItem nextItem = null;
		synchronized (this) {
			mPortraitTask.remove(mPortraitDownloadingItem.getPortraitID());
			if (mPortraitTask.size() != 0) {
				Iterator<IconDownloadItem> iterator = mPortraitTask.values().iterator();
				while (iterator.hasNext()) {
					IconDownloadItem iconItem = iterator.next();
					mPortraitDownloadingItem = iconItem;// 下载完后更新时更新
					break;
				}
				nextItem = mPortraitDownloadingItem;
			} else {
				if (portraitTimer != null) {
					mHandler = null;
					mPortraitTask.clear();
					portraitTimer.cancel();
					portraitTimer = null;
				}
			}
		}
		if (nextItem != null) {
			downloadPortraitFile(nextItem);
		}

	}

	@Override
	public boolean updateProgress(long progress, String targetPath) {
		// -1 is the only progress value that returns true; every other value returns false.
		if (progress == -1) { // 下载出错
			return true;
		}
		return false;
	}
	
	
	/**
	 * Must be set again after a queue empties, since both workers reset it to null then.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
