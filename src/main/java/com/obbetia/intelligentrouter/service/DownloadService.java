/*
 * Runs one background worker thread that takes download items from a blocking queue, fetches each
 * one in chunks through FileDownloader, and mirrors status and progress into Database. Callers
 * hand in ready items, or FileInfo lists that are first turned into items, through submitTask.
 * submitTask records each item in mTaskMap by resid and queues it. mTaskMap holds the live tasks
 * and the queue sets the order of work. The worker idles while DataCache reports remote mode, and
 * puts retriable items from the map back on the queue once the queue drains. It drops a task whose
 * database status reads -1 or 3 before or between chunks.
 */
package com.obbetia.intelligentrouter.service;

import android.content.Context;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileDownloader;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadService implements Runnable,DownloadProgressInterface{
	/**
	 * checkCacheTask drops an item once its redowncount exceeds this, so it goes after its seventh
	 * counted failure.
	 */
	private static final int RESUME_COUNT=6;
	private  String Tag="DownloadService";
	/**
	 * Written by setStop on other threads and read by the worker loop, which sees it within one 18
	 * s poll or wait.
	 */
	private volatile boolean isStop;
	private static DownloadService mService = null;
	/**
	 * Monitor shared by notifyRun and waitEvent.
	 */
	private Object mSyncObject =new Object();
	
	private BlockingQueue<DownloadItem> mTaskQueue = new LinkedBlockingQueue<DownloadItem>();

	/**
	 * Keyed by resid. It rejects duplicate submits and is what checkCacheTask scans to re-queue,
	 * so an item can be in the map without being in the queue.
	 */
	private Map<String,DownloadItem> mTaskMap = new ConcurrentHashMap<String,DownloadItem>();
	
	
	private DownloadService() {
		isStop = false;
	}

	/**
	 * The first call also starts the worker thread, so no queued item is processed until this has
	 * run once.
	 */
	public static DownloadService getInstance() {
		if (mService == null) {
			mService = new DownloadService();
			Thread mThread = new Thread(mService);
			mThread.start();
		}
		return mService;
	}	
	
	public void start(Context context)
	{
	}
 	
	public int getDownloadCount() {
		return mTaskMap.size();
	}

	private void saveToDB(DownloadItem item) {
		item.setIsRemote(0);
		Database.getInstance().addDownloadRecord(item);
	}

	/**
	 * Removes the map's own instance from the queue, so the argument only needs a matching resid.
	 */
	public void clearCache(DownloadItem item) {
		DownloadItem items = mTaskMap.get(item.getResid());
		if(items!=null)
		{
			mTaskQueue.remove(items);
			mTaskMap.remove(item.getResid());
		}
		
	}
	/**
	 * Set only by run, and read by downloadFile, the success and fail handlers and updateProgress.
	 */
	private DownloadItem mDownloadingItem = null;

	private void updateStatueToDB(DownloadItem item) {
		Database.getInstance().updateDownloadStatus(item.getResid(),
				item.getStatus(), item.getProgress());
	}

 
	public void submitFileListTask(List<FileInfo> fileList) {
		List<DownloadItem> tasks=new ArrayList<DownloadItem>();
		for (FileInfo f : fileList) {
			// Splitting keeps only the last extension, so "a.tar.gz" gives name "a.tar" and format
			// "gz". For ".bashrc" pos is 0, so the whole string becomes the name with no format.
			DownloadItem item = new DownloadItem(4,2);
			
			if (f.fileName == null || f.fileName.length() == 0) {
				continue;
			}
			String name = "";
			String format = "";
			int pos = f.fileName.lastIndexOf("."); // 查找字符串中'.'最后出现的位置
			if (pos > 0) {
				name = f.fileName.substring(0, pos);
				format = f.fileName.substring(pos + 1);
			} else {
				name = f.fileName;
			}
			item.setFile_size(String.valueOf(f.fileSize));
			item.setFilename(name);
			item.setDirName(f.dir_name);
			item.setTaskID(f.task_id);
			item.setDownloadURL(f.filePath);
			item.setFormat(format);
			// 空文件或空目录直接在本地创建，不进入下载队列
			if(f.fileSize==0||(f.IsDir&&f.Count==0))
			{
				// Builds the path under the default download folder, creates missing parent
				// folders, and then creates the empty file or folder itself.
				String path=DataCache.getInstance().getConfig().getDefaultDownloadPath()+File.separator;
				if(item.getDirName()!=null)
				{
					// The cut point comes from dir_name but is applied to filePath. With dir_name
					// "/a/b" and filePath "/a/b/c/d.txt", posi is 2 and subpath is "b/c/d.txt", so
					// the requested folder's own name stays at the top.
					int posi = f.dir_name.lastIndexOf("/"); // 查找字符串中'/'最后出现的位置
					String subpath = f.filePath.substring(posi + 1);
					path+=getFileName(subpath);
					subpath=path.substring(0, path.lastIndexOf("/"));
					File dir=new File(subpath);
					if(!dir.exists())
					{
						dir.mkdirs();
					}
				}
				else
				{
					path+=getFileName(f.fileName);
				}
				File file=new File(path);
				try {
					if(f.IsDir)
					{
						if(!file.exists())
						{
							file.mkdir();
						}
					}
					else
					{
						file.createNewFile();
					}
				} catch (IOException e) {
					// A local creation error is recorded as status 4 and the entry is still not
					// queued.
					e.printStackTrace();
					item.setStatus(4);
					saveToDB(item);
					continue;
				}
				// Status 5 is the same value handleDownloadSuccess writes, so these entries look
				// finished.
				item.setStatus(5);
				saveToDB(item);
				continue;
			}
			
			setDownloadSaveName(item);
			
			tasks.add(item); 
		}
		// Submits the whole batch through the list overload, which skips duplicates and zero
		// sizes.
		getInstance().submitTask(tasks);
	}

	public void submitTask(DownloadItem downloadItem) {
		Log.i(Tag, "submitTask enter!");
		// Items whose size reads as 0 are neither saved nor queued.
		if(Util.getLong(downloadItem.getFile_size())==0)return;
		if (mTaskMap.containsKey(downloadItem.getResid())) {
			Log.i(Tag, "submitTask task exist,pid:"+downloadItem.getResid()+" Name:"+downloadItem.getFilename());
			return;
		}
		// The record is written before queuing so the worker's status lookup in run finds it.
		saveToDB(downloadItem);
		mTaskMap.put(downloadItem.getResid(), downloadItem);
		try {
			// The queue is unbounded, so put does not block here.
			mTaskQueue.put(downloadItem);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyRun();
	}

 
	/**
	 * Same rules as the single-item overload, with a wake-up after each queued item.
	 */
	public void submitTask(List<DownloadItem> listTask) {
		Log.i(Tag, "submitTask enter!");
		for (DownloadItem downloadItem : listTask) {
			if(Util.getLong(downloadItem.getFile_size())==0)continue;
			if (mTaskMap.containsKey(downloadItem.getResid())) {
				Log.i(Tag, "submitTask task exist,pid:"+downloadItem.getResid()+" Name:"+downloadItem.getFilename());
				continue;
			}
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

	public void setStop() {
		isStop = true;
	}

	/**
	 * Returns the relative name, with an "_N" suffix added before the extension while a file of
	 * that name already exists in the download folder. If "docs/a.txt" exists it tries
	 * "docs/a_0.txt", then "docs/a_1.txt", and so on. It returns "" on null or empty input.
	 */
	private String getFileName(String fileName)
	{
		String FileName="";
		if(fileName==null||fileName.length()==0)
		{
			return FileName;
		}
		FileName=toRelativeName(fileName);
		if(FileName.length()==0)
		{
			return FileName;
		}
		String defaultPath=DataCache.getInstance().getConfig().getDefaultDownloadPath()+File.separator;
		String path=defaultPath+FileName;
		String name = "";
		String format = "";
		int pos = FileName.lastIndexOf("."); // 查找字符串中'.'最后出现的位置
		if (pos > 0) {
			name = FileName.substring(0, pos);
			format = FileName.substring(pos);
		} else {
			name = FileName;
		}
		File file=new File(path);
		int number=0;
		// 文件已存在时追加序号，直到找到未被占用的名字
 		while(file.exists())
		{
			FileName=name+"_"+number+format;
			number++;
			path=defaultPath+FileName;
			file=new File(path);
		}
		return FileName;
	}

	/**
	 * Drops empty, "." and ".." segments instead of resolving them, so "/a/../b//c" becomes
	 * "a/b/c" and the name cannot climb out of the download folder.
	 */
	private String toRelativeName(String fileName)
	{
		StringBuilder builder=new StringBuilder();
		for(String part:fileName.split("/"))
		{
			if(part.length()==0||part.equals(".")||part.equals(".."))
			{
				continue;
			}
			if(builder.length()>0)
			{
				builder.append('/');
			}
			builder.append(part);
		}
		return builder.toString();
	}
	//设置下载包名字
	public void setDownloadSaveName(DownloadItem mDownloadItem) {
		// Uses filename plus "." plus format, falling back to resid when filename is empty. When
		// the URL is longer than the directory name, it uses the URL tail instead, cut as in
		// submitFileListTask. The result then passes through getFileName for uniqueness.
		String fileName = "";
		if (mDownloadItem.getFormat() == null
				|| mDownloadItem.getFormat().length() == 0) {
			if (mDownloadItem.getFilename() != null
					&& mDownloadItem.getFilename().length() > 0) {
				fileName = mDownloadItem.getFilename();
			} else {
				fileName = mDownloadItem.getResid();
			}
		} else {
			if (mDownloadItem.getFilename() != null
					&& mDownloadItem.getFilename().length() > 0) {
				fileName = mDownloadItem.getFilename() + "."
						+ mDownloadItem.getFormat();
			} else {
				fileName = mDownloadItem.getResid() + "."
						+ mDownloadItem.getFormat();
			}
		}
		if (mDownloadItem.getDirName() != null&&mDownloadItem.getDownloadURL()!=null) {
			if (mDownloadItem.getDownloadURL().length() > mDownloadItem
					.getDirName().length()) {
				int pos = mDownloadItem.getDirName().lastIndexOf("/"); // 查找字符串中'/'最后出现的位置
				fileName = mDownloadItem.getDownloadURL().substring(pos + 1);
			}
		}
		mDownloadItem.setDownloadSaveName(getFileName(fileName));
	}
 
	//下载文件
	private int downloadFile() {
		// Returns 0 when fully downloaded, 1 when stopped by a deleted or paused status, and -1 on
		// failure or when the service or device info is unavailable.
		int result = -1;
		if (!DataCache.getInstance().canAccessService()) {
			return result;
		}
		if (DataCache.getInstance().getDeviceinfo() != null) {

			result = -1;
			String url = DataCache.getInstance().getDeviceinfo()
					.getFile_entry()
					+ "/fcloud/1.0" + "/file";
			String auth = DataCache.getInstance().getUserInfo().getToken();
 			String path = DataCache.getInstance().getConfig()
					.getDefaultDownloadPath();
 			long size=Util.getLong(mDownloadingItem.getFile_size());
 			long offset=Util.getLong(mDownloadingItem.getProgress());
 			// A stored progress of -1 means nothing was fetched yet, so it starts from byte 0.
 			if(offset==-1)offset=0;
 			if(mDownloadingItem.getDownloadSaveName()==null)
 			{
 				setDownloadSaveName(mDownloadingItem);
 			}
 			String fileName=mDownloadingItem.getDownloadSaveName();
 			
 			// Each call returns the byte count fetched from offset, or -1. With size 1000, a first
 			// call returning 400 stores progress 400 and moves offset to 400. A second call
 			// returning 600 reaches 1000 and ends the loop.
 			while (true) {
 				result=FileDownloader.download(DownloadService.this,url,mDownloadingItem.getDownloadURL(), auth, fileName,size,path, offset);
 				//下载失败
 				if(result==-1)
 				{
 					break;
 				}
 				// The status is re-read after every chunk so a pause or delete made elsewhere
 				// stops the loop. Returning 1 keeps run from marking either success or failure.
 				int status=Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
 				// 任务已删除或已暂停
 				if(status==-1 || status==3)
 				{
 					mTaskMap.remove(mDownloadingItem.getResid());
 					return 1;
 				}
 				DownloadItem item=mTaskMap.get(mDownloadingItem.getResid());
 				if(item!=null)
 				{
 					item.setProgress(String.valueOf(result+offset));
 					item.setStatus(1);
 					updateStatueToDB(item);
 				}
 				//下载完成
 				if(size<=result+offset)
 				{
 					break;
 				}
 				offset+=result;
			}
 			if(result==-1)
 			{
 				Log.i("intelligentrouter", "DownloadService run downloadFile  fail,name:" + fileName);
 				result=-1;
 			}
 			else 
 			{
 				Log.i("intelligentrouter", "DownloadService run downloadFile  success,name:" + fileName);
 				result=0;
 			}
 			
		}

		return result;
	}

	/**
	 * Removing the item from the map first keeps checkCacheTask from queuing it again.
	 */
	private void handleDownloadSuccess() {
		mTaskMap.remove(mDownloadingItem.getResid());
		mDownloadingItem.setProgress(mDownloadingItem.getFile_size());
		mDownloadingItem.setStatus(5);
		updateStatueToDB(mDownloadingItem);
	}

	 
	/**
	 * The item stays in the map with status 4 and one more retry, and is re-queued only later by
	 * checkCacheTask.
	 */
	private void handleDownloadFail() {
		if(mTaskMap.containsKey(mDownloadingItem.getResid()))
		{
			DownloadItem tmpObj=mTaskMap.get(mDownloadingItem.getResid());
			 tmpObj.setStatus(4);
			 tmpObj.setRedowncount(tmpObj.getRedowncount()+1);
		}
	}
 	
	
	/**
	 * Re-queues items with status 4, 1 or 2 as status 1, only in memory. Items over the retry
	 * limit are collected first and removed after the scan, with status 4 written to the database.
	 */
	private void checkCacheTask()
	{
		List<String> pathList=new ArrayList<String>();
		pathList.clear();
		for(DownloadItem item:mTaskMap.values())  
		{
			if(item.getRedowncount()>RESUME_COUNT)
			{
				pathList.add(item.getResid());
				continue;
			}
			if(item.getStatus()==4||item.getStatus()==1||item.getStatus()==2)
			{
				try {
					item.setStatus(1);
					 mTaskQueue.put(item);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		for(String key:pathList)
		{
			DownloadItem downloadItem=mTaskMap.get(key);
			downloadItem.setStatus(4);
			updateStatueToDB(downloadItem);
			mTaskMap.remove(key);
			Log.i(
					"GatewayMobile",
					"download count had reached "+RESUME_COUNT+" ,remove the download file:" + key);
		}
	}
	/**
	 * Wakes only waitEvent. A worker blocked in poll wakes when an item is put.
	 */
	public void notifyRun() {
		synchronized (mSyncObject) {
			mSyncObject.notify();
		}
	}
	
	private void waitEvent() {
		synchronized (mSyncObject) {
			try {
				mSyncObject.wait(18000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The catch-all keeps the worker thread alive after any error in one pass.
	 */
	@Override
	public void run() {
		while (!isStop) {
			try {
				// In remote mode nothing is polled, and the loop rechecks after a notify or 18 s.
				if(DataCache.getInstance().isRemote())
				{
					waitEvent();
					continue;
				}
				// Retries are re-queued only once the queue is empty, so fresh submissions run
				// first.
				if(mTaskQueue.size()==0 && mTaskMap.size()>0)
				{
					checkCacheTask();
				}
				// This waits up to 18 s for an item, so isStop is re-checked even with an empty queue.
				mDownloadingItem = mTaskQueue.poll(18000L, TimeUnit.MILLISECONDS);
				if(mDownloadingItem==null)
				{
					continue;
				}
				int status=Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
				// Statuses -1 and 3 are treated as deleted or paused: the item is dropped from the
				// map without downloading.
				if(status!=-1&&status!=3)
				{
					mDownloadingItem.setStatus(1);
					updateStatueToDB(mDownloadingItem);
					int ret=downloadFile();
					if(ret==0)
					{
						handleDownloadSuccess();
					}
					else if(ret==-1)
					{
						handleDownloadFail();
					}
				   
				}
				else 
				{
					mTaskMap.remove(mDownloadingItem.getResid());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns true once the current item has left mTaskMap, and false while it is still tracked,
	 * after storing the byte count as its progress.
	 */
	@Override
	public boolean updateProgress(long progress,String targetPath) {
		if(mTaskMap.containsKey(mDownloadingItem.getResid()))
		{
			DownloadItem item=mTaskMap.get(mDownloadingItem.getResid());
			item.setProgress(String.valueOf(progress));
		}
		else 
		{
			return true;
		}
		return false;
	}
}
