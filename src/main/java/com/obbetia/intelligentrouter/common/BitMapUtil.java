package com.obbetia.intelligentrouter.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap helpers. Resource images set through setBitMap are decoded once and kept until
 * clearCache.
 */
public class BitMapUtil {

	private static final Map<Integer, Bitmap> sResCache = new HashMap<Integer, Bitmap>();

	/**
	 * Recycles the view's bitmap unless it is held in the resource cache, and detaches it from the view.
	 */
	public static void clearImgMemory(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();
			if (bmp != null && !bmp.isRecycled() && !sResCache.containsValue(bmp)) {
				bmp.recycle();
			}
		}
		view.setImageBitmap(null);
		if (d != null) {
			d.setCallback(null);
		}
	}

	public static void setBitMap(ImageView view, int resId) {
		Bitmap bm = sResCache.get(resId);
		if (bm == null || bm.isRecycled()) {
			bm = BitmapFactory.decodeResource(view.getResources(), resId);
			if (bm != null) {
				sResCache.put(resId, bm);
			}
		}
		if (bm != null) {
			view.setImageBitmap(bm);
		} else {
			view.setImageResource(resId);
		}
	}

	/**
	 * Decodes the file scaled down by a power of two while it stays at least width x height.
	 * Null when it can't be decoded.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
					&& opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static void clearCache() {
		sResCache.clear();
	}
}
