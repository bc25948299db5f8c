package com.obbetia.intelligentrouter.common;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/**
	 * Free bytes where downloads are saved: the download folder, or its nearest existing parent,
	 * or the storage root while no download folder is set.
	 */
	public static long getCurrentPathMemorySize() {
		String path = DataCache.getInstance().getConfig().getDefaultDownloadPath();
		File f = path != null ? new File(path) : Environment.getExternalStorageDirectory();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}
}
