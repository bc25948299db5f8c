package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Media kinds by file extension, and the thumbnails sent to the router after an upload.
 * Extensions are lower case with their dot, e.g. ".jpg".
 */
@SuppressLint("DefaultLocale")
public class Media {
	private static final String TAG = "Media";

	public static final Collection<String> PICTURE_EXTENSIONS = new HashSet<String>(Arrays.asList(
			".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"));

	public static final Collection<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb", ".rm", ".mpg",
			".mpeg", ".ts", ".m4v"));

	public static final Collection<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			".mp3", ".wav", ".wma", ".aac", ".flac", ".ogg", ".m4a", ".amr", ".ape", ".mid"));

	/** Document extensions. */
	public static final Collection<String> DOCUMENT_BLACKLIST = new HashSet<String>(Arrays.asList(
			".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".wps", ".rtf"));

	/** Lower-cased full paths of folders that are never scanned. */
	public static final Collection<String> FOLDER_BLACKLIST = new HashSet<String>(Arrays.asList(
			(Environment.getExternalStorageDirectory().getPath() + "/Android").toLowerCase(),
			(Environment.getExternalStorageDirectory().getPath() + "/LOST.DIR").toLowerCase()));

	/**
	 * Writes the bitmap as a JPEG to path. Returns false when it can't be written.
	 */
	public static boolean createThumbFile(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Log.i(TAG, "createThumbFile fail,path:" + path);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A size x size thumbnail cut from the middle of the picture, or null.
	 */
	public static Bitmap createThumb(String path, int size) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			if (bm == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(bm, size, size,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * A size x size thumbnail of a video frame, or null.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap createVideoThumb(String path, int size) {
		try {
			Bitmap bm = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (bm == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(bm, size, size,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
