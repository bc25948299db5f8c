package com.obbetia.intelligentrouter.fileexplorer;

import java.io.File;

public class FileSizeHelper {

	/**
	 * Bytes of all files under the folder, counted through every sub-folder. A plain file gives
	 * its own length.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		for (File child : children) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}
}
