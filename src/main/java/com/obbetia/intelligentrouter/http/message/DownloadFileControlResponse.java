/*
 * Response message holding a list of resid strings; the setter stores the caller's list itself,
 * not a copy.
 */
package com.obbetia.intelligentrouter.http.message;

import java.util.List;

/**
 * 文件下载控制 响应
 */
public class DownloadFileControlResponse extends ResponseMessage {
	private List<String> resid;

	public List<String> getResid() {
		return resid;
	}

	public void setResid(List<String> resid) {
		this.resid = resid;
	}

}
