/*
 * Carries one file or folder entry as public fields with no accessors, so callers read and write
 * the fields directly.
 */
package com.obbetia.intelligentrouter.entity;

public class FileInfo {

    public String fileName;

    /**
     * fileSize and the two date fields are longs whose units are set by whoever fills them.
     */
    public long   fileSize;

    public long   ModifiedDate;

    public long   CreatefileDate;

    public long   dbId;              //文件ID

    public boolean  Selected;          //是否选中

    public boolean  IsDir;

    public int      Count;             //文件夹文件总数

    public String   filePath;          //文件所在的绝对路径

    public String   fileURL;           //文件网络访问路径

    public String   task_id; 

    public String   suffix_name;       //文件后缀名
    
    public String   dir_name;           //文件夹名称

    public boolean isHidden;		//是否隐藏
    public boolean canRead;			//是否可读
    public boolean canWrite;		//是否可写

}
