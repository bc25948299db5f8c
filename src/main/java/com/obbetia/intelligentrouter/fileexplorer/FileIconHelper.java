package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.Media;
import com.obbetia.intelligentrouter.common.MediaHelper;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.HashMap;

/**
 * Picks the icon of a file row: a type icon chosen by the extension, or for router pictures and
 * videos the thumbnail that ThumbDownloader stored under the key path + size.
 */
public class FileIconHelper {

	private static HashMap<String, Integer> sFileExtToIcons = new HashMap<String, Integer>();

	static {
		for (String ext : Media.PICTURE_EXTENSIONS) {
			sFileExtToIcons.put(ext, R.drawable.file_icon_picture);
		}
		for (String ext : Media.VIDEO_EXTENSIONS) {
			sFileExtToIcons.put(ext, R.drawable.file_icon_video);
		}
		for (String ext : Media.AUDIO_EXTENSIONS) {
			sFileExtToIcons.put(ext, R.drawable.file_icon_mp3);
		}
		for (String ext : Media.DOCUMENT_BLACKLIST) {
			sFileExtToIcons.put(ext, R.drawable.file_icon_office);
		}
		sFileExtToIcons.put(".wav", R.drawable.file_icon_wav);
		sFileExtToIcons.put(".wma", R.drawable.file_icon_wma);
		sFileExtToIcons.put(".mid", R.drawable.file_icon_mid);
		sFileExtToIcons.put(".txt", R.drawable.file_icon_txt);
		sFileExtToIcons.put(".pdf", R.drawable.file_icon_pdf);
		sFileExtToIcons.put(".zip", R.drawable.file_icon_zip);
		sFileExtToIcons.put(".rar", R.drawable.file_icon_rar);
	}

	public FileIconHelper(Context context) {
	}

	/**
	 * Lower-cased extension of the name with its dot, e.g. "/a/B.JPG" gives ".jpg"; "" without
	 * one.
	 */
	private static String getExt(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dotPosition = name.lastIndexOf('.');
		return dotPosition == -1 ? "" : name.substring(dotPosition).toLowerCase();
	}

	private static int getFileIcon(String path) {
		Integer i = sFileExtToIcons.get(getExt(path));
		return i != null ? i.intValue() : R.drawable.file_icon_default;
	}

	/**
	 * Router file row: the stored thumbnail with its frame when there is one, else the type icon.
	 */
	public void setCloudIcon(FileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame) {
		Bitmap thumb = null;
		if (MediaHelper.isImage(fileInfo.filePath) || MediaHelper.isVideo(fileInfo.filePath)) {
			thumb = Database.getInstance().getCloudThumb(
					fileInfo.filePath + String.valueOf(fileInfo.fileSize));
		}
		if (thumb != null) {
			fileImage.setImageBitmap(thumb);
			fileImageFrame.setVisibility(View.VISIBLE);
		} else {
			fileImage.setImageResource(getFileIcon(fileInfo.filePath));
			fileImageFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Type icon of a transfer row, chosen from the extension of path.
	 */
	public void setTransportIcon(String path, ImageView fileImage) {
		fileImage.setImageResource(getFileIcon(path));
	}
}
