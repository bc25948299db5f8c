/*
 * Holds upload metadata as seven strings: path, block size, thumbnail flag, file size, block MD5,
 * offset and duplicate setting. It does not extend RequestMessage.
 */
package com.obbetia.intelligentrouter.http.message;

public class UploadMetaRequest {
	
	private String path;
	private String block_size;
	private String is_thumb;
	private String file_size;
	/**
	 * block_md5 and offset set this class apart from RemoteUploadFileInfoRequest, which shares the
	 * other five fields but adds resid and has no digest or offset.
	 */
	private String block_md5;
	private String offset;
	private String ondup;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	public String getBlock_size() {
		return block_size;
	}
	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}
	public String getOndup() {
		return ondup;
	}
	public void setOndup(String ondup) {
		this.ondup = ondup;
	}
	public String getBlock_md5() {
		return block_md5;
	}
	public void setBlock_md5(String block_md5) {
		this.block_md5 = block_md5;
	}
	public String getIs_thumb() {
		return is_thumb;
	}
	public void setIs_thumb(String is_thumb) {
		this.is_thumb = is_thumb;
	}
	
}
