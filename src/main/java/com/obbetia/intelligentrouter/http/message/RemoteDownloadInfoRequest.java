/*
 * Request naming a resource by resid, a path and a block size, all as strings with no checks. The
 * block size stays text, so any number must be formatted by the caller.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteDownloadInfoRequest extends RequestMessage {
	
	private String resid;
	
	private String path;
	
	private String block_size;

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

}
