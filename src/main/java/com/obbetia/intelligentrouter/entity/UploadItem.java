/*
 * Holds the state of one upload entry, either a single file or a directory, as a mutable bean that
 * callers read and write through getters and setters. Each constructor gives the item a fresh
 * resource id. Status and fileType take the int codes declared at the top of the class, but
 * nothing checks that a value set later is one of them. Sizes, offset and progress are kept as
 * strings, so callers parse and format them. The only derived value is getUploadPath, which picks
 * the remote folder from TargetFolder depending on isDir.
 */
package com.obbetia.intelligentrouter.entity;

import java.util.UUID;

public class UploadItem
{
    /**
     * 未知文件
     * */
    public static final int FILE_TYPE_UNKNOWN = 0;
    /**
     * 图片
     * */
    public static final int FILE_TYPE_PHOTO = 1;
    /**
     * 音频
     * */
    public static final int FILE_TYPE_MUSIC = 2;
    /**
     * 视频
     * */
    public static final int FILE_TYPE_VIDEO = 3;
    /**
     * 文件
     * */
    public static final int FILE_TYPE_FILE = 4;
    /**
     * 无状态
     * */
    public static final int STATUS_UNKNOWN = 0;
    /**
     * 上传中
     * */
    public static final int STATUS_UPLOADING = 1;
    /**
     * 等待上传
     * */
    public static final int STATUS_UPLOAD_WAITING = 2;
    /**
     * 上传暂停
     * */
    public static final int STATUS_PAUSE = 3;
    /**
     * 上传失败或网络中断
     * */
    public static final int STATUS_FAIL = 4;
    /**
     * 上传完成
     * */
    public static final int STATUS_COMPLETE = 5;
    /**
     * 不存在的状态
     * */
    public static final int STATUS_NOT_EXIST = -1;
    
    /**记录一个条目的状态 */
    private int status;
    
    /**
     * Decides how getUploadPath reads TargetFolder: true drops the last path segment, false uses
     * the folder unchanged.
     */
    private boolean isDir;
    
    /**是否是快传的产品：0：普通文件  1：快传文件*/
    private int isRemote;
    
    /**相册快速传照片文件：0：相册快速传照片文件  1：从目录选择文件*/
    private int isAlbumPath = 0;
    
    /**上次是否直传到路由器*/
    private int file_to_router;
    
    /**上次到路由器走类型*/
    private int to_router_block;
    /**
     * 上传进度
     * */
    private String progress = "0";
    /**
     * 文件显示名
     * */
    private String filename;
    /**
     * 在云端的文件ID
     * */
    private String key;
    /**
     * 上传ID
     * */
    private String taskID;
    /**
     * 文件总大小
     * */
    private String file_size;
    /**
     * 当前断点大小
     * */
    private String offset;
    
    /**
     * 资源唯一ID
     * */
    private String resid;
    /**
     * 是否允许同一资源重复上传
     * */
    private int can_upload;
    /**
     * 简要文件类型：0：未知文件、1：图片、 2：音频、 3：视频、 4：文件
     * */
    private int fileType;
    /**
     * 文件创建时间
     * */
    private String CreateTime;
    /**
     * 文件格式化大小
     * */
    private String Format;
    /**
     * 服务器端文件名
     * */
    private String uploadSaveName;
    /**
     * 文件路径
     * */
    private String path;
    /**
     * 上传目标文件夹
     * */
    private String TargetFolder;
    /**
     * 上传目标文件完整路径
     * */
    private String TargetPath;
    
    /**
     * 上传地址
     * */
    private String uploadURL;
    /**
     * 重新上传同一文件的次数
     * */
    private int reupload_count = 0;
    /**
     * Name for an item that stands for a folder; nothing in this class ties it to filename or
     * path.
     */
    private String dirName;
    /**
     * Per-directory counters, each set separately by callers. This class never adds them up or
     * checks that the complete, fail, uploading and pause counts stay within the total.
     */
    private int DirTotalCount;
    private int DirCompleteCount;
    private int DirFailCount;
    private int DirUploadingCount;
    private int DirPausecount;
    
