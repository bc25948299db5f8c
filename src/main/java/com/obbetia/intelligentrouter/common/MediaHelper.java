/*
 * Classifies a path by its lowercased extension, looking it up in the extension sets held by
 * Media.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class MediaHelper {
	private static String getFileExt(String filePath){
		String fileName = filePath.toLowerCase();
		String fileExt = "";
		
		// Takes everything from the last dot, dot included, so "Clip.MP4" gives ".mp4"; a path
		// with no dot gives an empty extension.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex != -1){
			fileExt = fileName.substring(dotIndex);
		}
		
		return fileExt;
	}
	
	public static boolean isImage(String filePath){
		String ext = getFileExt(filePath);
		return Media.PICTURE_EXTENSIONS.contains(ext);
	}
	
	public static boolean isVideo(String filePath){
		String ext = getFileExt(filePath);
		return Media.VIDEO_EXTENSIONS.contains(ext);
	}
	
	public static boolean isMusic(String filePath){
		String ext = getFileExt(filePath);
		return Media.AUDIO_EXTENSIONS.contains(ext);
	}
	
	public static boolean isDocument(String filePath){
		String ext = getFileExt(filePath);
		return Media.DOCUMENT_BLACKLIST.contains(ext);
	}
}
