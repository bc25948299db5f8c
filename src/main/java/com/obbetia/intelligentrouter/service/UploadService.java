/*
 * Keeps a queue of file uploads to the router's cloud storage and runs them one at a time on a
 * background thread. Tasks come from user file lists (doSaveToCloud) or from an album scan
 * (doAlbumBackup). Each task is stored in the database, added to mTaskMap by resid and put on
 * mTaskQueue, and then the thread is woken. The run loop takes each task and uploads it in blocks
 * from its saved progress, re-reading the database status after every block. It marks the task
 * done or failed, and failed tasks still in the map are queued again once the queue is empty.
 */
package com.obbetia.intelligentrouter.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Media;
import com.obbetia.intelligentrouter.common.MediaHelper;
import com.obbetia.intelligentrouter.common.UploadUtil;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.UploadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传服务类
 */
@SuppressLint("HandlerLeak")
public class UploadService implements Runnable, DownloadProgressInterface {
    /**
     * Log tag used only by the two submitTask methods; the other logs use literal tags.
     */
    private String Tag = "UploadService";

    /**
     * Created lazily by getInstance; start() hands this same instance to a new Thread, so each
     * call to start runs another loop over the shared queue.
     */
    private static UploadService mService;
    /** 当前正在上传的任务 */
    private UploadItem mCurrentItem;
    /** 上传任务队列（阻塞型） */
    private BlockingQueue<UploadItem> mTaskQueue;
    /**
     * Every task not yet finished or given up, keyed by resid, including tasks already taken off
     * the queue. A task that has been taken but is missing from this map is treated as cancelled
     * by updateProgress.
     */
    private Map<String, UploadItem> mTaskMap;
    /**
     * Monitor shared by notifyRun and waitEvent to wake the upload thread early from its timed
     * waits.
     */
    private Object mSyncObject;
    /**
     * Read by run on each pass; once set, the loop exits after its current pass, and nothing
     * resets it.
     */
    private boolean isStop;

    /**
     * checkCacheTask drops a task once its reupload count exceeds this. A task is requeued while
     * the count is 6 or less and given up when handleUploadFail has pushed it to 7.
     */
    private final int RESUME_COUNt = 6;
    /**
     * Wait in milliseconds (18000) used while in remote mode or while there is no task at all.
     */
    private static int TIME_OUT_18 = 18 * 1000;

    /**
     * 默认构造函数
     */
    private UploadService() {
        isStop = false;
        mTaskQueue = new LinkedBlockingQueue<UploadItem>();
        mTaskMap = new ConcurrentHashMap<String, UploadItem>();
        mSyncObject = new Object();
    }

    public static UploadService getInstance(){
        if(mService == null) {
            mService = new UploadService();
        }
        return mService;
    }

    public void start(){
        new Thread(mService).start();
    }

    public int getUploadCount(){
        return mTaskMap.size();
    }

    /**
     * Removes a task only if it is still tracked. If it is the task being uploaded, the next
     * updateProgress callback finds it missing and returns true, asking the uploader to stop.
     */
    public void clearCache(UploadItem item){
        if(mTaskMap.containsKey(item.getResid())){
            mTaskMap.remove(item.getResid());
            mTaskQueue.remove(item);
        }
    }

    /**
     * 入库操作（新增上传项）
     *
     * @param item 上传项的实体
     */
    private void saveToDB(UploadItem item) {
        // Every stored record is marked as not remote before insertion.
        item.setIsRemote(0);
        Database.getInstance().addUploadRecord(item);
    }

    /**
     * 更上对应的状态入库
     *
     * @param item 上传项实体
     */
    private void updateStatueToDB(UploadItem item) {
        Database.getInstance().updateUploadStatus(item.getResid(), item.getStatus(),
                                                    item.getProgress(), 0);
    }

    /**
     * 入库操作（更新上传项的目标路径）
     *
     * @param item 对应的上传项实体
     */
    private void updateTargetPathToDB(UploadItem item) {
        Database.getInstance().updateUploadTargetFolder(item.getResid(), item.getTargetFolder(), 0);
    }