    /**
     * Block size is held as text like the other sizes and is never parsed in this class.
     */
    private String block_size;
    /**
     * mac and upload_IP are stored as given, with no format check.
     */
    private String mac;
    private String upload_IP;
    
    /**
     * Selection flag that is independent of status; it stays false until setChecked is called.
     */
    private boolean checked;
    
    /**
     * 文件开始上传时间
     * */
    private String beginUploadDate;
    
    /**
     * 文件结束上传时间
     * */
    private String endUploadDate;
    
    /**
     * Starts with STATUS_UNKNOWN and with FILE_TYPE_UNKNOWN, because fileType keeps its default 0.
     * Progress is "0" from its initialiser, and both router fields are 0.
     */
    public UploadItem()
    {
        this.status = STATUS_UNKNOWN;
        // 获得1个不重复ID
        this.resid = UUID.randomUUID().toString().replaceAll("-", "");
        can_upload = 0;
        this.file_to_router = 0;
        this.to_router_block = 0;
    }
    
    /**
     * Takes the type and status codes without range checks. file_to_router and to_router_block are
     * not assigned here and stay at the int default 0, the same as in the default constructor.
     */
    public UploadItem(int fType, int pStatus)
    {
        this.fileType = fType;
        this.status = pStatus;
        this.progress = "0";
        this.reupload_count = 0;
        // Removing the four dashes from the 36-character UUID text leaves 32 hex characters. For
        // example, 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        this.resid = UUID.randomUUID().toString().replaceAll("-", "");// 获得1个不重复ID
        can_upload = 0;
    }
    
    public String getBlock_size()
    {
        return block_size;
    }
    
    public void setBlock_size(String block_size)
    {
        this.block_size = block_size;
    }
    
    public String getOffset()
    {
        return offset;
    }
    
    /**
     * Resume point as text; it is null until set, since neither constructor assigns it.
     */
    public void setOffset(String offset)
    {
        this.offset = offset;
    }
    
    public String getFile_size()
    {
        return file_size;
    }
    
