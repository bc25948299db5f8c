package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.common.Media;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local pictures and videos off the UI thread and sets them on the views.
 * A view shows only the path it asked for last, so recycled grid cells never get an older picture.
 * Thumbnails are kept in memory until clearImgMemory.
 */
public class FileIconLoader {

	public interface IconLoadFinishListener {
		void onIconLoadFinished(ImageView view);
	}

	private static final int THUMB_SIZE = 240;

	private IconLoadFinishListener mListener;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	private Map<ImageView, String> mRequests = new ConcurrentHashMap<ImageView, String>();
	private LruCache<String, Bitmap> mCache;

	/**
	 * threads: number of decoding threads.
	 */
	public FileIconLoader(Context context, IconLoadFinishListener listener, int threads) {
		mListener = listener;
		mExecutor = Executors.newFixedThreadPool(Math.max(1, threads));
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Sets the thumbnail of path on view: at once when it is in memory (returns true), otherwise
	 * later from a loader thread (returns false). Categories other than pictures and videos get
	 * nothing.
	 */
	public boolean loadIcon(final ImageView view, final String path, long id,
			final FileCategoryHelper.FileCategory cate) {
		Bitmap bmp = mCache.get(path);
		if (bmp != null) {
			mRequests.remove(view);
			view.setImageBitmap(bmp);
			mListener.onIconLoadFinished(view);
			return true;
		}
		mRequests.put(view, path);
		if (mExecutor.isShutdown()) {
			return false;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!path.equals(mRequests.get(view))) {
					return;
				}
				final Bitmap thumb;
				if (cate == FileCategoryHelper.FileCategory.Picture) {
					thumb = Media.createThumb(path, THUMB_SIZE);
				} else if (cate == FileCategoryHelper.FileCategory.Video) {
					thumb = Media.createVideoThumb(path, THUMB_SIZE);
				} else {
					thumb = null;
				}
				if (thumb == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mExecutor.isShutdown()) {
							thumb.recycle();
							return;
						}
						mCache.put(path, thumb);
						if (path.equals(mRequests.get(view))) {
							mRequests.remove(view);
							view.setImageBitmap(thumb);
							mListener.onIconLoadFinished(view);
						}
					}
				});
			}
		});
		return false;
	}

	/**
	 * Stops the loading and frees the thumbnails. The loader can't be used afterwards.
	 */
	public void clearImgMemory() {
		mExecutor.shutdownNow();
		mRequests.clear();
		for (Bitmap bmp : mCache.snapshot().values()) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		mCache.evictAll();
	}
}
