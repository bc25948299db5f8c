/*
 * Response message with block_size and block_md5, both kept as strings; nothing here parses the
 * size or checks the MD5 against any data.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 文件分片下载请求 响应
 */
public class DownLoadResponse extends ResponseMessage {

	private String block_size;
	private String block_md5;

	public String getBlock_size() {
		return block_size;
	}

	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}

	public String getBlock_md5() {
		return block_md5;
	}

	public void setBlock_md5(String block_md5) {
		this.block_md5 = block_md5;
	}

}
