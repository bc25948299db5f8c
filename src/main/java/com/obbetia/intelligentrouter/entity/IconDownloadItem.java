package com.obbetia.intelligentrouter.entity;

/**
 * One queued icon download: an icon url with the folder and file name it is saved
 * as, or a user portrait given by account and portrait id.
 */
public class IconDownloadItem {

	private String url;
	private String downloadPath;
	private String iconName;
	private String account;
	private String portraitID;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPortraitID() {
		return portraitID;
	}

	public void setPortraitID(String portraitID) {
		this.portraitID = portraitID;
	}
}