    public void setFile_size(String file_size)
    {
        this.file_size = file_size;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public String getCreateTime()
    {
        return CreateTime;
    }
    
    public void setCreateTime(String createTime)
    {
        CreateTime = createTime;
    }
    
    public String getFormat()
    {
        return Format;
    }
    
    public void setFormat(String format)
    {
        Format = format;
    }
    
    public String getProgress()
    {
        return progress;
    }
    
    /**
     * Stored exactly as given, starting at "0"; no bounds or number format are enforced.
     */
    public void setProgress(String progress)
    {
        this.progress = progress;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    /**
     * Accepts any int. The STATUS_ constants, including STATUS_NOT_EXIST at -1, are the only
     * values this class names.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public int getReupload_count()
    {
        return reupload_count;
    }
    
    /**
     * The counter is never incremented here; callers read it, add to it and write it back.
     */
    public void setReupload_count(int reupload_count)
    {
        this.reupload_count = reupload_count;
    }
    
    public String getFilename()
    {
        return filename;
    }
    
    public void setFilename(String filename)
    {
        this.filename = filename;
    }
    
    public boolean isChecked()
    {
        return checked;
    }
    
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
    
    public String getBeginUploadDate()
    {
        return beginUploadDate;
    }
    
    public void setBeginUploadDate(String beginUploadDate)
    {
        this.beginUploadDate = beginUploadDate;
    }
    
    public String getEndUploadDate()
    {
        return endUploadDate;
    }
    
    public void setEndUploadDate(String endUploadDate)
    {
        this.endUploadDate = endUploadDate;
    }
    
    public String getUploadURL()
    {
        return uploadURL;
    }
    
    public void setUploadURL(String uploadURL)
    {
        this.uploadURL = uploadURL;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public int getFileType()
    {
        return fileType;
    }
    
    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }
    
    public String getTargetFolder()
    {
        return TargetFolder;
    }
    
    public void setTargetFolder(String targetFolder)
    {
        TargetFolder = targetFolder;
    }
    
    public boolean isDir()
    {
        return isDir;
    }
    
    /**
     * Changing this changes what getUploadPath returns for the same TargetFolder.
     */
    public void setDir(boolean isDir)
    {
        this.isDir = isDir;
    }
    
    public String getDirName()
    {
        return dirName;
    }
    
    public void setDirName(String dirName)
    {
        this.dirName = dirName;
    }
    
    public String getTaskID()
    {
        return taskID;
    }
    
    public void setTaskID(String taskID)
    {
        this.taskID = taskID;
    }
    
    public int getDirCompleteCount()
    {
        return DirCompleteCount;
    }
    
    public void setDirCompleteCount(int dirCompleteCount)
    {
        DirCompleteCount = dirCompleteCount;
    }
    
    public int getDirTotalCount()
    {
        return DirTotalCount;
    }
    
    public void setDirTotalCount(int dirTotalCount)
    {
        DirTotalCount = dirTotalCount;
    }
    
    public int getDirFailCount()
    {
        return DirFailCount;
    }
    
    public void setDirFailCount(int dirFailCount)
    {
        DirFailCount = dirFailCount;
    }
    
    public int getDirUploadingCount()
    {
        return DirUploadingCount;
    }
    
    public void setDirUploadingCount(int dirUploadingCount)
    {
        DirUploadingCount = dirUploadingCount;
    }
    
    public int getDirPausecount()
    {
        return DirPausecount;
    }
    
    public void setDirPausecount(int dirPausecount)
    {
        DirPausecount = dirPausecount;
    }
    
    public int getIsRemote()
    {
        return isRemote;
    }
    
    public void setIsRemote(int isRemote)
    {
        this.isRemote = isRemote;
    }
    
    public String getResid()
    {
        return resid;
    }
    
    /**
     * Replaces the id made by the constructor; the new value is not checked for uniqueness.
     */
    public void setResid(String resid)
    {
        this.resid = resid;
    }
    
    public int getFile_to_router()
    {
        return file_to_router;
    }
    
    public void setFile_to_router(int file_to_router)
    {
        this.file_to_router = file_to_router;
    }
    
    public int getCan_upload()
    {
        return can_upload;
    }
    
    public void setCan_upload(int can_upload)
    {
        this.can_upload = can_upload;
    }
    
    public int getTo_router_block()
    {
        return to_router_block;
    }
    
    public void setTo_router_block(int to_router_block)
    {
        this.to_router_block = to_router_block;
    }
    
    public String getUploadSaveName()
    {
        return uploadSaveName;
    }
    
    public void setUploadSaveName(String uploadSaveName)
    {
        this.uploadSaveName = uploadSaveName;
    }
    
    public String getTargetPath()
    {
        return TargetPath;
    }
    
    public void setTargetPath(String targetPath)
    {
        TargetPath = targetPath;
    }
    
    /**
     * For a directory item, cuts the last "/" and everything after it from TargetFolder, so
     * "/disk/photos/trip" gives "/disk/photos". A folder with no "/" gives "", and so does
     * "/photos", because its slash is at index 0. For a file item, TargetFolder is returned
     * unchanged, including null.
     */
    public String getUploadPath()
    {
        // Starts empty so that the directory case returns "" when no slash is found.
        String uploadPath = "";
        // A directory item needs TargetFolder set, since a null folder makes lastIndexOf throw
        // NullPointerException.
        if (isDir())
        {
            int point = getTargetFolder().lastIndexOf("/");
            
            if (point != -1)
            {
                // substring(0, point) excludes the slash itself, so the result has no trailing
                // "/".
                uploadPath = getTargetFolder().substring(0, point);
            }
        }
        else
        {
            uploadPath = getTargetFolder();
        }
        return uploadPath;
    }
    
    public int getIsAlbumPath()
    {
        return isAlbumPath;
    }
    
    /**
     * The field starts at 0, which its own comment maps to an album quick-transfer file.
     */
    public void setIsAlbumPath(int isAlbumPath)
    {
        this.isAlbumPath = isAlbumPath;
    }

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUpload_IP() {
		return upload_IP;
	}

	public void setUpload_IP(String upload_IP) {
		this.upload_IP = upload_IP;
	}

    
    
}
