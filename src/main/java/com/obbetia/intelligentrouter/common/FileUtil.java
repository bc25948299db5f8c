package com.obbetia.intelligentrouter.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Paths of the existing storage roots, as SearchEngine finds them.
	 */
	public static List<String> findStorageDirectory(Context context) {
		List<String> list = new ArrayList<String>();
		for (File f : SearchEngine.findSdcardRootDirectory(context)) {
			list.add(f.getPath());
		}
		return list;
	}
}
