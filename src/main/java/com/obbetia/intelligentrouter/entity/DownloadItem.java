/*
 * Holds the state of one transfer entry: its file type, its place in the download life cycle,
 * sizes and progress as text, and file tallies for folder entries. Each instance gets its own
 * random 32-character resid at construction, which setResid can replace. Type and status are plain
 * ints matched against the constants declared here, and no setter checks them. getDownloadPath
 * joins the default download folder from the shared DataCache configuration with either the
 * folder's last name segment or the save name, depending on isDir.
 */
package com.obbetia.intelligentrouter.entity;

import com.obbetia.intelligentrouter.common.DataCache;

import java.io.File;
import java.util.UUID;

public class DownloadItem {

    /**
     * File type codes run from 0 to 4; FILE_TYPE_UNKNOWN is also what fileType holds after the
     * no-argument constructor, since an int field starts at 0.
     */
    public static final int                 FILE_TYPE_UNKNOWN      = 0;

    public static final int                 FILE_TYPE_PHOTO        = 1;

    public static final int                 FILE_TYPE_MUSIC        = 2;

    public static final int                 FILE_TYPE_VIDEO        = 3;

    public static final int                 FILE_TYPE_FILE         = 4;

    /**
     * Status codes run from 0 to 5, and STATUS_UNKNOWN at 0 is the status of an item built with
     * the no-argument constructor.
     */
    public static final int                 STATUS_UNKNOWN         = 0;

    public static final int                 STATUS_DOWNLOADING     = 1;

    public static final int                 STATUS_DOWNLOAD_WAITING = 2;

    public static final int                 STATUS_PAUSE           = 3;

    public static final int                 STATUS_FAIL            = 4;

    public static final int                 STATUS_COMPLETE        = 5;

    /**
     * Holds one of the FILE_TYPE_ codes; setFileType stores any int without a range check.
     */
    private int                             fileType;

    /**
     * Holds one of the STATUS_ codes; setStatus accepts any int, so a value outside 0 to 5 is kept
     * as given.
     */
    private int                             status;

    private String                          path;

    private String                          filename;                                         //文件名，包含文件后缀

    /**
     * Size, offset, block size and progress are kept as strings, so any arithmetic on them needs
     * the caller to parse the text first.
     */
    private String                          file_size;                                        //文件大小

    private String                          offset;

    private String                          block_size;

    private String                          download_id;

    private String                          local_path;

    private String                          beginDownloadDate;                                // 开始下载时间

    private String                          endDownloadDate;                                

    private String                          downloadURL;                                      // 下载地址

    /**
     * Used as the last path segment by getDownloadPath when the item is not a folder.
     */
    private String                          downloadSaveName;                                 // 下载文件保存名

    private String                          format;

    private String                          progress;                                         // 进度

    private boolean                         checked;

    private int                             redowncount;

    private String                          key;

    /**
     * Selects the branch in getDownloadPath: true uses dirName, false uses downloadSaveName.
     */
    private boolean                         isDir;

    /**
     * Must be non-null whenever isDir is true, because getDownloadPath calls lastIndexOf on it.
     */
    private String                          dirName;                                          //该文件的所在文件夹的名字

    private String                          taskID;                                           //任务编号，用于任务管理

    /**
     * The folder tallies are each set separately from outside, and this class does not keep them
     * in step, so complete plus fail plus pause need not add up to the total.
     */
    private int                             DirTotalCount;                                    //文件夹文件总数

    private int                             DirCompleteCount;                                 //文件夹已完成文件数

    private int                             DirFailCount;

    private int                             DirPausecount;

    private int                             DirUploadingCount;

    /**
     * Random per instance unless replaced through setResid.
     */
    private String                          resid;

    private int                             isRemote;

    private int                             file_to_cloud;

    private int                             can_download;                                     //可否以远程下载的方式下载

    private int                             to_cloud_block;                                   //'非正常拆包上传路由器标识'。 
                                                                                              //0：表示正常上传方式。
                                                                                              //1：表示小于1G的块拆包上传路由器。
                                                                                              //2：表示大于1G的块拆包上传路由器。

    private int                             retrycount;                                                                                              

    private String                          download_ip;

    /**
     * Builds resid from a random UUID's 36-character text with its four hyphens removed, leaving
     * 32 hex digits; the counters and cloud flags are set to 0.
     */
    public DownloadItem() {
        this.resid = UUID.randomUUID().toString().replaceAll("-", "");
        this.can_download = 0;
        this.file_to_cloud = 0;
        this.to_cloud_block = 0;
        this.redowncount = 0;
        this.retrycount = 0;
    }

