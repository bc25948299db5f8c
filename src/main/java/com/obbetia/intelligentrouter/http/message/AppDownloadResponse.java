/*
 * Response message adding one package path string, pkgpath, to ResponseMessage; it is null until
 * set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 软件下载 响应
 */
public class AppDownloadResponse extends ResponseMessage {
	private String pkgpath;

	public String getPkgpath() {
		return pkgpath;
	}

	public void setPkgpath(String pkgpath) {
		this.pkgpath = pkgpath;
	}

}
