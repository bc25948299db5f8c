/*
 * Queues local files and album pictures for upload to a remote router and uploads them one at a
 * time on a worker thread. Submitted tasks are saved to Database, then placed in mTaskMap (keyed
 * by resid) and mTaskQueue. The run loop takes a task and, if the task has no upload IP yet, sends
 * an upload request through FileManager and waits. The router's reply reaches
 * MessageSenderThread's Handler, is copied into mResponseQueue and wakes the worker, which then
 * sends the file in blocks via UploadUtil and finishes with an end request. Call getInstance() and
 * then start(); the worker blocks until the sender thread's Handler exists.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Media;
import com.obbetia.intelligentrouter.common.UploadUtil;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.UploadItem;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.RemoteRequestloadFileResponse;
import com.obbetia.intelligentrouter.http.message.RemoteUploadFileEndResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteUploadService implements Runnable, DownloadProgressInterface{
	private String Tag = "UploadService";
	/**所有任务**/
	private BlockingQueue<UploadItem> mTaskQueue;
	/**
	 * Holds every task still being tracked, including tasks already taken from mTaskQueue;
	 * checkCacheTask puts unfinished ones back into the queue.
	 */
	private Map<String,UploadItem> mTaskMap;
	//同步对象
	private Object mSyncObject;
	/**
	 * Filled by the Handler on the sender thread and drained by run(); replies are handled before
	 * new tasks are taken.
	 */
	private BlockingQueue<Message> mResponseQueue;
	/**
	 * (1000*60*3)/10 = 18000 ms.
	 */
	private static int TIME_OUT_18 = (1000*60*3)/10;//18秒
	private static int TIME_OUT = 5*1000;	
	private boolean isStop = false;	
	
	private static RemoteUploadService mService;
	private UploadItem mCurrentItem;
	private static MessageSenderThread mMessageSenderThread;	
	/**
	 * Bounds both the retries of doUpload after a granted reply and reupload_count; checkCacheTask
	 * drops a task only when the count exceeds 6.
	 */
	private final int RESUME_COUNT = 6;
	/**
	 * Counted down once MessageSenderThread has assigned its Handler, so getHandler() is non-null
	 * by the time the worker sends its first request.
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);
	
	private RemoteUploadService(){
		mTaskQueue = new LinkedBlockingQueue<UploadItem>();
		mTaskMap = new ConcurrentHashMap<String, UploadItem>();
		mSyncObject = new Object();
		mResponseQueue = new LinkedBlockingQueue<Message>();
		mMessageSenderThread = new MessageSenderThread();
	}	
	
	/**
	 * Creates the single instance on first call; the constructor also creates the sender runnable
	 * that start() launches.
	 */
	public static RemoteUploadService getInstance(){
		if(mService == null)
			mService = new RemoteUploadService();

		return mService;
	}
	
	/**
	 * The worker thread does not rely on this order; it waits on mHandlerReady either way.
	 */
	public void start(){		
		new Thread(mMessageSenderThread).start();		
		new Thread(mService).start();
	}	
	
	/**
	 * Counts mapped tasks, so this includes tasks taken from the queue but not yet finished or
	 * dropped.
	 */
	public int getRemoteUploadCount(){
		return mTaskMap.size();
	}
	
	public void clearCache(UploadItem item){
		if(mTaskMap.containsKey(item.getResid())){
			mTaskMap.remove(item.getResid());
			mTaskQueue.remove(item);
		}		
	}
	
	private void saveToDB(UploadItem item){		
		// The trailing 1 passed in the other Database calls matches this flag.
		item.setIsRemote(1);
		Database.getInstance().addUploadRecord(item);
	}

	private void updateStatueToDB(UploadItem item){						
		Database.getInstance().updateUploadStatus(item.getResid(), item.getStatus(), item.getProgress(),1);					
	}
	
	private void updateTargetPathToDB(UploadItem item){						
		Database.getInstance().updateUploadTargetFolder(item.getResid(), item.getTargetFolder(),1);					
	}

	/**
	 * Builds one task per FileInfo. For targetFolder "/cloud" and file "a.jpg" with no
	 * suffix_name, the target folder is "/cloud/a.jpg"; with suffix_name "s" the task is marked as
	 * a directory and gets "/cloud/s".
	 */
	public void doSaveToCloud(String targetFolder,List<FileInfo> fileItems,boolean isRefresh)
	{		
		List<UploadItem> tasks = new ArrayList<UploadItem>();
		
		for(FileInfo fileInfo : fileItems)
		{			
			UploadItem item = new UploadItem(4, 2);
			String format = FileTool.getExtFromFilename(fileInfo.fileName);
			String name = FileTool.getNameFromFilename(fileInfo.fileName);
			item.setFormat(format);
			item.setFile_size(String.valueOf(fileInfo.fileSize));
			item.setCreateTime(String.valueOf(fileInfo.ModifiedDate));
			item.setFilename(name);			
			item.setProgress("0");
			item.setTaskID(fileInfo.task_id);
			item.setDirName(fileInfo.dir_name);
			item.setMac(DataCache.getInstance().getAccessRouterMac());
					
			if(item.getDirName() != null){				
				item.setTargetPath(targetFolder + File.separator + item.getDirName());
			}
			else{
				item.setTargetPath(targetFolder);
			}

			String path = fileInfo.filePath;
			item.setPath(path);
			
			String tmpTargetFolder;
			if(fileInfo.suffix_name != null && fileInfo.suffix_name.length() > 0)
			{				
				item.setDir(true);
				tmpTargetFolder = targetFolder + File.separator + fileInfo.suffix_name;
			}
			else
			{				
				item.setDir(false);
				tmpTargetFolder = targetFolder + File.separator + fileInfo.fileName;
			}
			item.setTargetFolder(tmpTargetFolder);							
			tasks.add(item);		
		}		
		submitTask(tasks,isRefresh,false);			
	}
	
	/**
	 * Scans the configured album folders only when auto backup is on and WiFi is up. Each picture
	 * is matched by path against stored album records: a match with status 5 is skipped, any other
	 * match is re-queued with status 2, and a picture with no match gets a new task.
	 */
	public void doAlbumBackup()
	{
		boolean isAuto = DataCache.getInstance().getConfig().isAutoAlbumBackup();
		if(!(isAuto && DataCache.getInstance().isWiFi()))		
			return;	
			
		
		String backupPath = DataCache.getInstance().getConfig().getNeedBackupAlbum();
		String targetFolder = DataCache.getInstance().getAlbumBackupPath();	
		if(targetFolder.equals("") || (backupPath.equals("")))
			return;
			
		
		// The setting is a comma-separated list of album folder paths.
		String rangePath[] = backupPath.split(","); 
		List<UploadItem> tasks = new ArrayList<UploadItem>();
		Map<String,UploadItem> albumBackup = Database.getInstance().getAlbumBackupList();
		
		for(String albumPath : rangePath)
		{
			AutoFilter filter = new AutoFilter(true,false,false,false,false);
			File f = new File(albumPath);
            // The returned array is ignored; the pictures are read back from the filter on the
            // next line.
            f.listFiles(filter);
            
            List<File> files1 = filter.getPictureList();
            
            for(File file : files1)
            {
            	// With no stored records, every picture becomes a new task without any matching.
            	if(albumBackup.size() == 0)
            	{
            		tasks.add(setAlbumBackupItem(f,file));
            	}
            	else
            	{
            		for(UploadItem uploadItem : albumBackup.values())
                    {
                    	if(file.getPath().equals(uploadItem.getPath()))
                    	{
                    		if(uploadItem.getStatus() != 5)
                    		{
                    			// A record with isRemote 0 keeps no resumable offset here, so it
                    			// restarts from byte 0.
                    			if(uploadItem.getIsRemote() == 0)
                    			{
                    				uploadItem.setProgress("0");
                    			}
                    			                    			
                    			uploadItem.setStatus(2);
                    			tasks.add(uploadItem);
                    		}
                            
                            // Clearing file marks it as matched, so the check below adds no
                            // duplicate task.
                            file = null;
                    		break;
                    	}                   	
                    }
                    
                    if(file != null)
                    	tasks.add(setAlbumBackupItem(f,file));                    
            	}            	
            }
		}
		
		// The setting is read again after scanning; if it is now off, nothing is saved or queued.
		if(!DataCache.getInstance().getConfig().isAutoAlbumBackup())
			tasks.clear();
			
		// While other uploads are queued, the backup tasks are only saved to the database and not
		// queued.
		if(mTaskQueue.size() > 0)
		{
			for(UploadItem item : tasks)
        	{					
        		saveToDB(item);
        	}
			
			return;
		}
		
		if(tasks.size() > 0)
			submitTask(tasks,false,true);
	}
	
	/**
	 * Target is albumBackupPath/albumFolderName/fileName, e.g. "/backup" + "Camera" + "x.jpg"
	 * gives "/backup/Camera/x.jpg". The task uses the album backup MAC and sets isAlbumPath.
	 */
	public UploadItem setAlbumBackupItem(File albumFile,File file)
	{
		UploadItem item = new UploadItem(4, 2);
		FileInfo fileInfo = FileTool.GetFileInfo(file);
		String format = FileTool.getExtFromFilename(fileInfo.fileName);
		String name = FileTool.getNameFromFilename(fileInfo.fileName);
		item.setFormat(format);
		item.setFile_size(String.valueOf(fileInfo.fileSize));
		item.setCreateTime(String.valueOf(fileInfo.ModifiedDate));
		item.setFilename(name);			
		item.setProgress(String.valueOf(0));
		item.setTaskID(fileInfo.task_id);
		item.setMac(DataCache.getInstance().getAlbumBackupMac());
		
		String path = fileInfo.filePath;
		item.setPath(path);
		item.setIsAlbumPath(1);
		
		String targetFolder = DataCache.getInstance().getAlbumBackupPath();
		targetFolder = targetFolder + File.separator +  albumFile.getName() + File.separator + fileInfo.fileName;
		item.setTargetFolder(targetFolder);
		
		return item;
	}
	
	/**获取目标目录**/
	@SuppressLint("DefaultLocale")
	private String getTargetFolder(String ext){
		if(ext != null && ext.length() <= 0){
			ext.toLowerCase();
		}
		// Returns the same fixed folder name for every ext.
		return "文件";
	}
	
	/**
	 * Ignores a resid that is already tracked. A stored status 5 is skipped on refresh and
	 * otherwise restarted from 0; any other status resumes from the stored uploaded size.
	 */
	public void submitTask(UploadItem uploadItem,boolean isRefresh){
        Log.i(Tag, "submitTask single enter!");		
		boolean isContainer = mTaskMap.containsKey(uploadItem.getResid());		
		/**如果队列不存在**/
		if(!isContainer){
			/**数据库里是否存在该上传记录**/
			int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(),1);
			
			if(status == 5 && isRefresh)
				return;
				
			if(status == 5)
				uploadItem.setProgress("0");
			else
			    /**获取已上传大小**/
			    uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(),1));				     
			
			saveToDB(uploadItem);		
			mTaskMap.put(uploadItem.getResid(), uploadItem);
			try {
				mTaskQueue.put(uploadItem);
				notifyRun();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			notifyRun();
		}
	}
	
	/**
	 * List variant of the single submit. Non-album batches also run the same stored-status checks
	 * and look for an existing record with the same file name and target folder ("-1" means none),
	 * reusing that record with status 2. Album items keep the progress they arrive with.
	 */
	public void submitTask(List<UploadItem> listTask,boolean isRefresh,boolean isAlbumBack){
        Log.i(Tag, "submitTask enter!");
        boolean isInqueue = false;
        
        if(!isAlbumBack)
        	Database.getInstance().updateAlbumBackup(3);
        
		for(UploadItem uploadItem : listTask){
			boolean isContainer = mTaskMap.containsKey(uploadItem.getResid());
			if(isContainer)
				continue;
				
			boolean isAuto = DataCache.getInstance().getConfig().isAutoAlbumBackup();				
			// Returning here also skips the notifyRun below, so tasks queued earlier in this call
			// are picked up when the worker's current wait times out.
			if(!isAuto && isAlbumBack)
			{				
				return;
			}
			
			/**数据库里是否存在该上传记录**/
			if(!isAlbumBack){
				int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(),1);
				if(status == 5 && isRefresh)
					continue;
				
				if(status == 5)				
					uploadItem.setProgress("0");
				else
				    /**获取已上传大小**/
				    uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(),1));
				    
				String resid = Database.getInstance().isSameTargerPath(uploadItem.getFilename(),uploadItem.getTargetFolder());
				
				if(!resid.equals("-1"))
				{					
					uploadItem = Database.getInstance().getUploadRecord(resid,1);					
					
					// When the matching record cannot be loaded, the task is dropped.
					if(uploadItem == null)
					{						
						continue;
					}             
					
					uploadItem.setStatus(2);                                  
				}              
			}
								     	
			saveToDB(uploadItem);		
			mTaskMap.put(uploadItem.getResid(), uploadItem);
			try {
				mTaskQueue.put(uploadItem);
				isInqueue = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		
		// Wakes the worker once per batch, and only if at least one task was queued.
		if(isInqueue)
		    notifyRun();			
	}
	
	/**
	 * run() reads the flag at the top of each pass, so a worker blocked in waitEvent stops only
	 * after that wait ends.
	 */
	public void setStop(){
		isStop = true;
	}
		
	/**
	 * Return codes: 0 means the file is fully sent, 1 means the task was cancelled during the
	 * upload, 2 means there is no upload IP yet and the caller must request one, and -1 means the
	 * user is not logged in, not remote, or a block failed.
	 */
	private int uploadFile(){
		Log.i("smartRouter","RemoteUploadService uploadFile enter!");	
		if(!DataCache.getInstance().isLogin())
			return -1;	
		
		if(!DataCache.getInstance().isRemote())
			return -1;
			
		String auth = DataCache.getInstance().getUserInfo().getToken();	
		String server = mCurrentItem.getUpload_IP();
		
		if(server == null || "".equals(server)){			
			return 2;
		}
		
		server = "http://"+server;
		// The stored progress is the byte offset to resume from; -1 is treated as 0.
		long offset = Util.getLong(mCurrentItem.getProgress());//文件已上传字节数		
		if(offset == -1){
			offset = 0;
		}
		
		File file = new File(mCurrentItem.getPath());
		long fileLen = file.length();
		
		// A file whose size equals the stored offset needs no request at all.
		if(offset == fileLen){								
			return 0;
		}	
		
		// mb is the rounded-up block count and sq is the 1-based index of the block holding the
		// offset. With a block size of 4,000,000 and a 10,000,000-byte file, mb=3, and a resume
		// offset of 4,000,000 gives sq=2.
		int BLCOK_SIZE = Util.getBlockSize((int)fileLen);
		long block_count = (fileLen/BLCOK_SIZE);
		if((fileLen%BLCOK_SIZE) > 0){
			block_count += 1;
		}
		
		int sq = (int)(offset/BLCOK_SIZE) + 1;
		String RequestURL = server+"/filesys/res/upload.do?from=skywifiuser"+"&resid="+mCurrentItem.getResid()+"&mb="+block_count+"&sq="+sq;
		
		Log.i("intelligentrouter","RemoteUploadService doUploadFileData,file Path:" + mCurrentItem.getPath() + "RequestURL:" + RequestURL);						
		
		long block_size = -1;
		do{						
			// Each call sends data from offset and returns the byte count accepted, or -1 on
			// failure.
			block_size = UploadUtil.uploadFileToCloud(RemoteUploadService.this,mCurrentItem.getPath(),RequestURL,auth,mCurrentItem.getTargetFolder(),offset,String.valueOf(0));
			
			if(block_size == -1)
			{				
				break;
			}
			
			// Re-reads the stored status after each block so that a cancellation recorded in the
			// database (status -1 or 3) stops the upload between blocks.
			int status = Database.getInstance().getUploadItemStatus(mCurrentItem.getResid(),1);
		
			if(status == -1 || status == 3){						
				mTaskMap.remove(mCurrentItem.getResid());
				mCurrentItem.setStatus(3);
				return 1;
			}	
			
			mCurrentItem.setStatus(1);	
			// Progress is saved after every block, so a later run resumes from the last completed
			// block.
			mCurrentItem.setProgress(String.valueOf(offset + block_size));		
			updateStatueToDB(mCurrentItem);
			
			if((file.length() > (offset + block_size))){
				offset += block_size;
				block_size = -1;
				
				if((file.length()-offset) == 0){//文件已全部接收完毕
					break;					
				}
				
				sq = (int)(offset/BLCOK_SIZE) + 1;					
				RequestURL = server+"/filesys/res/upload.do?from=skywifiuser"+"&resid="+mCurrentItem.getResid()+"&mb="+block_count+"&sq="+sq;
			}else{//文件已接收完毕
				break;
			}	
		}while(true);		
		
		// Only a failed uploadFileToCloud call leaves block_size at -1 here.
		if(block_size == -1){
			Log.i("intelligentrouter","RemoteUploadService run uploadFile  fail,name:" + mCurrentItem.getPath());					
			return -1;
		}				
		
		Log.i("intelligentrouter","RemoteUploadService run uploadFile  success,name:" + mCurrentItem.getPath());

		return 0;
	}	
	
	/**上传缩略图**/
	public void uploadThumb(Bitmap img){
			
		String thumbPath = mCurrentItem.getPath() + "tmp";		
			
		if(img != null){
			boolean isSuccess = Media.createThumbFile(thumbPath,img);
			
			if(isSuccess){
				if(DataCache.getInstance().getDeviceinfo() == null){
					new File(thumbPath).delete();
					return;
				}
					
				String RequestURL = DataCache.getInstance().getDeviceinfo().getFile_entry()+"/fcloud/1.0/file";
				String auth = DataCache.getInstance().getUserInfo().getToken();	
				
				long block_size = UploadUtil.uploadFile(RemoteUploadService.this,thumbPath,RequestURL,auth,mCurrentItem.getTargetFolder(),0,String.valueOf(1));
				if(block_size == -1){
					Log.i("intelligentrouter","RemoteUploadService run handleUpload thumb  fail,path:" + thumbPath);
				}else{
					Log.i("intelligentrouter","RemoteUploadService run handleUpload thumb success,path:" + thumbPath);
				}
			}
			File file = new File(thumbPath);
			file.delete();			
		}else{
			Log.i("intelligentrouter","RemoteUploadService run uploadThumb  ,can't generate thumb,path:" + mCurrentItem.getPath());
		}
	}
	
	private void handleUploadSuccess(){
		// Progress becomes the full size string, and status 5 is what later code treats as
		// finished.
		mCurrentItem.setProgress(mCurrentItem.getFile_size());
		mCurrentItem.setStatus(5);
		
		updateStatueToDB(mCurrentItem);
		mTaskMap.remove(mCurrentItem.getResid());	
	}
	
	/**
	 * Marks the tracked entry with status 4 and counts the failure; an entry already removed, for
	 * example by cancellation, is left alone.
	 */
	private void handleUploadFail(){
		if(mTaskMap.containsKey(mCurrentItem.getResid())){
			UploadItem tmpObj = mTaskMap.get(mCurrentItem.getResid());
			tmpObj.setStatus(4);
			tmpObj.setReupload_count(tmpObj.getReupload_count()+1);			
		}
	}
	
	private int handleUploadTask(){
		return uploadFile();
	}		
	
	public void notifyRun() {
		synchronized (mSyncObject) {
			// Wakes at most one waiter; a notify sent while the worker is not waiting is lost, and
			// the worker relies on its timeouts instead.
			mSyncObject.notify();
		}
	}	
	
	/**
	 * Returns on notify, on timeout, or on interrupt.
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
	 * Resids over the retry limit are collected first and removed after the loop, so the map is
	 * not changed while it is being iterated. Tasks with status 4, 1 or 2 are re-queued as status
	 * 1; other statuses stay in the map untouched.
	 */
	private void checkCacheTask() {
		List<String> pathList = new ArrayList<String>();
		pathList.clear();
		for(UploadItem item : mTaskMap.values()){
			if(item.getReupload_count() > RESUME_COUNT){
				pathList.add(item.getResid());
				continue;
			}
			if(item.getStatus() == 4 || 
				item.getStatus() == 1 || 
				item.getStatus() == 2){
				try {
					item.setStatus(1);
					mTaskQueue.put(item);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(String key : pathList){
			UploadItem uploadItem = mTaskMap.get(key);
			uploadItem.setStatus(4);

			updateStatueToDB(uploadItem);			
			mTaskMap.remove(key);
			Log.i("GatewayMobile", "upload count had reached "+RESUME_COUNT+" ,remove the upload file:"+key);
		}
	}
	
	/**
	 * A request reply with error code "0" stores the granted IP and makes its task the current
	 * one; the result is true only if that task is still tracked. A failed request reply counts a
	 * failure. A failed end reply puts the finished task back into the map as failed. Any other
	 * message counts a failure against the current task.
	 */
	private boolean handResponse(Message msg){
		boolean canUpload = false;
		
		if(msg.obj != null && msg.obj instanceof RemoteRequestloadFileResponse){			
			RemoteRequestloadFileResponse obj = (RemoteRequestloadFileResponse)msg.obj;			
			if(obj.getError_code() != null && obj.getError_code().equals("0")){						
				Database.getInstance().updateCanUpload(obj.getResid(), obj.getIp(), 1);
				
				UploadItem tmpObj = mTaskMap.get(obj.getResid());										
				if(tmpObj != null){
					mCurrentItem = tmpObj;
					mCurrentItem.setCan_upload(1);
					mCurrentItem.setUpload_IP(obj.getIp());
					
					tmpObj.setCan_upload(1);
					tmpObj.setStatus(1);
					tmpObj.setUpload_IP(obj.getIp());					
				}
				canUpload = tmpObj != null;
			}else{
				if(mTaskMap.containsKey(obj.getResid())){
					UploadItem tmpObj = mTaskMap.get(obj.getResid());
					tmpObj.setStatus(4);
					tmpObj.setReupload_count(tmpObj.getReupload_count()+1);			
				}
			}
		}else if(msg.obj != null && msg.obj instanceof RemoteUploadFileEndResponse){
			RemoteUploadFileEndResponse obj = (RemoteUploadFileEndResponse)msg.obj;
			if(obj.getError_code() != null && !obj.getError_code().equals("0") && mCurrentItem != null){
				mCurrentItem.setStatus(4);
				mCurrentItem.setReupload_count(mCurrentItem.getReupload_count()+1);
				updateStatueToDB(mCurrentItem);
				// handleUploadSuccess had removed the task, so this put is what brings it back for
				// checkCacheTask to retry.
				mTaskMap.put(mCurrentItem.getResid(), mCurrentItem);
			}								
		}else{
			handleUploadFail();
		}
		
		return canUpload;
	}
	
	/**
	 * A task already cancelled in the database returns 0 rather than -1, so the retry loop in
	 * run() stops. Return code 1 falls through with no handling.
	 */
	private int doUpload()
	{		
	    int ret;
		//判断任务是否已经取消		
		int status = Database.getInstance().getUploadItemStatus(mCurrentItem.getResid(),1);
		
		if(status == -1 || status == 3){						
			mTaskMap.remove(mCurrentItem.getResid());
			
			return 0;
		}					
		
	    mCurrentItem.setStatus(1);	    
	    updateStatueToDB(mCurrentItem);	
	    ret = handleUploadTask();
		if(ret == 0){
			handleUploadSuccess();					
			sendUploadEndRequestToRouter();
			// Gives the router up to 18 s to answer the end request; the reply's notify ends the
			// wait early.
			waitEvent(TIME_OUT_18);
		}else if(ret == -1){						
			handleUploadFail();
		}else if(ret == 2){
			sendUploadRequestToRouter();//need send request 
		}	
		
		return ret;
	}
	
	private void sendUploadRequestToRouter(){
		FileManager file = new FileManager();
		// The size string is parsed to an int only to choose the block size sent with the request.
		int fileSize = Util.getInteger(mCurrentItem.getFile_size());
		int blockSize = Util.getBlockSize(fileSize);
		// Passing the sender's Handler makes the router's reply arrive on that thread and then in
		// mResponseQueue.
		file.RemoteUploadFileInfo(mMessageSenderThread.getHandler(),mCurrentItem.getFile_size(),String.valueOf(0),mCurrentItem.getTargetFolder(),mCurrentItem.getResid(),mCurrentItem.getPath(),blockSize);
	}
	
	private void sendUploadEndRequestToRouter(){
		FileManager file = new FileManager();
		file.RemoteUploadFileEnd(mMessageSenderThread.getHandler(),mCurrentItem.getResid(),mCurrentItem.getUpload_IP());
	}
	
	/**
	 * Each pass handles either one pending reply or the task queue. A granted reply is followed by
	 * up to RESUME_COUNT upload attempts, with a 500 ms pause after each -1.
	 */
	public void run(){
		boolean can_upload;
		try {
			mHandlerReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while(!isStop){		    
			if(!DataCache.getInstance().isRemote()){			
				waitEvent(TIME_OUT);
				continue;
			}						
			/**获取响应**/
			if(mResponseQueue.size() > 0){
				Message msg = mResponseQueue.poll();
				if(msg != null){
					can_upload = handResponse(msg);
					if(can_upload){															
						for(int i=0;i<RESUME_COUNT;i++){
							//判断任务是否已经取消								
				            int ret = doUpload();
							
							if(ret == -1){
								waitEvent(500);
							}else
							    break;																	
						}	
					}																						
				}
			}
			else
			{
				/**如果任务队列为空**/
				if(mTaskQueue.size() == 0 && mTaskMap.size() == 0){
					// Idle wait while nothing is tracked; submitTask's notify ends it early.
					waitEvent(TIME_OUT_18);
				}
				
				/**如果任务队列为空但仍有缓存任务**/
				if(mTaskQueue.size() == 0 && mTaskMap.size() > 0){
					checkCacheTask();
				}
				
				
				if(mTaskQueue.size() > 0){	
					try {						
						mCurrentItem = mTaskQueue.take();//从队列里取出一条上传记录								
						if(mCurrentItem.getCan_upload() == 1){
							int ret = doUpload();
							
							if(ret == -1){
								waitEvent(500);
							}
						}else{//请求上传						
							// The task has been removed from the queue but is still in the map, so
							// it is either resumed by the reply or re-queued by checkCacheTask.
							sendUploadRequestToRouter();

							waitEvent(TIME_OUT_18);//等待上级路由器回复
						}									
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
						
				// Album backup starts only when there is no current task or the last one finished
				// (5) or was cancelled (3).
				if((mCurrentItem == null) || ((mCurrentItem != null) && (mCurrentItem.getStatus() == 5 || mCurrentItem.getStatus() == 3)))
		        {						
				    doAlbumBackup();
		        }       
				waitEvent(30000);							
			}
		}
	}
	
	/** 更新进度
	 * @return 成功:false,失败:true
	 */
	@Override
	public boolean updateProgress(long progress,String targetPath) {
		boolean bRet = true;
		if(mTaskMap.containsKey(mCurrentItem.getResid())){
			bRet = false;
			if(targetPath != null && targetPath.length() > 0)
			{
				mCurrentItem.setTargetFolder(targetPath);
				updateTargetPathToDB(mCurrentItem); 
			}
		}
		return bRet;
	}	
	
	/**
	 * Runs a Looper so that FileManager replies have a Handler to arrive on.
	 */
	class MessageSenderThread implements Runnable{
		
		/**
		 * Volatile so that the worker thread sees the Handler assigned on this thread.
		 */
		private volatile Handler mHandler = null;

		public MessageSenderThread() {    
			
		}
		
		public Handler getHandler(){
			return mHandler;
		}
		
		@SuppressLint("HandlerLeak") 
		@Override
	    public void run() {
			Looper.prepare(); 			
	    	 mHandler = new Handler() {  
		            @Override  
		            public void handleMessage(Message msg) {       
		            	try {
			            	// The Looper recycles the original Message after handleMessage
			            	// returns, so its fields are copied into a new Message before it is
			            	// queued.
			            	Message objMsg= new Message();   
			            	objMsg.arg1 = msg.arg1;   
			            	objMsg.arg2 = msg.arg2;  
			            	objMsg.obj = msg.obj; 
			            	objMsg.what = msg.what;
			            	// Messages with a null obj are logged and dropped; any exception while
			            	// queuing is swallowed.
			            	if(objMsg.obj != null){
			            		mResponseQueue.put(objMsg);
			            		notifyRun();
			            	}else{
			            		Log.i("intelligentrouter","msg is null");			            			
			            	}										
		            	}catch(Exception e){		            		
		            	}
		            }  
		        };   
		        // Released only after mHandler is assigned, which unblocks run().
		        mHandlerReady.countDown();
	        
		        Looper.loop();      
	    }
		
	}
}
