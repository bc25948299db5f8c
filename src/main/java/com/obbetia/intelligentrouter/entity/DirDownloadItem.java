package com.obbetia.intelligentrouter.entity;

/**
 * 路由下载文件夹
 */
public class DirDownloadItem {
	/**
	 * All fields are public strings and null until set. offset stays text, so callers must parse
	 * it.
	 */
	public String task_id; // taskid

	public String offset; // 下载的文件个数 以以前为基础
	
	public String dir_path; // 文件夹路径
}
