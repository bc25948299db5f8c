/*
 * Static helpers for a file browser that works on both the device's external storage and a
 * router's remote files. They check storage state, join and split path strings, and turn either a
 * local File or a RouterFileInfo record into a FileInfo entry for display. They also copy and
 * delete files and format sizes, counts and dates as text. No mutable state is shared; the same
 * visibility rules (isNormalFile, shouldShowFile) govern both child counting and recursive
 * deletion.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.RouterFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * The String.format calls below run without an explicit Locale, so decimal and grouping separators
 * follow the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class FileTool {
	private final static String LOG_TAG = "Util";

	public static String sZipFileMimeType = "application/zip";
	public static int CATEGORY_TAB_INDEX = 0;
	public static int SDCARD_TAB_INDEX = 1;

	/**
	 * The single path that isNormalFile rejects, so directory counts skip it and DeleteFile leaves
	 * it alone.
	 */
	private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Walks up from child one parent at a time and compares each step case-insensitively. For
	 * example, parent "/mnt/sdcard" and child "/mnt/sdcard/DCIM/a.jpg" match after two getParent
	 * steps. A relative path ends when getParent returns null and yields false.
	 */
	public static boolean containsPath(String parent, String child) {
		String path = child;

		while (path != null) {
			if (path.equalsIgnoreCase(parent)) {
				return true;
			}
			if (path.equals("/") == true) {
				break;
			}
			path = new File(path).getParent();
		}

		return false;
	}

	/**
	 * Adds a separator only when path lacks a trailing one, so "/a" and "/a/" both join with "b"
	 * to give "/a/b".
	 */
	public static String makePath(String path, String filename) {
		return path.endsWith(File.separator) ? (path + filename) : (path + File.separator + filename);
	}

	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isNormalFile(String fullName) {
		return !fullName.equals(ANDROID_SECURE);
	}

	/**
	 * A null or unparsable string gives 0, so a bad size field never aborts building a FileInfo.
	 */
	private static long getLong(String param) {

		if (param == null) {
			return 0;
		}
		long lResult = 0;

		try {
			lResult = Long.parseLong(param);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lResult;
	}

	/**
	 * Builds an entry from a router-side record rather than the local file system, so read, write
	 * and hidden flags are fixed defaults. The directory flag is the string "1", and a missing or
	 * bad file_number leaves Count at 0.
	 */
	public static FileInfo GetFileInfo(RouterFileInfo file) {
		FileInfo lFileInfo = new FileInfo();

		lFileInfo.filePath = file.getPath();
		lFileInfo.Selected = false;
		lFileInfo.canRead = true;
		lFileInfo.canWrite = true;
		lFileInfo.isHidden = false;
		// Takes the text after the last '/'; a path with no slash yields an empty name.
		lFileInfo.fileName = getNameFromFilepath(lFileInfo.filePath);
		lFileInfo.CreatefileDate = TimeUtil.dateToMs(file.getCtime());
		lFileInfo.ModifiedDate = TimeUtil.dateToMs(file.getMtime());

		if (file.getIsdir() != null && file.getIsdir().equals("1")) {
			lFileInfo.IsDir = true;
		} else {
			lFileInfo.IsDir = false;
		}

		lFileInfo.Count = 0;

		if (file.getFile_number() != null) {
			try {
				lFileInfo.Count = Integer.parseInt(file.getFile_number());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		lFileInfo.fileSize = getLong(file.getSize());

		return lFileInfo;
	}

	/**
	 * For a directory, Count is the number of filter-accepted children that exist, are not hidden,
	 * are listable if they are folders, and pass isNormalFile and shouldShowFile. Returns null
	 * when listFiles gives null, so callers must handle a missing entry. fileSize is set only for
	 * plain files.
	 */
	public static FileInfo GetFileInfo(File f, FilenameFilter filter, boolean showHidden) {

		FileInfo lFileInfo = new FileInfo();
		String filePath = f.getPath();
		File lFile = new File(filePath);

		lFileInfo.canRead = lFile.canRead();
		lFileInfo.canWrite = lFile.canWrite();
		lFileInfo.isHidden = lFile.isHidden();
		lFileInfo.fileName = f.getName();
		lFileInfo.ModifiedDate = lFile.lastModified(); // ms
		lFileInfo.IsDir = lFile.isDirectory();
		lFileInfo.filePath = filePath;
		lFileInfo.Selected = false;

		if (lFileInfo.IsDir) {
			int lCount = 0;
			File[] files = lFile.listFiles(filter);
			if (files != null) {
				// count subfiles and subfolders
				for (File child : files) {
					if (child.exists() && // file/folder exists
							!child.isHidden() && // not hidden
							(child.isDirectory() == true ? (child.listFiles() != null) : true)
							&& isNormalFile(child.getAbsolutePath()) && FileTool.shouldShowFile(child.getAbsolutePath())) {
						++lCount;
					}
				}

				lFileInfo.Count = lCount;
			} else {
				return null;
			}
		} else {
			lFileInfo.fileSize = lFile.length();
		}

		return lFileInfo;
	}

	/**
	 * Fills the entry without listing children, so Count is always 0 and fileSize is File.length()
	 * even for directories.
	 */
	public static FileInfo GetFileInfo(File f) {
		FileInfo lFileInfo = new FileInfo();

		String filePath = f.getPath();
		File lFile = new File(filePath);

		lFileInfo.canRead = lFile.canRead();
		lFileInfo.canWrite = lFile.canWrite();
		lFileInfo.isHidden = lFile.isHidden();
		lFileInfo.fileName = f.getName();
		lFileInfo.ModifiedDate = lFile.lastModified(); // ms
		lFileInfo.IsDir = lFile.isDirectory();
		lFileInfo.filePath = filePath;
		lFileInfo.Selected = false;

		lFileInfo.Count = 0;
		lFileInfo.fileSize = lFile.length();

		return lFileInfo;
	}

	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing both source dirs at the archive lets loadIcon read the icon from the
			// uninstalled APK. The method returns null when the archive cannot be parsed or
			// loading runs out of memory.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				Log.e(LOG_TAG, e.toString());
			}
		}
		return null;
	}

	/**
	 * Deletes depth-first, emptying a directory's children before calling delete on the directory
	 * itself, because File.delete only removes empty directories. A null name is logged and
	 * ignored.
	 */
	public static void DeleteFile(String filename) {

		if (filename == null) {
			Log.e(LOG_TAG, "DeleteFile: null parameter");
			return; // ignore it
		}

		File file = new File(filename);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File f : children) {
						if (FileTool.isNormalFile(f.getAbsolutePath())) {
							DeleteFile(f.getAbsolutePath());
						}
					}
				}
			}
			file.delete();
			Log.v(LOG_TAG, "DeleteFile >>> " + filename);
		}
	}

	/**
	 * Uses the last dot, so "a.tar.gz" gives "gz" and a name with no dot gives "".
	 */
	public static String getExtFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(dotPosition + 1, filename.length());
		}
		return "";
	}

	/**
	 * Strips only the part after the last dot: "a.tar.gz" gives "a.tar".
	 */
	public static String getNameFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(0, dotPosition);
		}

		return filename;
	}

	/**
	 * "/sdcard/a.txt" gives "/sdcard"; "/a" gives "" because the slash is at index 0.
	 */
	public static String getPathFromFilepath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(0, pos);
		}

		return "";
	}

	public static String getNameFromFilepath(String filepath) {
		if (filepath == null) {
			return "";
		}
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}

		return "";
	}

	/**
	 * Returns the text after the last '=', so "x?name=Foo" gives "Foo"; without '=' the result is
	 * "".
	 */
	public static String getAppNameFromFilepath(String filepath) {
		if (filepath == null) {
			return "";
		}
		int pos = filepath.lastIndexOf('=');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}

		return "";
	}

	/**
	 * ("a", "txt") gives "a.txt"; a null or empty extension returns the name unchanged.
	 */
	public static String getFileName(String name, String extension) {
		String fileName;

		if (extension != null && extension.length() > 0) {
			fileName = name + "." + extension;
		} else {
			fileName = name;
		}

		return fileName;
	}

	/**
	 * Copies a single file into dstPath and returns the new file's path, or null when the source
	 * is missing, is a directory, or any I/O step fails.
	 */
	public static String copyFile(String sourcePath, String dstPath) {

		File srcFile = new File(sourcePath);
		if (srcFile.exists() && !srcFile.isDirectory()) {

			String name = null;
			FileInputStream is = null;
			FileOutputStream os = null;

			try {
				is = new FileInputStream(srcFile);
				name = makePath(dstPath, srcFile.getName());

				File dstFile = new File(name);
				int nameNum = 1;

				// The copy never overwrites an existing file: if "a.txt" exists it tries "a
				// 1.txt", then "a 2.txt", until a name is free.
				while (dstFile.exists()) {
					name = makePath(dstPath, getNameFromFilename(srcFile.getName()) + " " + (nameNum++) + "." + getExtFromFilename(srcFile.getName()));
					dstFile = new File(name);
				}

				if (dstFile.createNewFile()) {
					os = new FileOutputStream(dstFile);
				} else {
					return null;
				}

				// Streams the file in 100 KB chunks until read returns -1.
				int byteCount = 1024 * 100;
				byte[] b = new byte[byteCount];

				while (true) {
					int bytesRead = is.read(b, 0, byteCount);

					if (bytesRead == -1) {
						break;
					}

					os.write(b, 0, bytesRead);
				}
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "copyFile: file not found, " + sourcePath);
				e.printStackTrace();
				name = null;
			} catch (IOException e) {
				Log.e(LOG_TAG, "copyFile: " + e.toString());
				name = null;
			} finally {
				// Both streams are closed here on success and on failure, including the early
				// return when createNewFile fails.
				try {
					if (is != null) {
						is.close();
					}

					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return name;
		}

		Log.v(LOG_TAG, "copyFile: file not exist or is directory, " + sourcePath);
		return null;
	}

	public static void updateActionModeTitle(Context context, int selectedNum) {
	}

	static public boolean shouldShowFile(String path) {
		return shouldShowFile(new File(path));
	}

	/**
	 * Hides both files the platform reports as hidden and any name starting with a dot.
	 */
	static public boolean shouldShowFile(File file) {
		// now just use the dot at the first of the path
		return !file.isHidden() && !file.getName().startsWith(".");
	}

	/**
	 * Returns false instead of throwing when the view has no child with that id; the int overload
	 * takes a string resource id.
	 */
	static public boolean setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView == null) {
			return false;
		}
		textView.setText(text);
		return true;
	}

	static public boolean setText(View view, int id, int resid) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView == null) {
			return false;
		}
		textView.setText(resid);
		return true;
	}

	static public String convertNumber(long number) {
		// Groups digits by the default locale, e.g. 1234567 becomes "1,234,567" in English
		// locales.
		return String.format("%,d", number);
	}

	/**
	 * Uses binary units (1 KB = 1024 bytes). Worked values: 500 gives "500 B" and 1536 gives "1.5
	 * KB". Between 1000 and 1024 units the decimal is dropped, so 1010 MiB prints "1010 MB".
	 * Negative sizes print "0".
	 */
	static public String convertStorage(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);

		if (size < 0) {
			return "0";
		}

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 1000 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 1000 ? "%.0f KB" : "%.1f KB", f);
		} else {
			return String.format("%d B", size);
		}
	}

	/**
	 * Takes a size already in kilobytes as text, so "2048" gives "2.0 MB" and "512" gives "512.0
	 * KB". Long.valueOf throws NumberFormatException on a null or non-numeric string.
	 */
	static public String KBconvertStorage(String dataStr) {
		long kb = 1;
		long mb = (kb * 1024);
		long gb = (mb * 1024);

		long size = Long.valueOf(dataStr);

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 1000 ? "%.0f MB" : "%.1f MB", f);
		} else {
			float f = (float) size;
			return String.format(f > 1000 ? "%.0f KB" : "%.1f KB", f);
		}

	}

	/**
	 * Byte totals for external storage; free counts only blocks available to applications.
	 */
	public static class SDCardInfo {
		public long total;
		public long free;
	}

	/**
	 * Returns null when external storage is not mounted or StatFs rejects the path.
	 */
	static public SDCardInfo getSDCardInfo() {
		String sDcString = android.os.Environment.getExternalStorageState();

		if (sDcString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File pathFile = android.os.Environment.getExternalStorageDirectory();

			try {
				android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());

				// 获取SDCard上BLOCK总数
				long nTotalBlocks = statfs.getBlockCount();

				// 获取SDCard上每个block的SIZE
				long nBlocSize = statfs.getBlockSize();

				// 获取可供程序使用的Block的数量
				long nAvailaBlock = statfs.getAvailableBlocks();

				// 计算总空间大小
				SDCardInfo info = new SDCardInfo();
				// The block counts are held in long variables before multiplying, so large cards
				// do not overflow int arithmetic.
				info.total = nTotalBlocks * nBlocSize;
				info.free = nAvailaBlock * nBlocSize;

				return info;
			} catch (IllegalArgumentException e) {
				Log.e(LOG_TAG, e.toString());
			}
		}

		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateString(Context context, long time) {
		// "HH" is a 24-hour clock, so 13:05 and 01:05 print as "13:05" and "01:05".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is milliseconds since the epoch, rendered in the device's default time zone.
		return formatter.format(time);
	}
}
