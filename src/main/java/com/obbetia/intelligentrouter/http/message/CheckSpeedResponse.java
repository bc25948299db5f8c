/*
 * Response message holding five speed-test values, all as strings: average, maximum, live download
 * and live upload speeds, plus whether a test is running. None is numeric, so callers must parse
 * them themselves; this class fixes no units or format. Each value is null until set, and nothing
 * here relates one value to another.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 网络测速结果
 */
public class CheckSpeedResponse extends ResponseMessage {
	
	private String average_speed;//	平均网络速度
	private String checking;//		是否正在测速

	
	private String download_speed;//	实时下载速度
	private String max_speed;//			最大网络速度
	private String upload_speed;//		实时上传速度

	public String getUpload_speed() {
		return upload_speed;
	}

	public void setUpload_speed(String upload_speed) {
		this.upload_speed = upload_speed;
	}

	public String getDownload_speed() {
		return download_speed;
	}

	public void setDownload_speed(String download_speed) {
		this.download_speed = download_speed;
	}

	public String getChecking() {
		return checking;
	}

	public void setChecking(String checking) {
		this.checking = checking;
	}

	public String getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(String max_speed) {
		this.max_speed = max_speed;
	}

	public String getAverage_speed() {
		return average_speed;
	}

	public void setAverage_speed(String average_speed) {
		this.average_speed = average_speed;
	}

}
