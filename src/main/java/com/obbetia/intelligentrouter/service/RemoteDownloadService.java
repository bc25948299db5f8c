/*
 * Downloads files from a remote router in blocks on one background worker thread, tracking each
 * item in memory and in the database. Callers submit items, which are recorded with isRemote set,
 * indexed by resid in mTaskMap and queued in mTaskQueue, and then the worker is woken through
 * mSyncObject. Items that have no download IP trigger a request to the router. Replies arrive
 * through a Looper thread's Handler, are copied into mResponseQueue, and are handled before any
 * queued task. Failed items are requeued until their redownload count passes RESUME_COUNT, then
 * moved to mTaskMapRetry and resubmitted until their retry count passes RETRY_COUNT. start() must
 * run after getInstance() because it launches the singleton itself.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileDownloader;
import com.obbetia.intelligentrouter.common.TimeUtil;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteDownloadService implements Runnable,
		DownloadProgressInterface {
	private String Tag = "DownloadService";
	private static RemoteDownloadService mService = null;
	/**
	 * Written by setStop from any thread and read by the worker loop, which only checks it between
	 * iterations, so stopping can lag by up to one wait timeout.
	 */
	private volatile boolean isStop = false;
	/**
	 * Monitor that waitEvent and notifyRun share; notify wakes a worker blocked in wait, and a
	 * notify sent while no thread waits is lost, so the timed waits bound the delay.
	 */
	private Object mSyncObject = new Object();
	private BlockingQueue<DownloadItem> mTaskQueue = new LinkedBlockingQueue<DownloadItem>();
	/**
	 * Every submitted item not yet finished, dropped or moved to retry, keyed by resid; the item
	 * being downloaded stays here until it succeeds.
	 */
	private Map<String, DownloadItem> mTaskMap = new ConcurrentHashMap<String, DownloadItem>();
	/**
	 * Items whose redownload count went past RESUME_COUNT; an item resubmitted from here can sit
	 * in both maps at once.
	 */
	private Map<String, DownloadItem> mTaskMapRetry = new ConcurrentHashMap<String, DownloadItem>();
	/**
	 * Item the worker is currently handling, set either from mTaskQueue or from a router reply;
	 * downloadFile, the success and failure handlers and updateProgress all act on it.
	 */
	private DownloadItem mDownloadingItem = null;
	private static final int RETRY_COUNT = 5;
	private static final int RESUME_COUNT = 6;
	/**
	 * Millisecond wait used when idle, when not in remote mode and after asking the router for an
	 * item.
	 */
	private static int TIME_OUT_18 = 18000;
	private static int TIME_OUT = 15000;
	/**
	 * Copies of router replies, filled by the Handler thread and drained by the worker before it
	 * takes a new task.
	 */
	private BlockingQueue<Message> mResponseQueue = new LinkedBlockingQueue<Message>();
	private static MessageSenderThread mMessageSenderThread;
	/**
	 * Released once the Handler exists, so the worker never hands a null Handler to the router
	 * request.
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);
	/**
	 * Runs a Looper whose Handler turns router replies into entries of mResponseQueue and wakes
	 * the worker.
	 */
	class MessageSenderThread implements Runnable {

		private volatile Handler mHandler = null;

		public MessageSenderThread() {

		}

		public Handler getHandler() {
			return mHandler;
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			// The no-argument Handler binds to the calling thread's Looper, so prepare must come
			// first.
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// The fields are copied into a fresh Message because Android recycles the
						// dispatched one once handleMessage returns.
						Message objMsg = new Message();
						objMsg.arg1 = msg.arg1;
						objMsg.arg2 = msg.arg2;
						objMsg.obj = msg.obj;
						objMsg.what = msg.what;
						// Replies without a payload are logged and dropped, because handResponse
						// needs obj.
						if (objMsg.obj != null) {
							mResponseQueue.put(objMsg);
							notifyRun();
						} else {
							Log.i("intelligentrouter", "msg is null");
						}
					} catch (Exception e) {

					}
				}
			};
			mHandlerReady.countDown();
			// Blocks this thread for as long as the Looper runs, dispatching messages to the
			// Handler.
			Looper.loop();
		}
	}

	private RemoteDownloadService() {

		mMessageSenderThread = new MessageSenderThread();
	}

	public static RemoteDownloadService getInstance() {
		if (mService == null) {
			mService = new RemoteDownloadService();
		}
		return mService;
	}

	/**
	 * Starts the Handler thread and the worker; the worker waits on mHandlerReady, so either may
	 * start first.
	 */
	public void start() {
		new Thread(mMessageSenderThread).start();
		new Thread(mService).start();

	}

	public int getRemoteDownloadCount() {
		return mTaskMap.size();
	}
	/**
	 * Marks the item as remote before handing it to the database.
	 */
	private void saveToDB(DownloadItem item) {
		item.setIsRemote(1);
		Database.getInstance().addDownloadRecord(item);
	}
	/**
	 * Removes the tracked item with the same resid from the queue and map, leaving mTaskMapRetry
	 * and the database as they are.
	 */
	public void clearCache(DownloadItem item) {
		DownloadItem items = mTaskMap.get(item.getResid());
		if (items != null) {
			mTaskQueue.remove(items);
			mTaskMap.remove(items.getResid());
		}
	}

	private void updateStatueToDB(DownloadItem item) {
		Database.getInstance().updateDownloadStatus(item.getResid(), item.getStatus(),
				item.getProgress());
	}

	public void submitFileListTask(List<FileInfo> fileList) {
		List<DownloadItem> tasks = new ArrayList<DownloadItem>();
		for (FileInfo f : fileList) {

			DownloadItem item = new DownloadItem(4, 2);
			if (f.fileName != null && f.fileName.length() != 0) {

				// Splits at the last dot only when it is not the first character, so "a.b.txt"
				// gives name "a.b" and format "txt", while ".cfg" keeps its whole name and an
				// empty format.
				int pos = f.fileName.lastIndexOf(".");
				String format = "";
				String name;
				if(pos>0){
					name =f.fileName.substring(0, pos);
					format =f.fileName.substring(pos+1);
				}else{
					 name = f.fileName;
				}
				item.setFile_size(String.valueOf(f.fileSize));
				item.setFilename(name);
				item.setDirName(f.dir_name);
				item.setTaskID(f.task_id);
				item.setDownloadURL(f.filePath);
				item.setFormat(format);
				// Zero-size files and directories with no entries never reach the queue, and
				// submitTask would skip a zero size anyway.
				if (f.fileSize == 0 || (f.IsDir == true && f.Count == 0)) {
					// Empty files and empty directories are created locally and marked finished
					String path = DataCache.getInstance().getConfig()
							.getDefaultDownloadPath()
							+ File.separator;
					if(item.getDirName()!=null){
						// The slash index is found in dir_name but applied to filePath, keeping
						// the directory's own name in the relative path.
						int posi = f.dir_name.lastIndexOf("/");
						path+=getFileName(f.filePath.substring(posi+1));

						// Everything before the last slash is the parent that must exist before
						// the file or folder can be created.
						String dir = path.substring(0,path.lastIndexOf("/"));
						File dirFile = new File(dir);
						if(!dirFile.exists()){
							// mkdirs creates intermediate directories as well.
							dirFile.mkdirs();
						}
					}else{
						path+=getFileName(f.fileName);
					}					
					File newFile = new File(path);
					try {
						// When creation throws, the entry is skipped without a database record.
						if (f.IsDir)
							newFile.mkdir();
						else
							newFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					// Recorded with status 5, the value handleDownloadSuccess also gives finished
					// items.
					item.setStatus(5);
					saveToDB(item);
					continue;
				}
				setDownloadSaveName(item);
				tasks.add(item);
			}
		}
		submitTask(tasks);
	}
	public void submitTask(DownloadItem downloadItem) {
		// Items whose size reads as 0 are ignored; an existing resid is only logged, so each resid
		// is queued at most once while in mTaskMap.
		if (Util.getLong(downloadItem.getFile_size()) != 0) {
			if (mTaskMap.containsKey(downloadItem.getResid())) {
				Log.i(Tag,
						"submitTask task exist,mTaskMap pid:"
								+ downloadItem.getResid() + " Name:"
								+ downloadItem.getFilename());
			} else {
				saveToDB(downloadItem);				
				mTaskMap.put(downloadItem.getResid(), downloadItem);
				try {
					mTaskQueue.put(downloadItem);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				notifyRun();
			}
		}
	}
	/**
	 * Same checks per item as the single form, but the worker is woken only once, and only if
	 * something was queued.
	 */
	public void submitTask(List<DownloadItem> listTask) {
		Log.i(Tag, "submitTask enter!");
		boolean isEnqueue = false;
		for (DownloadItem downloadItem : listTask) {
			if (Util.getLong(downloadItem.getFile_size()) != 0) {
				if (mTaskMap.containsKey(downloadItem.getResid())) {
					Log.i(Tag,
							"submitTask task exist,mTaskMap pid:"
									+ downloadItem.getResid() + " Name:"
									+ downloadItem.getFilename());
				} else {
					isEnqueue = true;
					saveToDB(downloadItem);					
					mTaskMap.put(downloadItem.getResid(), downloadItem);
					try {
						mTaskQueue.put(downloadItem);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (isEnqueue) {

			notifyRun();
		}
	}

	public void setStop() {
		isStop = true;
	}

	/**
	 * Builds name.format, falling back to resid when the filename is empty, then lets getFileName
	 * make it unique in the download folder.
	 */
	public void setDownloadSaveName(DownloadItem mDownloadItem) {

		String fileName;
		if (mDownloadItem.getFormat() != null
				&& mDownloadItem.getFormat().length() != 0) {
			if (mDownloadItem.getFilename() != null
					&& mDownloadItem.getFilename().length() > 0) {
				fileName = mDownloadItem.getFilename() + "."
						+ mDownloadItem.getFormat();
			} else {
				fileName = mDownloadItem.getResid() + "."
						+ mDownloadItem.getFormat();
			}
		} else {
			if (mDownloadItem.getFilename() != null
					&& mDownloadItem.getFilename().length() > 0) {
				fileName = mDownloadItem.getFilename();
			} else {
				fileName = mDownloadItem.getResid();
			}
		}
		// With dir name "/a/b" and URL "/a/b/c.txt", pos is 2 and the save name becomes "b/c.txt",
		// overriding the name built above.
		if (mDownloadItem.getDirName() != null
				&& mDownloadItem.getDownloadURL() != null
				&& mDownloadItem.getDownloadURL().length() > mDownloadItem
						.getDirName().length()) {
			int pos = mDownloadItem.getDirName().lastIndexOf("/");
			fileName = mDownloadItem.getDownloadURL().substring(pos + 1);
		}
		mDownloadItem.setDownloadSaveName(getFileName(fileName));
	}

	// Returns a name not yet used in the download directory, appending _0, _1, ... if needed
	private String getFileName(String fileName) {
		String path;
		String FileName;
		if (fileName == null || fileName.length() == 0)
			return "";
		else
			FileName = fileName;

		String prefix = DataCache.getInstance().getConfig().getDefaultDownloadPath()
				+ File.separator;

		// Names that resolve outside the download folder are reduced to their last path component;
		// an empty result, "." or ".." yields "".
		if (!isInsideDownloadPath(prefix, FileName)) {
			FileName = new File(FileName).getName();
			if (FileName.length() == 0 || FileName.equals(".")
					|| FileName.equals(".."))
				return "";
		}

		path = prefix + FileName;

		// The suffix goes before the extension: if "a.txt" exists, "a_0.txt" is tried, then
		// "a_1.txt", and so on.
		int pos = FileName.lastIndexOf(".");
		String tmp = FileName;
		String format = "";
		if (pos > 0) {
			tmp = FileName.substring(0, pos);
			format = FileName.substring(pos);
		}
		File file = new File(path);

		int number = 0;
		while (file.exists()) {
			FileName = tmp + "_" + number + format;
			number++;
			path = prefix + FileName;
			file = new File(path);
		}
		return FileName;
	}

	private boolean isInsideDownloadPath(String prefix, String name) {
		try {
			String base = new File(prefix).getCanonicalPath();
			String target = new File(prefix + name).getCanonicalPath();
			// The trailing separator stops a sibling such as "/dl2" from passing as inside "/dl".
			String baseDir = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(baseDir);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns 0 when every block arrives, -1 when not logged in, not in remote mode or a block
	 * fails, 1 when the database status shows the task should be dropped, and 2 when no download
	 * IP is known yet.
	 */
	private int downloadFile() {
		Log.i("intelligentrouter", "RemoteDownloadService downloadFile enter!");
		if (!DataCache.getInstance().isLogin())
			return -1;
		if (!DataCache.getInstance().isRemote())
			return -1;

		String auth = DataCache.getInstance().getUserInfo().getToken();
		String server = mDownloadingItem.getDownload_ip();
		if (server == null || server.equals(""))
			return 2;

		server = "http://" + server;

		String path = DataCache.getInstance().getConfig().getDefaultDownloadPath();
		long size = Util.getLong(mDownloadingItem.getFile_size());
		// Stored progress is the resume offset; -1 is treated as a fresh start.
		long offset = Util.getLong(mDownloadingItem.getProgress());
		if (offset == -1)
			offset = 0;

		if (mDownloadingItem.getDownloadSaveName() == null) {
			setDownloadSaveName(mDownloadingItem);
		}
		String fileName = mDownloadingItem.getDownloadSaveName();

		int BLOCK_SIZE = Util.getBlockSize(size);
		// Block numbers start at 1: with a block size of 1000 and offset 2500, sq is 3.
		int sq = (int) (offset / BLOCK_SIZE) + 1;
		String RequestURL = server + "/filesys/res/download.do?from=skywifiuser"
				+ "&resid=" + mDownloadingItem.getResid() + "&sq=" + sq;

		int block_size = 0;
		while (true) {
			block_size = FileDownloader
					.downloadFormCloud(this, RequestURL, auth,
							fileName, size, path, offset);
			// FileDownloader returns -1 on failure and otherwise the byte count, which is added to
			// offset.
			if (block_size == -1)
				break;			
			int status = Database.getInstance()
					.getDownloadItemStatus(mDownloadingItem.getResid());

			// The status is re-read after every block so a task dropped elsewhere stops mid-file.
			if (status == -1 || status == 3) {
				mTaskMap.remove(mDownloadingItem.getResid());
				mTaskMapRetry.remove(mDownloadingItem.getResid());
				return 1;
			}			
			DownloadItem item = mTaskMap.get(mDownloadingItem
					.getResid());
			if (item != null) {
				// After a block of 400 at offset 1000, progress 1400 and status 1 are written to
				// the database.
				item.setProgress(String.valueOf(block_size + offset));
				item.setStatus(1);
				updateStatueToDB(item);
			}

			// The loop ends once offset plus the last block reaches the file size.
			if (size > block_size + offset) {
				offset += block_size;
				sq = (int) (offset / BLOCK_SIZE) + 1;
				RequestURL = server
						+ "/filesys/res/download.do?from=skywifiuser" + "&resid="
						+ mDownloadingItem.getResid() + "&sq=" + sq;
			} else {
				break;
			}
		}
		if (block_size == -1) {
			Log.i("intelligentrouter",
					"RemoteDownloadService run downloadFile  fail,name:"
							+ fileName);
			return -1;
		} else {
			Log.i("intelligentrouter",
					"RemoteDownloadService run downloadFile  success,name:"
							+ fileName);
			return 0;
		}
	}

	/**
	 * The item leaves both maps, and its progress is set to the full size before status 5 is
	 * stored.
	 */
	private void handleDownloadSuccess() {
		mTaskMap.remove(mDownloadingItem.getResid());
		mTaskMapRetry.remove(mDownloadingItem.getResid());
		long progress = 0;
		try {
			if (null != mDownloadingItem.getFile_size()) {
				progress = Util.getLong(mDownloadingItem.getFile_size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDownloadingItem.setProgress(String.valueOf(progress));
		mDownloadingItem.setStatus(5);
		updateStatueToDB(mDownloadingItem);
	}

	/**
	 * Only the in-memory item changes; checkCacheTask later requeues it or moves it to retry using
	 * this count.
	 */
	private void handleDownloadFail() {
		if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
			DownloadItem tmpObj = mTaskMap.get(mDownloadingItem.getResid());
			tmpObj.setStatus(4);
			tmpObj.setRedowncount(tmpObj.getRedowncount() + 1);
		}
	}

	private void checkCacheTask() {
		List<String> pathList = new ArrayList<String>();
		pathList.clear();
		for (DownloadItem item : mTaskMap.values()) {
			// More than RESUME_COUNT failures, i.e. the seventh, sends the item to the retry map;
			// statuses 4, 1 and 2 are requeued with status 1.
			if (item.getRedowncount() > RESUME_COUNT) {
				pathList.add(item.getResid());
			} else if (item.getStatus() == 4
					|| item.getStatus() == 1
					|| item.getStatus() == 2) {
				try {					
					item.setStatus(1);
					mTaskQueue.put(item);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Keys are collected first and the items are moved after the values have been
		// iterated.
		for (String key : pathList) {
			DownloadItem downloadItem = mTaskMap.get(key);
			// Status 4 is written to the database before the item leaves mTaskMap.
			downloadItem.setStatus(4);
			updateStatueToDB(downloadItem);
			mTaskMap.remove(key);
			// Counters are reset only on the first move, so an item already in the retry map keeps
			// its counts.
			if (!mTaskMapRetry.containsKey(downloadItem.getResid())) {
				downloadItem.setRedowncount(0);
				downloadItem.setRetrycount(0);
				mTaskMapRetry.put(downloadItem.getResid(), downloadItem);
			}
			Log.i("intelligentrouter", "download count had reached 6 ,remove the download file:"
					+ key);
		}
	}

	/**
	 * Each pass raises the retry count even when submitTask ignores the item because it is still
	 * in mTaskMap; after six resubmissions the count reaches 6, exceeds RETRY_COUNT and the item
	 * is forgotten.
	 */
	private void checkCacheTaskRetry() {
		List<String> pathList = new ArrayList<String>();
		for (DownloadItem item : mTaskMapRetry.values()) {
			if (item.getRetrycount() > RETRY_COUNT) {				
				pathList.add(item.getResid());
			} else {
				int retryCount = item.getRetrycount() + 1;
				item.setRetrycount(retryCount);
				item.setRedowncount(0);
				submitTask(item);
			}
		}
		for (String key : pathList) {
			mTaskMapRetry.remove(key);
		}
	}

	public void notifyRun() {
		synchronized (mSyncObject) {
			mSyncObject.notify();
		}
	}

	/**
	 * Returns after timeMs or on notifyRun, whichever comes first; an interrupt is printed and the
	 * wait ends early.
	 */
	private void waitEvent(int timeMs) {
		synchronized (mSyncObject) {
			try {
				mSyncObject.wait(timeMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for a reply whose error code is "0"; such a reply stores the IP in the
	 * database and, if the resid is tracked, makes that item current.
	 */
	private boolean handResponse(Message msg) {
		if (msg.obj != null
				&& msg.obj instanceof RemoteRequestloadFileResponse) {
			RemoteRequestloadFileResponse obj = (RemoteRequestloadFileResponse) msg.obj;
			if (obj.getError_code() != null
					&& obj.getError_code().equals(String.valueOf(0))) {
				Database.getInstance().updateCanDownload(obj.getResid(),
						obj.getIp(), 1);
				DownloadItem tmpObj = mTaskMap.get(obj.getResid());
				if (tmpObj != null) {
					mDownloadingItem = tmpObj;
					mDownloadingItem.setCan_download(1);
					mDownloadingItem.setDownload_ip(obj.getIp());
					tmpObj.setCan_download(1);
					tmpObj.setDownload_ip(obj.getIp());
					tmpObj.setStatus(1);
				}
			} else {
				// A rejected reply counts as one failed download for that resid.
				if (mTaskMap.containsKey(obj.getResid())) {
					DownloadItem tmpObj = mTaskMap.get(obj.getResid());
					tmpObj.setStatus(4);
					tmpObj.setRedowncount(tmpObj.getRedowncount() + 1);
				}
				return false;
			}
			return true;
		} else {
			// A payload that is not a download reply is charged as a failure to the current item.
			handleDownloadFail();
			return false;
		}
	}

	/**
	 * Returns 0 without downloading when the database status is -1 or 3, removing the task from
	 * both maps.
	 */
	private int doDownload() {
		int ret = 0;
		int status = Database.getInstance().getDownloadItemStatus(
				mDownloadingItem.getResid());
		if (status == -1 || status == 3) {
			mTaskMap.remove(mDownloadingItem.getResid());
			mTaskMapRetry.remove(mDownloadingItem.getResid());
			return ret;
		}
				
		mDownloadingItem.setStatus(1);
		updateStatueToDB(mDownloadingItem);
		ret = downloadFile();
		if (ret == 0) {
			handleDownloadSuccess();
		} else if (ret == -1) {
			handleDownloadFail();
		} else if (ret == 1) {

		} else if (ret == 2) {		
			// Status 2 means there is no IP yet, so the router is asked and its reply comes back
			// through mResponseQueue.
			sendDownloadRequestToRouter();
		}
		return ret;
	}

	public void sendDownloadRequestToRouter() {
		FileManager file = new FileManager();		
		long fileSize = Util.getLong(mDownloadingItem.getFile_size());
		int block_size = Util.getBlockSize(fileSize);		
		// The Handler passed here belongs to MessageSenderThread, whose handleMessage fills
		// mResponseQueue.
		file.RemoteDownloadFileInfo(mMessageSenderThread.getHandler(),
				mDownloadingItem.getDownloadURL(),
				mDownloadingItem.getResid(), block_size);
		Log.i("tag currentTime", TimeUtil.getCurrentTime()); 
		Log.i("tag sendDownloadMessage", "mTaskQueue:"+mTaskQueue.size() + " mTaskMap: "+mTaskMap.size() + " url: "+mDownloadingItem.getDownloadURL()); 
	}

	@Override
	public void run() {
		try {
			// Blocks until the Handler exists, because sendDownloadRequestToRouter passes it on.
			mHandlerReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		while (!isStop) {
			try {
				// Outside remote mode the loop only sleeps, keeping queued tasks untouched.
				if (!DataCache.getInstance().isRemote()) {
					waitEvent(TIME_OUT_18);
					continue;
				}

				// Router replies take priority over queued tasks.
				if (mResponseQueue.size() > 0) {
					Message msg = mResponseQueue.poll();
					if (msg != null) {

						boolean can_download = handResponse(msg);
						if (can_download) {
							// A confirmed item gets up to RETRY_COUNT + 1 = 6 attempts in a row,
							// with a wait of up to TIME_OUT between failures.
							for (int i = 0; i < RETRY_COUNT + 1; i++) {
								int ret = doDownload();
								if (ret == -1) {
									waitEvent(TIME_OUT);
								} else
									break;
							}
						}
					}
					continue;
				}
				// Failed items are requeued only once the queue has drained, and retries only if
				// that still adds nothing.
				if (mTaskQueue.size() == 0) {
					if (mTaskMap.size() > 0)
						checkCacheTask();
					if (mTaskQueue.size() == 0)
						checkCacheTaskRetry();
				}
				if (mTaskQueue.size() > 0) {
					mDownloadingItem = mTaskQueue.take();					
					// Items without a confirmed IP are not downloaded here; they wait for the
					// router's reply.
					if (mDownloadingItem.getCan_download() == 1) {
						int ret = doDownload();
						if (ret == -1) {
							waitEvent(TIME_OUT);
						}
					} else {
						// send msg to router
						sendDownloadRequestToRouter();
						// The wait ends early when the Handler thread queues the reply and calls
						// notifyRun.
						waitEvent(TIME_OUT_18);

					}
				} else {
					waitEvent(TIME_OUT_18);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records progress on the tracked item; returns true only when the current item is no longer
	 * in mTaskMap, for example after clearCache.
	 */
	@Override
	public boolean updateProgress(long progress, String targetPath) {
		if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
			DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());

			item.setProgress(String.valueOf(progress));
			return false;
		}
		return true;
	}

}
