package com.obbetia.intelligentrouter.fileexplorer;

import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.Comparator;

/**
 * Holds the sort method of a file list and gives the comparator for it. Folders always come
 * before files; inside each group the entries follow the chosen method.
 */
public class FileSortHelper {

	public enum SortMethod {
		name, size, date, type
	}

	private SortMethod mSort;

	public FileSortHelper() {
		this(SortMethod.name);
	}

	public FileSortHelper(SortMethod sort) {
		mSort = sort;
	}

	public SortMethod getSortMethod() {
		return mSort;
	}

	public void setSortMethog(SortMethod s) {
		mSort = s;
	}

	public Comparator<FileInfo> getComparator() {
		return mComparator;
	}

	private Comparator<FileInfo> mComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo object1, FileInfo object2) {
			if (object1.IsDir != object2.IsDir) {
				return object1.IsDir ? -1 : 1;
			}
			int ret = 0;
			switch (mSort) {
				case size:
					// smaller first
					ret = compareLong(object1.fileSize, object2.fileSize);
					break;
				case date:
					// newest first
					ret = compareLong(object2.ModifiedDate, object1.ModifiedDate);
					break;
				case type:
					ret = compareName(FileTool.getExtFromFilename(object1.fileName),
							FileTool.getExtFromFilename(object2.fileName));
					break;
				default:
					break;
			}
			// equal keys, and the name method, fall back to the name
			return ret != 0 ? ret : compareName(object1.fileName, object2.fileName);
		}
	};

	private static int compareLong(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private static int compareName(String a, String b) {
		if (a == null) {
			a = "";
		}
		if (b == null) {
			b = "";
		}
		return a.compareToIgnoreCase(b);
	}
}
