package com.obbetia.intelligentrouter.http.message;

import java.io.File;

/**
 * Response message that holds one java.io.File reference, which is null until setmFile is called.
 */
public class DownLoadAppLogoResponse extends ResponseMessage{

	private File mFile;

	public File getmFile() {
		return mFile;
	}

	public void setmFile(File mFile) {
		this.mFile = mFile;
	}
	
	
}
