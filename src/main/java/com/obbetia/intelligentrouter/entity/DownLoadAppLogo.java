/*
 * Holds one File for a downloaded app logo; it stays null until setmFilet is called.
 */
package com.obbetia.intelligentrouter.entity;

import java.io.File;

public class DownLoadAppLogo {

	private File mFilet;

	public File getmFilet() {
		return mFilet;

	}

	public void setmFilet(File file) {
		this.mFilet = file;
	}

}
