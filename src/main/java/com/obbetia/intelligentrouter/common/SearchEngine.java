/*
 * Walks storage directories depth-first with an explicit stack, and a FileFilter collects matches
 * as a side effect of listFiles. Each walk skips the proc, sys and dev trees, visits a directory
 * once by canonical path, and stops at folders holding a .nomedia file. It pushes the
 * subdirectories that FileTool.shouldShowFile accepts and whose length isn't 0. scanFile starts
 * from the device's media directories. searchPictureAndVideo saves the albums and videos its
 * filter found into Database and may choose an album to back up.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class SearchEngine {


	/**
	 * Nothing is returned; the results are whatever the filter collected during the walk.
	 */
	public static void scanFile(AutoFilter filter, Context context) {
		Stack<File> rootDir = SearchEngine.findSdcardRootDirectory(context);
		SearchEngine.searchFile(rootDir, filter);
	}


	
	/**
	 * 获取手机、sd所有存储目录
	 * @param context	应用程序环境
	 * @return	所有存储目录
	 */
	public static Stack<File> findSdcardRootDirectory(Context context) {
		
		Stack<File> directories = new Stack<File>();
		List<File> mediaDirs = new ArrayList<File>();
		// Only listed directories that exist are kept; if none do, the stack is empty and the walk
		// does nothing.
		String[] storageDirs = Util.getMediaDirectories(context);
		for (String dir : storageDirs) {
			File f = new File(dir);
			if(f.exists()) mediaDirs.add(f);
		}
		
		directories.addAll(mediaDirs);
		
		return directories;
	}
	public static void searchFile(List<String> scanDirs, FileFilter filter) {


		Stack<File> directories = new Stack<File>();
		// HashSet的贡献是快速的判断元素是否存在，这里是扫描文件时防止重复，只要文件的绝对路径在里面已经存在了，
		// 那么就不会在扫描了
		HashSet<String> directoriesScanned = new HashSet<String>();
		for (String dirPath : scanDirs) {
			File file = new File(dirPath);
			if (file.exists()) {
				directories.add(file);
			}
		}


		while (!directories.isEmpty()) { //查看当前的目录栈里面是否有文件,有就pop出来
			File dir = directories.pop();

			String dirPath = dir.getAbsolutePath();
			// Tested on the absolute path before resolving, so these system trees are never
			// listed.
			if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
					|| dirPath.startsWith("/dev/")) {
				continue;
			}

			try {
				// If resolving fails, the absolute path is used for the duplicate check instead.
				dirPath = dir.getCanonicalPath();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// If cannonical path for directory was already scanned
			// that directory should not be scanned again.
			if (directoriesScanned.contains(dirPath)) {
				continue;
			}

			directoriesScanned.add(dirPath);

			// If .nomedia file was found in some scanDirs
			File nomediaFile = new File(dirPath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}

			try {
				// The filter sees every entry, but only the directories it returns are pushed, so
				// a directory the filter rejects is never descended into.
				File[] f = dir.listFiles(filter); //按给定的过滤器在当前目录下进行扫描，返回所有符合条件的文件
				if (f != null) {
					for (File file : f) {
						if (file.isDirectory()
								&& FileTool.shouldShowFile(file)
								&& (file.length() != 0)) { //进一步确认是否是子目录
							directories.push(file); //将目录入栈
						}
					}
				}
				
			} catch (Exception e) {
			}
		}

	}


	/**
	 * Lists only the given directories themselves and never their subdirectories, so the filter
	 * sees just their direct entries.
	 */
	public static void searchFileInCurrentDir(List<String> scanDirs, FileFilter filter) {

	Stack<File> directories = new Stack<File>();

		HashSet<String> directoriesScanned = new HashSet<String>();
		for (String dirPath : scanDirs) {
			File file = new File(dirPath);
			if (file.exists()) {
				directories.add(file);
			}
		}


		while (!directories.isEmpty()) { 
			File dir = directories.pop();

			String dirPath = dir.getAbsolutePath();
			if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
					|| dirPath.startsWith("/dev/")) {
				continue;
			}

			try {
				dirPath = dir.getCanonicalPath();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (directoriesScanned.contains(dirPath)) {
				continue;
			}

			directoriesScanned.add(dirPath);
	
			File nomediaFile = new File(dirPath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}

			try {

				dir.listFiles(filter); 

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Consumes the given stack, which is empty on return.
	 */
	public static void searchFile(Stack<File> directories, FileFilter filter) {


		HashSet<String> directoriesScanned = new HashSet<String>();
		while (!directories.isEmpty()) { 
			File dir = directories.pop();

			String dirPath = dir.getAbsolutePath();
			if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
					|| dirPath.startsWith("/dev/")) {
				continue;
			}

			try {
				dirPath = dir.getCanonicalPath();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (directoriesScanned.contains(dirPath)) {
				continue;
			}


			// A directory that shouldShowFile rejects isn't recorded, so reaching it again by
			// another path lists it again.
			if (FileTool.shouldShowFile(dir)) {
				directoriesScanned.add(dirPath);
			}

			File nomediaFile = new File(dirPath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}

			try {

				File[] f = dir.listFiles(filter); 
				if (f != null) {
					for (File file : f) {
						if (file.isDirectory()
								&& FileTool.shouldShowFile(file)
								&& (file.length() != 0)) { 
							directories.push(file); 
						}
					}
				}
				
			} catch (Exception e) {
			}
		}

	}


	public static void searchPictureAndVideo(Stack<File> directories) {
		Log.i("currentTime1",TimeUtil.getCurrentTime());
		AutoFilter filter =new AutoFilter(false, true, false, false, false);	
		HashSet<String> directoriesScanned = new HashSet<String>();
		while (!directories.isEmpty()) {
			File dir = directories.pop();

			String dirPath = dir.getAbsolutePath();
			if (dirPath.startsWith("/proc/") || dirPath.startsWith("/sys/")
					|| dirPath.startsWith("/dev/")) {
				continue;
			}

			try {
				dirPath = dir.getCanonicalPath();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (directoriesScanned.contains(dirPath)) {
				continue;
			}

			if (FileTool.shouldShowFile(dir)) {
				directoriesScanned.add(dirPath);
			}

			File nomediaFile = new File(dirPath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}

			try {
				// Album acceptance is turned on again before every listing.
				filter.setIsAcceptAlbum(true);
				File[] f = dir.listFiles(filter); 
				if (f != null) {
					for (File file : f) {
						if (file.isDirectory()
								&& FileTool.shouldShowFile(file)
								&& (file.length() != 0)) { 
							directories.push(file); 
						}
					}
				}
				
			} catch (Exception e) {
			}
		}


		// On a first backup, only the first album named Camera or 照片 is saved as the one to back
		// up, since saving it also clears the first-backup flag; every album is then stored under
		// photo.
		for (File file : filter.getAlbumList()) {
			if(DataCache.getInstance().getConfig().isFirstBackup()) {
				if ("Camera".equals(file.getName()) || "照片".equals(file.getName())) {
					DataCache.getInstance().getConfig().saveNeedBackupAlbum(file.getPath());
					DataCache.getInstance().getConfig().saveIsFirstBackup(false);
				}
			}
			Database.getInstance().addSearchFile(file.getPath(), "photo");
		}

		// Videos are stored under video once the walk has ended.
		for (File file : filter.getVideoList()) {
			Database.getInstance().addSearchFile(file.getPath(), "video");
		}
		Log.i("currentTime2",TimeUtil.getCurrentTime());
	}
}