    /**
     * Generates resid the same way as the no-argument constructor; file_to_cloud and
     * to_cloud_block are not assigned here but still start at 0 as int fields, so both
     * constructors leave the cloud flags and retry counters at 0.
     */
    public DownloadItem(int pFileType, int status) {
        this.fileType = pFileType;
        this.status = status;
        this.resid = UUID.randomUUID().toString().replaceAll("-", "");
        this.can_download = 0;
        this.redowncount = 0;
        this.retrycount = 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getBlock_size() {
        return block_size;
    }

    public void setBlock_size(String block_size) {
        this.block_size = block_size;
    }

    public String getDownload_id() {
        return download_id;
    }

    public void setDownload_id(String download_id) {
        this.download_id = download_id;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getBeginDownloadDate() {
        return beginDownloadDate;
    }

    public void setBeginDownloadDate(String beginDownloadDate) {
        this.beginDownloadDate = beginDownloadDate;
    }

    public String getEndDownloadDate() {
        return endDownloadDate;
    }

    public void setEndDownloadDate(String endDownloadDate) {
        this.endDownloadDate = endDownloadDate;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * redowncount and retrycount start at 0 in both constructors and change only through their
     * setters; this class never increments them.
     */
    public int getRedowncount() {
        return redowncount;
    }

    public void setRedowncount(int redowncount) {
        this.redowncount = redowncount;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Read by getDownloadPath to choose between folder naming and file naming.
     */
    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public int getDirTotalCount() {
        return DirTotalCount;
    }

    public void setDirTotalCount(int dirTotalCount) {
        DirTotalCount = dirTotalCount;
    }

    public int getDirCompleteCount() {
        return DirCompleteCount;
    }

    public void setDirCompleteCount(int dirCompleteCount) {
        DirCompleteCount = dirCompleteCount;
    }

    public int getDirFailCount() {
        return DirFailCount;
    }

    public void setDirFailCount(int dirFailCount) {
        DirFailCount = dirFailCount;
    }

    public int getDirPausecount() {
        return DirPausecount;
    }

    public void setDirPausecount(int dirPausecount) {
        DirPausecount = dirPausecount;
    }

    public int getDirUploadingCount() {
        return DirUploadingCount;
    }

    public void setDirUploadingCount(int dirUploadingCount) {
        DirUploadingCount = dirUploadingCount;
    }

    public int getIsRemote() {
        return isRemote;
    }

    public void setIsRemote(int isRemote) {
        this.isRemote = isRemote;
    }

    public String getResid() {
        return resid;
    }

    /**
     * Replaces the id generated at construction, so an item rebuilt from stored data can keep an
     * earlier id.
     */
    public void setResid(String resid) {
        this.resid = resid;
    }

    public int getFile_to_cloud() {
        return file_to_cloud;
    }

    public void setFile_to_cloud(int file_to_cloud) {
        this.file_to_cloud = file_to_cloud;
    }

    public int getCan_download() {
        return can_download;
    }

    public void setCan_download(int can_download) {
        this.can_download = can_download;
    }

    /**
     * Holds 0, 1 or 2 as listed on the field; both constructors start it at 0.
     */
    public int getTo_cloud_block() {
        return to_cloud_block;
    }

    public void setTo_cloud_block(int to_cloud_block) {
        this.to_cloud_block = to_cloud_block;
    }

    public int getRetrycount() {
        return retrycount;
    }

    public void setRetrycount(int retrycount) {
        this.retrycount = retrycount;
    }

    /**
     * Builds the local target path from the configured default download folder plus
     * File.separator, then the part of dirName after its last "/" for a folder entry, otherwise
     * downloadSaveName. For example, a default of "/sdcard/dl" and a save name "a.mp4" give
     * "/sdcard/dl/a.mp4" where the separator is "/". The configuration is read on every call, so a
     * changed default folder affects later calls.
     */
    public String getDownloadPath() {
        String downloadPath = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator;
        if (isDir()) {
            // dirName is split on "/" whatever File.separator is, so a name using another
            // separator is appended whole.
            int point = getDirName().lastIndexOf("/");
            // If dirName has no "/", the whole dirName is appended.
            // Example: default "/sdcard/dl" with dirName "a/b/photos" gives "/sdcard/dl/photos". A
            // dirName of "a/b/" gives an empty segment, which leaves just "/sdcard/dl/".
            if (point != -1) {
                String dirName = getDirName().substring(point + 1);

                downloadPath += dirName;
            } else {
                downloadPath += getDirName();
            }
        } else {
            // A file entry's path ends in downloadSaveName, not filename, so the two may differ.
            downloadPath += getDownloadSaveName();
        }

        return downloadPath;
    }

    /**
     * Distinct from filename: only this value goes into the path built by getDownloadPath.
     */
    public String getDownloadSaveName() {
        return downloadSaveName;
    }

    public void setDownloadSaveName(String downloadSaveName) {
        this.downloadSaveName = downloadSaveName;
    }

    public String getDownload_ip() {
        return download_ip;
    }

    /**
     * Stored as given; this class never reads it itself.
     */
    public void setDownload_ip(String download_ip) {
        this.download_ip = download_ip;
    }
    

}
