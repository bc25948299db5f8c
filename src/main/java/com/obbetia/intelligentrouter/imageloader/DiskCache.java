/*
 * Keeps remote images as local files in the cache directory set in DataCache, naming each file by
 * putting a size string in front of the remote path's base name. loadRemoteImage returns that
 * local path when the file already exists. Otherwise it downloads the file with the user's token
 * and returns null if the download fails. The two downloadFileExist overloads only check for the
 * file and return its path or null. getDownloadFileName builds the same name without touching the
 * disk.
 */
package com.obbetia.intelligentrouter.imageloader;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.FileDownloader;
import com.obbetia.intelligentrouter.common.FileTool;

import java.io.File;

public class DiskCache {
	/**
	 * Passes the token of the user cached in DataCache to the download. A -1 from
	 * FileDownloader.download means failure, so the loop stops after the first success or after
	 * the second try. It returns path + separator + fileName on success and null if both tries
	 * return -1.
	 */
	private String loadRemoteFile(String url, String path,String fileName,int size){
		String auth = DataCache.getInstance().getUserInfo().getToken();
		String serverFilePath = "";
		int downloaded = -1;
		int times = 0;
		
		// try the download at most twice
		do{
			downloaded = FileDownloader.download(null, url, serverFilePath, auth, fileName, size,path,0L);
			times++;
		}while(times < 2 && downloaded == -1);
		
		if(downloaded != -1){
			return path+File.separator+fileName;
		}
		return null;
	}
	
	/**
	 * The name rule is shared with loadRemoteImage. For example, a base name of "a.png" with
	 * sizeStr "120" gives "120a.png".
	 */
	public String getDownloadFileName(String remoteFilePath,String sizeStr) {
		String downloadFileName = null;
		
		String baseFileName = FileTool.getNameFromFilepath(remoteFilePath);
		downloadFileName = sizeStr + baseFileName;
		
		return downloadFileName;
	}
	
	/**
	 * Uses the same name rule as getDownloadFileName and resolves it under the cache path. It
	 * returns null when no such file exists.
	 */
	public String downloadFileExist(String remoteFilePath,String sizeStr){
		String filePathTemp = null;
		
		String downloadFileName = null;
		String baseFileName = FileTool.getNameFromFilepath(remoteFilePath);
		downloadFileName = sizeStr + baseFileName;
		String rootPath = DataCache.getInstance().getConfig().getCachePath();
		
		filePathTemp = rootPath + File.separator +downloadFileName;
		File file = new File(filePathTemp);
		if(!file.exists()){
			filePathTemp = null;
		}
		
		return filePathTemp;
	}
	
	/**
	 * Takes a finished file name, so no size prefix is added here.
	 */
	public String downloadFileExist(String fileName){
		String filePathTemp = null;
		
		String rootPath = DataCache.getInstance().getConfig().getCachePath();
		
		filePathTemp = rootPath + File.separator +fileName;
		File file = new File(filePathTemp);
		if(!file.exists()){
			filePathTemp = null;
		}
		
		return filePathTemp;
	}
	
	public String loadRemoteImage(String remoteRoot , int size,String filePath) {
		String remoteFile = null;
		
		String bsaeFileName = FileTool.getNameFromFilepath(filePath);
		// A size of 64 and a base name of "a.png" give "64a.png", the same name
		// getDownloadFileName(path, "64") builds, so downloadFileExist can find files cached by
		// this method.
		String fileName = String.valueOf(String.valueOf(size)) + bsaeFileName;
		String path = DataCache.getInstance().getConfig().getCachePath();
		remoteFile = path + File.separator + fileName;
		
		File file = new File(remoteFile);
		// Downloads only on a cache miss, so this result can still be null if both tries fail.
		if(!file.exists()){
			remoteFile = loadRemoteFile(remoteRoot, path,fileName,size);
		}
		
		return remoteFile;
	}
}
