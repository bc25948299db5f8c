package com.obbetia.intelligentrouter.fileexplorer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;

/**
 * Accepts folders and the files whose extension is in the given set. Extensions are lower case
 * with their dot, e.g. ".jpg", as in Media.
 */
public class FilenameExtFilter implements FilenameFilter {

	private HashSet<String> mExts = new HashSet<String>();

	public FilenameExtFilter(String[] exts) {
		if (exts != null) {
			for (String ext : exts) {
				mExts.add(ext.toLowerCase());
			}
		}
	}

	public boolean contains(String ext) {
		return mExts.contains(ext.toLowerCase());
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (new File(dir, filename).isDirectory()) {
			return true;
		}
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return contains(filename.substring(dotPosition));
		}
		return false;
	}
}
