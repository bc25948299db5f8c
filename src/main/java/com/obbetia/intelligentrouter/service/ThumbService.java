/*
 * Runs one background worker thread that turns file lists from the UI into batched cloud-thumbnail
 * downloads. downloadFileThumb queues a request. The worker takes it, drops directories, non-media
 * files and files already cached, and splits the rest into groups of three pushed on a stack. Each
 * loop pass pops one group, downloads it through ThumbDownloader and, if any thumbnail arrived,
 * sends message 200 to the request's handler. The loop pauses while access is remote and ends once
 * setStop has been called.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Media;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.RouterFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThumbService implements Runnable
{
	private static ThumbService mService = null;
	/**
	 * Size of each download group, so one HTTP request asks for at most three thumbnails.
	 */
	private static final int MAX_DOWNLOAD_THUMB_FOR_EACH = 3;
	private volatile boolean isStop = false;
	private Thread mWorker = null;
	private Object signalObject = new Object();
	public static final int TASK_CLOUD_FILE = 8;
	private BlockingQueue<Task_Item> mTaskQueue = new LinkedBlockingQueue<Task_Item>();
	/**
	 * Pending groups are served last-in first-out, so the groups of the newest request, and the
	 * last group of each request, are downloaded first.
	 */
	private Stack<Task_Item> mTaskThumbDownloadQueue = new Stack<Task_Item>();

	private ThumbService()
	{
	}

	public void start()
	{

	}
	/**
	 * The first call creates the instance and starts its worker thread, so the service runs from
	 * then on without start being called.
	 */
	public static ThumbService getInstance()
	{
		if (mService == null)
		{
			mService = new ThumbService();
			mService.mWorker = new Thread(mService);
			mService.mWorker.start();
		}

		return mService;
	}

	//add download thumb task
	public void downloadFileThumb(Handler mHandler,
			List<RouterFileInfo> fileList)
	{
		if(fileList == null || fileList.size() == 0)
			return;
		Task_Item item = new Task_Item();
		item.setFileList(fileList);
		item.setHandler(mHandler);
		try
		{
			mTaskQueue.put(item);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		synchronized (signalObject)
		{
			signalObject.notify();
		}
	}

	/**
	 * Interrupting wakes the worker from take or sleep; the resulting exception is caught inside
	 * the loop, which then sees the flag and exits.
	 */
	public void setStop()
	{
		isStop = true;
		if (mWorker != null)
		{
			mWorker.interrupt();
		}
	}

	@SuppressLint("DefaultLocale")
	private void pushThumbDownloadRequest(List<RouterFileInfo> pathList,
			Handler handler)
	{
		Task_Item item = null;
		int j = 0;
		for (int i = 0; i < pathList.size(); i++)
		{
			// 判断是否存在缩略图,存在则不下
			FileInfo fileInfo = FileTool.GetFileInfo(pathList.get(i));
			String ext = FileTool.getExtFromFilename(fileInfo.fileName);
			if (ext != null)
			{
				ext = "." + ext.toLowerCase();
			}
			boolean isPic = Media.PICTURE_EXTENSIONS.contains(ext);
			boolean isVideo = Media.VIDEO_EXTENSIONS.contains(ext);

			if (fileInfo.IsDir || (!isPic && !isVideo))
			{
				continue;
			}
			String strFilePath = fileInfo.filePath
					+ String.valueOf(fileInfo.fileSize);
			boolean exist = Database.getInstance().existCloudThumb(
					strFilePath);
			if (!exist)
			{
				// j counts only files that need a thumbnail; every third one opens a new group, so
				// seven such files give groups of 3, 3 and 1, each pushed when the next group
				// opens or after the loop.
				if (j % MAX_DOWNLOAD_THUMB_FOR_EACH == 0)
				{
					if(item != null )
					{
						if(item.getThumbFileList().size() > 0)
						{
							// 把待下载的任务保存到下载队列中去
							mTaskThumbDownloadQueue.push(item);
						}
					}
					item = new Task_Item();
					item.mHandler = handler;
				}
				j++;
				item.getThumbFileList().add(fileInfo);
			}
		}
		if(item != null)
		{
			if(item.getThumbFileList().size() > 0)
			{
				// 把待下载的任务保存到下载队列中去
				mTaskThumbDownloadQueue.push(item);
			}
		}
	}

	@Override
	public void run()
	{
		Task_Item item = null;
		List<RouterFileInfo> requestItem = null;
		Handler handler = null;
		while (!isStop)
		{
			try
			{
				//远程访问时不下载缩略图
				boolean isRemote = DataCache.getInstance().isRemote();
				if(isRemote)
				{
					Thread.sleep(2000L);
					continue;
				}
				
				// 当前只有一个线程在处理，不接受新请求时会阻塞，直到有新请求为止
				item = null;
				// Take blocks only when a new request is waiting or when both queues are empty;
				// with groups pending and no new request, the worker skips take and keeps
				// downloading.
				if(mTaskQueue.size() > 0 || 
						( mTaskQueue.size() == 0  && mTaskThumbDownloadQueue.size() == 0))
				{
					item = mTaskQueue.take();
					if(item == null)
						continue;
				}
				if(item != null)
				{
					requestItem = item.getFileList();
					if(requestItem.size() > 0)
					{
						handler = item.getHandler();
						// Groups from this request go on top of the stack, ahead of groups left
						// from earlier requests.
						pushThumbDownloadRequest(requestItem, handler);
					}
				}
				
				if (mTaskThumbDownloadQueue.size() == 0)
				{
					//没有要下载的缩略图
					continue;
				}
				else
				{
					item = mTaskThumbDownloadQueue.pop();
					if (item == null || item.getThumbFileList() == null
							|| item.getThumbFileList().size() == 0)
					{
						//下载缩略图队列异常或者没有要下载的缩略图文件
						continue;
					}
				}
				
				String auth = DataCache.getInstance().getUserInfo().getToken();
				// Without device info this chunk is skipped and the loop continues.
				if (DataCache.getInstance().getDeviceinfo() != null)
				{
					String url = DataCache.getInstance().getDeviceinfo()
							.getFile_entry();
					url += "/fcloud/1.0/thumbnail";
					List<Integer> thumbList = ThumbDownloader.download(url,
							auth, item.getThumbFileList());
					if (thumbList != null)
					{
						Log.i("intelligentrouter", "ThumbDownloadService run "
								+ ",download :" + thumbList.size() + " thumbs!");
					}
					// The handler is told only that something arrived, not which files; an empty
					// or failed download sends nothing.
					if ((thumbList != null)
							&& thumbList.size() > 0 && item.mHandler != null)
					{
						Message msg = new Message();
						msg.what = 200;
						item.mHandler.sendMessage(msg);
					}
				}
				else
				{
					// 没有设备信息时跳过本次下载
					continue;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class Task_Item
	{
		private List<RouterFileInfo> fileList;
		private Handler mHandler;
		private List<FileInfo> thumbFileList;

		public Task_Item()
		{
			thumbFileList = new ArrayList<FileInfo>();
		}

		public Handler getHandler()
		{
			return mHandler;
		}
		public void setHandler(Handler mHandler)
		{
			this.mHandler = mHandler;
		}
		public List<FileInfo> getThumbFileList()
		{
			return thumbFileList;
		}
		public List<RouterFileInfo> getFileList()
		{
			return fileList;
		}

		public void setFileList(List<RouterFileInfo> fileList)
		{
			this.fileList = fileList;
		}
	}
}
