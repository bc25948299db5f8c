package com.obbetia.intelligentrouter.common;

/**
 * 下载进度　的回调接口
 */
public interface DownloadProgressInterface {

	/**
	 * 更新进度
	 */
	public boolean updateProgress(long progress,String charting);
	
}