    /**
     * 执行添加到网盘上的操作
     *
     * @param targetFolder 目标路径
     * @param fileItems 文件列表
     */
    public void doSaveToCloud(String targetFolder, List<FileInfo> fileItems, boolean isRefresh) {
        // Builds one UploadItem per FileInfo and submits them all at once as a user (non-album)
        // batch.
        List<UploadItem> tasks = new ArrayList<UploadItem>();
        for(FileInfo fileInfo : fileItems) {
            UploadItem item = new UploadItem(4, 2);
            String format = FileTool.getExtFromFilename(fileInfo.fileName);
            String name = FileTool.getNameFromFilename(fileInfo.fileName);
            item.setFormat(format);
            item.setFile_size(String.valueOf(fileInfo.fileSize));
            item.setCreateTime(String.valueOf(fileInfo.ModifiedDate));
            item.setFilename(name);
            item.setProgress(String.valueOf(0));
            item.setTaskID(fileInfo.task_id);
            item.setDirName(fileInfo.dir_name);
            String path = fileInfo.filePath;
            item.setPath(path);
            item.setIsAlbumPath(0);
            item.setMac(DataCache.getInstance().getAccessRouterMac());
            // targetPath is the folder, plus the dirName subfolder when one is set, e.g. "/a" and
            // dir "d" give "/a/d".
            if(item.getDirName() != null) {
                item.setTargetPath(targetFolder + File.separator + item.getDirName());
            } else {
                item.setTargetPath(targetFolder);
            }
            String tmpTargetFolder;
            // targetFolder names the upload destination itself. A non-empty suffix_name marks the
            // item as a directory and is used as the last path part; otherwise the file name is
            // used, e.g. "/a" and "x.jpg" give "/a/x.jpg".
            if(fileInfo.suffix_name != null && fileInfo.suffix_name.length() > 0) {
                item.setDir(true);
                tmpTargetFolder = targetFolder + File.separator + fileInfo.suffix_name;
            } else {
                item.setDir(false);
                tmpTargetFolder = targetFolder + File.separator + fileInfo.fileName;
            }
            item.setTargetFolder(tmpTargetFolder);
            tasks.add(item);
        }

        submitTask(tasks, isRefresh, false);
    }

    /**
     * 处理自动备份的逻辑
     */
    public void doAlbumBackup() {
        //如果不是处于局域网下、不允许自动备份则直接退出
        boolean isAuto = DataCache.getInstance().getConfig().isAutoAlbumBackup();
        // Album backup runs only when it is enabled in the config and the device is on WiFi.
        if(!isAuto || !DataCache.getInstance().isWiFi()) {
            return ;
        }

        //分析需要备份的目录，如果没有则直接退出
        String backupPath = DataCache.getInstance().getConfig().getNeedBackupAlbum();
        String targetFolder = DataCache.getInstance().getAlbumBackupPath();
        if(targetFolder.equals("") || backupPath.equals("")) {
            return ;
        }
        // The configured album list is comma-separated; each entry is scanned as a directory.
        String[] rangePath = backupPath.split(",");
        List<UploadItem> tasks = new ArrayList<UploadItem>();

        //遍历需要备份相册的目录,去除已经上传过的
        Map<String, UploadItem> albumBackup = Database.getInstance().getAlbumBackupList();
        for(String albumPath : rangePath) {
            AutoFilter filter = new AutoFilter(true, false, false, false, false);
            File f = new File(albumPath);
            // The return value is ignored; the pictures are read from the filter afterwards with
            // getPictureList.
            f.listFiles(filter) ;
            List<File> files = filter.getPictureList();
            for(File file : files) {
                // With no earlier records, every picture becomes a new backup item.
                if(albumBackup.size() == 0) {
                    tasks.add(setAlbumBackupItem(f, file));
                    continue;
                }
                // Each picture is matched by path against all records. A match with status 5, the
                // value handleUploadSuccess sets, is skipped. Any other match is requeued with
                // status 2 and restarts from "0" if its record was remote. Setting file to null
                // stops a second, new item from being made for it.
                for(UploadItem uploadItem : albumBackup.values()) {
                    if(file.getPath().equals(uploadItem.getPath())) {
                        if(uploadItem.getStatus() != 5) {
                            if(1 == uploadItem.getIsRemote()) {
                                uploadItem.setProgress("0");
                            }
                            uploadItem.setStatus(2);
                            tasks.add(uploadItem);
                        }
                        file = null;
                        break;
                    }
                }
                if(file != null) {
                    tasks.add(setAlbumBackupItem(f, file));
                }
            }
        }
        //如果在当前备份的过程中改变了自动备份状态，则不进入备份队列
        if(!DataCache.getInstance().getConfig().isAutoAlbumBackup()) {
            tasks.clear();
        }

        //将所有自动备份的数据入库,再添加到上传队列
        if(mTaskQueue.size() > 0) {
            for(UploadItem item : tasks) {
                saveToDB(item);
            }
        } else {
            if(tasks.size() > 0) {
                submitTask(tasks, false, true);
            }
        }
    }

