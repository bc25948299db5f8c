/*
 * Matches every extension that none of the given filters contains, which makes it an "other"
 * category; the parent receives null, and only this contains decides.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import java.util.Arrays;
import java.util.HashSet;

public class FilenameOtherExtFilter extends FilenameExtFilter {
	private HashSet<FilenameExtFilter> mExts = new HashSet<FilenameExtFilter>();

	public FilenameOtherExtFilter(FilenameExtFilter[] exts) {
		super(null);
		mExts.addAll(Arrays.asList(exts));
	}

	@Override
	public boolean contains(String ext) {
		for (FilenameExtFilter f : mExts) {
			if (f.contains(ext))
				return false;
		}
		return true;
	}

}
