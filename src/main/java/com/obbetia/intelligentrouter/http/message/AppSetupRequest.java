/*
 * Request message adding a package path string, pkgpath, to RequestMessage; it is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 软件安装请求 
 */
public class AppSetupRequest extends RequestMessage {
	private String pkgpath;

	public String getPkgpath() {
		return pkgpath;
	}

	public void setPkgpath(String pkgpath) {
		this.pkgpath = pkgpath;
	}

}
