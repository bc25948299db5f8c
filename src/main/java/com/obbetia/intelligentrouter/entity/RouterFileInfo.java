package com.obbetia.intelligentrouter.entity;

/**
 * One entry of the router's file list. All values are text as the router sends
 * them: isdir "1" marks a folder, file_number is the child count of a folder, size is in
 * bytes, ctime and mtime are dates read by TimeUtil.dateToMs.
 */
public class RouterFileInfo {

	private String path;
	private String isdir;
	private String file_number;
	private String size;
	private String ctime;
	private String mtime;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsdir() {
		return isdir;
	}

	public void setIsdir(String isdir) {
		this.isdir = isdir;
	}

	public String getFile_number() {
		return file_number;
	}

	public void setFile_number(String file_number) {
		this.file_number = file_number;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
}
