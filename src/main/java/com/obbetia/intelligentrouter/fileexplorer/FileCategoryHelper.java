/*
 * Maps a path to a FileCategory by asking MediaHelper in a fixed order: picture, video, music,
 * then document, with Other as the fallback. A path matching two checks therefore takes the
 * earlier category, and All is never returned. The filter accepts every name, hidden files
 * included, and the constructor keeps nothing of the Context.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;

import com.obbetia.intelligentrouter.common.MediaHelper;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Sorts files into categories by extension and gives the filter of the local file list, which
 * shows every category.
 */
public class FileCategoryHelper {

	public enum FileCategory {
		All, Music, Video, Picture, Doc, Other
	}

	private FilenameFilter mFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return true;
		}
	};

	public FileCategoryHelper(Context context) {
	}

	public FilenameFilter getFilter() {
		return mFilter;
	}

	public static FileCategory getCategoryFromPath(String path) {
		if (MediaHelper.isImage(path)) {
			return FileCategory.Picture;
		}
		if (MediaHelper.isVideo(path)) {
			return FileCategory.Video;
		}
		if (MediaHelper.isMusic(path)) {
			return FileCategory.Music;
		}
		if (MediaHelper.isDocument(path)) {
			return FileCategory.Doc;
		}
		return FileCategory.Other;
	}
}
