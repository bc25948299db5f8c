/*
 * Carries the values for a file-info upload request as plain strings: a resource id, a target
 * path, block and file sizes, a duplicate-handling setting and a thumbnail flag. Each setter
 * stores its value and each getter returns it unchanged.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteUploadFileInfoRequest extends RequestMessage {

	private String resid;
	private String path;
	/**
	 * Sizes are held as text, so callers must format them when setting and parse them when
	 * reading; nothing here checks that they are numeric.
	 */
	private String block_size;
	private String file_size;
	private String ondup;
	private String is_thumb;
	public String getResid() {
		return resid;
	}
	public void setResid(String resid) {
		this.resid = resid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getBlock_size() {
		return block_size;
	}
	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	public String getOndup() {
		return ondup;
	}
	public void setOndup(String ondup) {
		this.ondup = ondup;
	}
	public String getIs_thumb() {
		return is_thumb;
	}
	public void setIs_thumb(String is_thumb) {
		this.is_thumb = is_thumb;
	}
}