    /**
     * 将要上传的文件添加到备份队列
     *
     * @param albumFile 相册文件夹
     * @param file 待备份的图片
     * @return 设定后的上传项实体
     */
    public UploadItem setAlbumBackupItem(File albumFile, File file) {
        // Album items get the album backup MAC and isAlbumPath 1, and their progress starts at
        // "0".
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
        // The destination is the backup path, then the album folder name, then the file name, e.g.
        // "/backup", "Camera" and "a.jpg" give "/backup/Camera/a.jpg".
        targetFolder =
                targetFolder + File.separator + albumFile.getName() + File.separator + fileInfo.fileName;
        item.setTargetFolder(targetFolder);
        return item;
    }

    /**
     * 获取目标路径
     *
     * @param ext 文件后缀名称
     * @return 目标上传路径
     */
    @SuppressLint("DefaultLocale")
    private String getTargetFolder(String ext) {
        if(ext != null && ext.length() <= 0) {
            ext = ext.toLowerCase();
        }
        return "文件";
    }

    /**
     * 添加任务
     *
     * @param uploadItem 上传任务的实体
     * @param isRefresh 是否刷新任务列表
     */
    public void submitTask(UploadItem uploadItem, boolean isRefresh) {
        // Tasks already in mTaskMap are ignored, so submitting the same resid twice queues it
        // once.
        Log.i(Tag, "submitTask single enter!");
        if(!mTaskMap.containsKey(uploadItem.getResid())) {
            int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(), 0);
            // A record with status 5 (finished) is skipped when refreshing, or restarted from 0
            // otherwise. Any other record resumes from the size the database has already stored.
            if(status == 5 && isRefresh) {
                return;
            } else if(status == 5) {
                uploadItem.setProgress("0");
            } else {
                uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(), 0));
            }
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
     * 添加一系列的任务
     *
     */
    public void submitTask(List<UploadItem> listTask, boolean isRefresh, boolean isAlbumBack) {
        Log.i(Tag, "submitTask enter!");
        boolean isInqueue = false;
        // User batches update the album backup records in the database before their items are
        // queued; album batches skip this.
        if(!isAlbumBack)
            Database.getInstance().updateAlbumBackup(3);
        for(UploadItem uploadItem : listTask) {
            if(!mTaskMap.containsKey(uploadItem.getResid())) {
                // The auto backup flag is read per item. If it is turned off during an album
                // batch, the method returns at once, so later items are not queued and notifyRun
                // is not called for those already queued.
                boolean isAuto = DataCache.getInstance().getConfig().isAutoAlbumBackup();
                if(!isAuto && isAlbumBack) {
                    return;
                }

                // 检查是否为非自动备份的任务
                if(!isAlbumBack) {
                    int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(), 0);
                    // Same restart or resume rule as the single-task submitTask, applied only to
                    // user items.
                    if(status == 5 && isRefresh) {
                        continue;
                    } else if(status == 5) {
                        uploadItem.setProgress("0");
                    } else {
                        uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(), 0));
                    }

                    // 判断相同路径的文件即是否存在在网盘上面、也存在在本地
                    String resid = Database.getInstance().isSameTargerPath(uploadItem.getFilename(), uploadItem.getTargetFolder());
                    if(!resid.equals("-1")) {//存在，则只需要取出数据，修改状态
                        uploadItem = Database.getInstance().getUploadRecord(resid, 0);
                        if(uploadItem == null) {
                            return;
                        }
                        uploadItem.setStatus(2);
                    }
                }

                // 将需要备份的数据保存到数据库中去
                saveToDB(uploadItem);

                // 添加到上传队列
                mTaskMap.put(uploadItem.getResid(), uploadItem);
                try {
                    mTaskQueue.put(uploadItem);
                    isInqueue = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The thread is woken once per batch, and only when at least one item was queued.
        if(isInqueue)
            notifyRun();
    }

    /**
     * 停止正在上传的操作
     */
    public void setStop() {
        // Sets the flag that ends the run loop; an upload already in progress is not interrupted.
        isStop = true;
    }

    /**
     * 上传处理的核心函数
     *
     * @return 返回-1表示失败，0表示成功,1表示停止
     */
    private int uploadFile() {
        // Returns 0 when the file is fully sent or was already complete, -1 on a connection or
        // send failure, and 1 when the database shows the task as removed or status 3.
        Log.i("GatewayMobile", "UploadService uploadFile enter!");
        //如果非本地局域网、或者无法连接路由器等状态，则直接退出
        if(!DataCache.getInstance().canAccessService()) {
            return -1;
        }
        // 检查设备是否存在
        if(DataCache.getInstance().getDeviceinfo() == null) {
            return -1;
        }

        String RequestURL = DataCache.getInstance().getDeviceinfo()
                                     .getFile_entry() + "/fcloud/1.0/file";
        String auth = DataCache.getInstance().getUserInfo().getToken();
        Log.i("GateMObile", "UploadService doUploadFileData," + "file Path:" + mCurrentItem.getPath()
                + "RequestURL:" + RequestURL);

        // 取出已上传的进度，从该位置继续上传
        long offset = Util.getLong(mCurrentItem.getProgress());
        if(offset==-1)
        	offset = 0;
        File file = new File(mCurrentItem.getPath());
        long fileLen = file.length();
        // When the offset already equals the file length, nothing is sent and the method reports
        // success.
        if(offset != fileLen) {
            long block_size = -1;
            // 如果当前实际的上传进度，大于最后上传到网盘上的进度则继续上传
            do {
                // Passes this service as the progress callback, so UploadUtil can call
                // updateProgress during the send. The return value is the number of bytes accepted
                // from offset, or -1 on failure.
                block_size = UploadUtil.uploadFile(this, mCurrentItem.getPath(),
                                                   RequestURL, auth,
                                                   mCurrentItem.getTargetFolder(), offset,
                                                   String.valueOf(0));
                if(-1 == block_size) {
                    break;
                }

                // 检测数据库中的状态，并判断是否停止上传
                int cacheStatus = Database.getInstance()
                                          .getUploadItemStatus(mCurrentItem.getResid(), 0);
                // The status is re-read after each block so that a task cancelled elsewhere stops
                // between blocks. The task is removed from the map, so it is not requeued.
                if(cacheStatus == -1 || cacheStatus == 3) {
                    mTaskMap.remove(mCurrentItem.getResid());
                    mCurrentItem.setStatus(3);
                    return 1;
                } else {
                    mCurrentItem.setStatus(1);
                }
                // Progress is saved after each block, e.g. for a 1000-byte file with 400-byte
                // blocks it becomes 400, 800 and then 1000, which reaches the length and breaks
                // with success.
                mCurrentItem.setProgress(String.valueOf(offset + block_size));
                updateStatueToDB(mCurrentItem);
                if(file.length() <= offset + block_size) {
                    break;
                }
                offset += block_size;
                // Reset so that leaving the loop through its condition instead of the break is
                // reported as a failure at the check below.
                block_size = -1;
            } while(file.length() - offset != 0);
            if(-1 == block_size) {
                Log.i("intelligentrouter", "UploadService run uploadFile  fail,name:" + mCurrentItem.getPath());
                return -1;
            } else {
                Log.i("intelligentrouter", "UploadService run uploadFile  success,name:" + mCurrentItem.getPath());
                return 0;
            }
        }
        return 0;
    }

    /**
     * 上传图片
     *
     * @param img 需要上传的图片
     */
    private void uploadThumb(Bitmap img) {
        // The thumbnail is written next to the source file with "tmp" appended to the path. It
        // goes to the same target folder with offset 0, and the file is deleted after the attempt
        // whatever the result.
        String thumbPath = mCurrentItem.getPath() + "tmp";
        if(img != null) {
            boolean isSuccess = Media.createThumbFile(thumbPath, img);
            if(isSuccess) {
                if(DataCache.getInstance().getDeviceinfo() == null) {
                    new File(thumbPath).delete();
                    return;
                }
                String RequestURL = DataCache.getInstance().getDeviceinfo()
                                             .getFile_entry() + "/fcloud/1.0/file";
                String auth = DataCache.getInstance().getUserInfo().getToken();
                long ret = UploadUtil.uploadFile(this, thumbPath, RequestURL, auth,
                                                 mCurrentItem.getTargetFolder(), 0, String.valueOf(1));
                // A failed thumbnail upload is only logged; the task stays finished.
                if(-1 == ret) {
                    Log.i("intelligentrouter", "UploadService run handleUpload thumb  fail,path:" + thumbPath);
                } else {
                    Log.i("intelligentrouter", "UploadService run handleUpload thumb success,path:"
                            + thumbPath);
                }
            }
            File file = new File(thumbPath);
            file.delete();
        } else {
            Log.i("intelligentrouter", "UploadService run uploadThumb  ,can't generate thumb,path:"
                    + mCurrentItem.getPath());
        }
    }

    /**
     * 处理任务成功的函数
     */
    private void handleUploadSuccess() {
        // Progress is set to the full size and the task is removed from the map before the
        // thumbnail is made, so a thumbnail problem cannot cause a requeue.
        mCurrentItem.setProgress(mCurrentItem.getFile_size());
        mCurrentItem.setStatus(5);
        updateStatueToDB(mCurrentItem);

        mTaskMap.remove(mCurrentItem.getResid());

        //判断是否需要上传缩略图
        if(MediaHelper.isImage(mCurrentItem.getPath())) {
            Bitmap img = Media.createThumb(mCurrentItem.getPath(), 240);
            uploadThumb(img);
        } else if(MediaHelper.isVideo(mCurrentItem.getPath())) {
            Bitmap img = Media.createVideoThumb(mCurrentItem.getPath(), 240);
            uploadThumb(img);
        }
    }

    /**
     * 处理任务失败的函数
     */
    private void handleUploadFail() {
        // Only tasks still tracked are marked status 4 and have their retry count raised. The task
        // is not put back on the queue here; checkCacheTask does that once the queue is empty.
        if(mTaskMap.containsKey(mCurrentItem.getResid())) {
            UploadItem tmpObj = mTaskMap.get(mCurrentItem.getResid());
            tmpObj.setStatus(4);
            tmpObj.setReupload_count(tmpObj.getReupload_count() + 1);
        }
    }

    /**
     * 上传任务的处理函数
     *
     */
    private int handleUploadTask() {
        int ret = uploadFile();
        return ret;
    }

    /**
     * 唤醒上传线程
     */
    public void notifyRun() {
        // Wakes one thread blocked in waitEvent.
        synchronized (mSyncObject) {
            mSyncObject.notify();
        }
    }

    /**
     * 上传服务等待的函数
     * @param timeMS 阻塞的时间,单位为毫秒 如果等于0，无限阻塞
     */
    private void waitEvent(int timeMS) {
        // Blocks for up to timeMS milliseconds or until notifyRun, whichever comes first; per
        // Object.wait, 0 means no time limit.
        synchronized (mSyncObject) {
            try {
                mSyncObject.wait(timeMS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传队列为空的处理函数
     */
    private void checkCacheTask() {
        // Two passes are made: the first requeues tasks with status 4, 1 or 2 as status 1 and
        // collects those over the retry limit, and the second marks those status 4 in the database
        // and removes them.
        List<String> pathList = new ArrayList<String>();
        pathList.clear();
        for(UploadItem item : mTaskMap.values()) {
            if(item.getReupload_count() > RESUME_COUNt) {// 超过重传上限
                pathList.add(item.getResid());
            } else {
                if(item.getStatus() == 4 || item.getStatus() == 1 || item.getStatus() == 2) {
                    try {
                        item.setStatus(1);
                        mTaskQueue.put(item);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        for(String key : pathList) {
            UploadItem uploadItem = mTaskMap.get(key);
            uploadItem.setStatus(4);
            updateStatueToDB(uploadItem);

            mTaskMap.remove(key);
            Log.i("GatewayMobile", "upload count had reached 6 ,remove the upload file:" + key);
        }
    }

    /**
     * 线程任务函数
     */
    @Override
    public void run() {
        while(!isStop) {
            Log.i("tag", "Start");
            // 远程登录状态下，直接停止上传等待
            if(DataCache.getInstance().isRemote()) {
                waitEvent(TIME_OUT_18);
                continue;
            }

            // 等待上传任务到来
            if(mTaskQueue.size() == 0 && mTaskMap.size() == 0) {
                waitEvent(TIME_OUT_18);
            }

            // 检查是否有重复的上传任务
            if(mTaskQueue.size() == 0 && mTaskMap.size() > 0) {
                checkCacheTask();
            }

            // 任务不为空，开始处理任务
            if(mTaskQueue.size() > 0) {
                try {
                    mCurrentItem = mTaskQueue.take();
                    // 需要检测状态数据库中状态
                    int cacheStatus = Database.getInstance()
                                              .getUploadItemStatus(mCurrentItem.getResid(), 0);
                    // Tasks whose database status is -1 or 3 are dropped without uploading.
                    if(cacheStatus == -1 || cacheStatus == 3) {
                        mTaskMap.remove(mCurrentItem.getResid());
                        continue;
                    }
                    // 设置当前状态为上传中
                    mCurrentItem.setStatus(1);
                    updateStatueToDB(mCurrentItem);

                    // 处理上传任务
                    int ret = handleUploadTask();
                    // A result of 1 (stopped) needs no further handling here, because uploadFile
                    // has already removed the task.
                    if(0 == ret) {
                        handleUploadSuccess();
                    } else if(-1 == ret) {
                        handleUploadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After each task the loop goes straight to the next one without waiting.
                continue;
            }
            // 处理完后，是检查有没有自动备份上传任务
            else if(null == mCurrentItem
                    || (null != mCurrentItem && (mCurrentItem.getStatus() == 5 || mCurrentItem.getStatus() == 3))) {
                // 没有任务需要处理、检查是否需要自动备份相册内容
                doAlbumBackup();
            }
            waitEvent(30000);
        }
    }

    /**
     * Returning true tells the uploader to stop because the current task has been removed from
     * mTaskMap. Otherwise a non-empty target path reported during the upload replaces the task's
     * folder and is saved to the database.
     */
    @Override
    public boolean updateProgress(long progress, String targetPath) {
        boolean ret = false;
        // 如果已经不存在上传队列了，需要通知上层停止上传
        if(!mTaskMap.containsKey(mCurrentItem.getResid())) {
            ret = true;
        } else {
            if(targetPath != null && targetPath.length() > 0) {
                mCurrentItem.setTargetFolder(targetPath);
                updateTargetPathToDB(mCurrentItem);
            }
        }
        return ret;
    }
}
