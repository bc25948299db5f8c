/*
 * Fetches directory listings page by page and passes their entries to the local or remote download
 * service. downloadDir queues one request per directory path. The run loop, on its own thread,
 * sends one request per wake-up through FileManager.Filelist, giving it the Handler of
 * MessageSenderThread. That handler's looper thread receives FileListResponse messages, submits
 * the entries, and queues a follow-up request while the response carries an offset other than
 * "-1". start must be called after getInstance to launch both threads, and requests wait until the
 * handler exists.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.DirDownloadItem;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.RouterFileInfo;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.FileListResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("HandlerLeak")
public class FileListGetService implements Runnable,DownloadProgressInterface {

	private volatile boolean isStop=false;
	private static FileListGetService mService=null;
 	private Object mSyncObject=new Object();
	private static MessageSenderThread mMessageSenderThread;
	/**
	 * Keyed by directory path. downloadDir skips paths already queued, while follow-up pages
	 * replace the entry with put.
	 */
	private Map<String,DirDownloadItem> mMessageQueue ;
	private FileManager mFileManager;
	private FileListGetService() {
		mMessageSenderThread=new MessageSenderThread();
		mMessageQueue =new ConcurrentHashMap<String, DirDownloadItem>();
		mFileManager=new FileManager();
	}
	
	/**
	 * Quits any earlier looper first. getHandler then returns null until the new thread creates
	 * its Handler, which the run loop waits for.
	 */
	public void start()
	{
		mMessageSenderThread.quit();
		new Thread( mMessageSenderThread).start();
		new Thread(mService).start();
	}
	
	public static FileListGetService getInstance()
	{
		if(mService==null)
		{
			mService=new FileListGetService();
		}
		return mService;
	}
	
	public void setStop()
	{
		isStop=true;
		mMessageSenderThread.quit();
		notifyRun();
	}
	
	public void downloadDir(List<String> targetDirList)
	{
		for(String dirPath:targetDirList)
		{
			if(!mMessageQueue.containsKey(dirPath))
			{
				DirDownloadItem item=new DirDownloadItem();
				item.dir_path=dirPath;
				// Math.random is in [0,1), so the value ranges over 100000 to 999999.
				int rand=(int)((Math.random()*9+1)*100000);
				item.task_id=String.valueOf(rand);
				mMessageQueue.put(dirPath,item);
			}
		}
		notifyRun();
	}
	
	private void notifyRun() {
		synchronized (mSyncObject) {
			mSyncObject.notify();
		}
	}
	/**
	 * Only one request is sent per pass, so each further queued path waits for a notify or up to
	 * 20 s.
	 */
	private void waitEvent() {
		synchronized (mSyncObject) {
			try {
				mSyncObject.wait(20000L); //20s
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void handFileListGet(DirDownloadItem item)
	{
		Log.i("intelligentrouter", "FileListGetService handFileListGet ,dir:"+item.dir_path+" task_id:"+item.task_id);
		mFileManager.Filelist(mMessageSenderThread.getHandler(),item.dir_path,item.task_id,item.offset,null,null,null);
	}

	@Override
	public void run() {
		while(!isStop)
		{
			if(mMessageQueue.size()>0 && mMessageSenderThread.getHandler()!=null)
			{
				Iterator<String> iterator=mMessageQueue.keySet().iterator();
				if(iterator.hasNext())
				{
					String key=iterator.next();
					// Takes whichever key the map iterator gives first, which is not necessarily
					// insertion order.
					DirDownloadItem item=mMessageQueue.remove(key);
					handFileListGet(item);
				}
				
			}
			waitEvent();
		}
	}
	
	/**
	 * 处理收到的文件列表信息
	 */
	class MessageSenderThread implements Runnable {
		private volatile Handler mHandler = null;

		public MessageSenderThread() {
		}

		/**
		 * The field is cleared before the looper quits so callers stop getting a dying handler.
		 */
		private void quit() {
			Handler handler = mHandler;
			mHandler = null;
			if (handler != null) {
				handler.getLooper().quit();
			}
		}

		public Handler getHandler() {
			return mHandler;
		}

		public void run() {
			// Must run before the Handler is created, which binds the Handler to this thread's
			// looper.
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						FileListResponse objRes = (FileListResponse) msg.obj;
						// Read once per message and used to pick the target service for every
						// entry in it.
						boolean isRemote=DataCache.getInstance().isRemote();
						if (objRes != null) {
							if (objRes.getList() != null
									&& objRes.getList().size() > 0) {
								List<FileInfo> fileList = new ArrayList<FileInfo>();
								for (RouterFileInfo file : objRes.getList()) {
									FileInfo fileInfo = FileTool
											.GetFileInfo(file);
									Log.i("intelligentrouter", "FileListGetService submitTask to download,filePath:"+fileInfo.filePath);
									fileInfo.task_id = objRes.getTask_id();
									fileInfo.dir_name = objRes.getDir_path();
									// 非空目录不加入下载列表
									if (fileInfo.IsDir && fileInfo.Count > 0) {
										continue;
									}
									fileList.add(fileInfo);
								}
								
								if(isRemote)
								{
									RemoteDownloadService.getInstance().submitFileListTask(fileList);
								}
								else
								{
									DownloadService.getInstance().submitFileListTask(
											fileList);
								}
							} else {
								List<FileInfo> fileList = new ArrayList<FileInfo>();
								// An empty listing becomes a single empty-directory entry, which
								// DownloadService.submitFileListTask creates locally instead of
								// downloading.
								FileInfo fileInfo=new FileInfo();
								fileInfo.dir_name=objRes.getDir_path();
								fileInfo.filePath=fileInfo.dir_name;
								fileInfo.fileName=FileTool.getNameFromFilepath( fileInfo.dir_name);
								fileInfo.task_id=objRes.getTask_id();
								fileInfo.Count=0;
								fileInfo.IsDir=true;
								fileList.add(fileInfo);
								if(isRemote)
								{
									RemoteDownloadService.getInstance().submitFileListTask(fileList);
								}
								else
								{
									DownloadService.getInstance().submitFileListTask(
											fileList);
								}
							}

							// 按偏移继续获取剩余的文件列表
							if (objRes.getOffset() != null
									&& !objRes.getOffset().equals("-1")) {
								// The next page is queued under the same path, with the same task
								// id, at the returned offset.
								DirDownloadItem item = new DirDownloadItem();
								item.task_id = objRes.getTask_id();
								item.offset = objRes.getOffset();
								item.dir_path = objRes.getDir_path();
								mMessageQueue.put(item.dir_path,item);
								Log.i("intelligentrouter", "FileListGetService continue to get file list,offset:"+item.offset);
							}
							notifyRun();
						} else {
							Log.i("intelligentrouter", "FileListGetService FileListResponse is null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Called once the handler exists so requests queued before it are sent promptly.
			notifyRun();

			Looper.loop();
		}
	}

	/**
	 * Always reports false.
	 */
	@Override
	public boolean updateProgress(long progress, String targetPath) {
		return false;
	}
}
