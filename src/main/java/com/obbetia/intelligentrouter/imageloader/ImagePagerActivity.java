/*
 * Shows a swipeable full-screen viewer for a list of image paths passed in the launching intent,
 * with a thumbnail strip, zoom buttons and rotate buttons. Each pager page starts a short thread
 * that looks for a cached file of the expected byte size. On a miss it asks the file manager for a
 * stream URL, passing the handler, and a GetStreamURLResponse that reaches that handler is queued
 * on one long-lived download thread. Both paths post a LoadingBitmapHelper back to the handler,
 * which shows either the full bitmap or a stored thumbnail in that page's views. Page views,
 * thumbnail views and spinners live in static maps keyed by image path, which onCreate rebuilds
 * and onDestroy empties.
 */
package com.obbetia.intelligentrouter.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.polites.android.GestureImageView;
import com.polites.android.ImageViewCompleteTouchListener;
import com.obbetia.intelligentrouter.activity.HeaderGallery;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.BitMapUtil;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.ImageDownloader;
import com.obbetia.intelligentrouter.common.ThumBitmapCut;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.GetStreamURLResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressLint("HandlerLeak")
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Bundle key under which onSaveInstanceState stores the pager index; onCreate reads it back
	 * and it overrides the intent's start position.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Message what-code both loaders set when a LoadingBitmapHelper is ready; the handler displays
	 * the bitmap and then wakes the download thread.
	 */
	private static final int MessageBitmapOnLoadingCompleted = 11111;
	/**
	 * Static and keyed by image path, holding the full-size GestureImageView of each instantiated
	 * page; doDisplayImage is static and reaches pages only through these maps.
	 */
	private static Map<String, ImageView> imageViews;
	/**
	 * Same keys as imageViews, holding the view used while only a thumbnail bitmap is available;
	 * the two views of a page are toggled so that one of them is visible.
	 */
	private static Map<String, ImageView> imageViewsThumb;

	/**
	 * Loading spinner per image path, hidden by doDisplayImage once that page gets a result.
	 */
	private static Map<String, ProgressBar> progressMap;
	/**
	 * Cap on queued download tasks: pushTask drops the oldest entries beyond it, so a fifth push
	 * evicts the first one still queued.
	 */
	private static int MAX_DOWNLOAD_COUNT = 4;
	/**
	 * One worker shared by all instances: onCreate starts it only when this is null, and onDestroy
	 * stops it and clears the field.
	 */
	private static DownloadImageThread imageThread;
	/**
	 * Parallel to imageSizes: the same index gives an image path and its expected byte size as
	 * text, and path plus size also forms the thumbnail database key.
	 */
	private String[] imageUrls;
	private String[] imageSizes;
	private int currentPosition;
	/**
	 * Rotation in degrees applied with currentScale on redraw; the rotate buttons step it by 90
	 * and reset it to 0 on reaching plus or minus 360 when a loaded view exists.
	 */
	private static int currentRotate = 0;
	/**
	 * Scale last passed to reLayoutAndDraw; page changes and newly displayed bitmaps reset it to
	 * the view's fitted begin scale.
	 */
	private static float currentScale = 1.0f;
	private HeaderGallery gallery;
	private MenuImageAdapter maAdapter;
	private String auth;
	private ImagePagerAdapter mAdapter;
	private ViewPager pager;
	private static ChangeSize changeSize;
	private DiskCache diskCache;
	private FileManager mFileManager;
	private int scaleState = 0; // 0 为正常 1 放大1.5倍 2 放大 2.0 倍 3 放大 2.5倍 4 放大 3.0倍
	// 5 放大 3.5倍 6 放大 4.0倍 7 放大 4.5倍 8 放大 5.0倍
	// -1 缩小0.9倍 -2 缩小0.8倍 -3 缩小0.7倍 -4 缩小0.6倍
	// -5 缩小0.5倍 -6 缩小0.4倍 -7 缩小0.3倍 -8 缩小0.2倍

	private ImageButton zoomBigBtn;
	private ImageButton zoomSmallBtn;
	private ImageButton revolveLeftBtn;
	private ImageButton revolveRightBtn;
	private ImageView[] menuImg;
	private LinearLayout mToolBar;

	/**
	 * Created on the main thread, so messages are handled there and views are only touched on that
	 * thread; the null check lets onDestroy, which nulls mHandler, make it ignore messages still
	 * queued.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				// A GetStreamURLResponse is turned into an ImageInfo and pushed on the download
				// stack, which also wakes the worker.
				case 123:
					if (msg.obj != null) {
						GetStreamURLResponse resp = (GetStreamURLResponse) msg.obj;

						ImageInfo info = new ImageInfo();
						info.size = resp.getSize();
						info.downloadUrl = resp.getUrl();
						info.filePath = resp.getFilePath();
						imageThread.pushTask(info);
					}
					break;
				// Displays the bitmap, then notifies the worker so it rechecks its stack; the
				// worker only takes tasks after a notify.
				case MessageBitmapOnLoadingCompleted: {
					Log.i("ImagePagerActivity", "MessageBitmapOnLoadingCompleted");
					LoadingBitmapHelper helper = (LoadingBitmapHelper) msg.obj;

					doDisplayImage(helper);
					imageThread.notifyRun();
					break;
				}
				default:
					break;
				}
			}
		}

	};

	/**
	 * Reads the image list, sizes, start position and auth token from the intent extras, builds
	 * the toolbar, gallery and pager, and creates the shared maps before the pager asks for pages,
	 * since instantiateItem writes into them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// Window features must be requested before setContentView, because Android rejects them
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.photo_list_view);
		DataCache.getInstance().addActivity(this);
		diskCache = new DiskCache();
		if (imageThread == null) {
			imageThread = new DownloadImageThread();
			new Thread(imageThread).start();
		}
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("com.obbetia.intelligentrouter.imageloader.IMAGES");
		imageSizes = bundle.getStringArray("com.obbetia.intelligentrouter.imageloader.size");
		// Fresh maps replace any left by an earlier instance, because these fields are static.
		imageViews = new HashMap<String, ImageView>();
		imageViewsThumb = new HashMap<String, ImageView>();
		progressMap = new HashMap<String, ProgressBar>();
		changeSize = new ChangeSize(this);
		mToolBar = (LinearLayout) findViewById(R.id.photo_view_topbar);
		zoomBigBtn = (ImageButton) findViewById(R.id.photo_zoom_big_btn);
		zoomBigBtn.setOnClickListener(new onClickZoomBigListener());
		zoomSmallBtn = (ImageButton) findViewById(R.id.photo_zoom_small_btn);
		zoomSmallBtn.setOnClickListener(new onClickZoomSmallListener());
		revolveLeftBtn = (ImageButton) findViewById(R.id.photo_revolve_left_btn);
		revolveLeftBtn.setOnClickListener(new onClickRotateLeftListener());
		revolveRightBtn = (ImageButton) findViewById(R.id.photo_revolve_right_btn);
		revolveRightBtn.setOnClickListener(new onClickRotateRightListener());

		currentPosition = bundle.getInt("com.obbetia.intelligentrouter.imageloader.IMAGE_POSITION", 0);

		gallery = (HeaderGallery) findViewById(R.id.gallery);

		// The adapter only posts its thumbnail setup to the main looper, so the gallery gets its
		// adapter after this onCreate call has returned.
		maAdapter = new MenuImageAdapter(this);

		auth = bundle.getString("Auth");
		if (auth == null) {
			auth = "";
		}
		// A saved pager index wins over the intent position, so recreation keeps the same image.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mFileManager = new FileManager();

		pager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(mAdapter);
		// The page is selected before the listener is attached, so this first selection does not
		// run onPageScroll.
		pager.setCurrentItem(currentPosition);
		// One page on each side is kept alive, so neighbours are instantiated and start loading
		// before a swipe reaches them.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new MyOnPageChangeListener(mAdapter));

		// The token is set statically on HttpClientImageDownloader and defaults to an empty string
		// when the extra is absent.
		HttpClientImageDownloader.setAuthToken(auth);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the page view that already holds a bitmap, preferring the full-size one and falling
	 * back to the thumbnail; null when neither is loaded, which makes the zoom and rotate buttons
	 * do nothing.
	 */
	private GestureImageView getImageView(String url) {
		GestureImageView imageView = null;

		if (imageViews.containsKey(url)) {
			imageView = (GestureImageView) imageViews.get(url);
			if (!imageView.hasLoadImage()) {
				imageView = null;
			}
		}

		if (imageViewsThumb.containsKey(url)) {
			if (imageView == null) { // 说明要显示的是缩略图图片
				imageView = (GestureImageView) imageViewsThumb.get(url);
				if (!imageView.hasLoadImage()) {
					imageView = null;
				}
			}
		}

		return imageView;
	}

	/**
	 * Steps scaleState by one and returns it; the callers check the plus or minus 8 bounds before
	 * calling.
	 */
	private int markScaleState(boolean zoomBig) {
		if (zoomBig)// 点击了放大
		{
			scaleState++;
		} else
			scaleState--;
		return scaleState;
	}

	/**
	 * Snaps a free gesture scale down to a step. Example: 1.7 gives 1 (1.5x), exactly 1 gives 0,
	 * 1.2 is below 1.5 and not 1 so it gives -1 (0.9x), and anything under 0.3 gives -8.
	 */
	public void setScaleState(float scale) {
		if (scale == 1) {
			scaleState = 0;
		} else if (5.0f <= scale) {
			scaleState = 8;
		} else if (4.5f <= scale) {
			scaleState = 7;
		} else if (4.0f <= scale) {
			scaleState = 6;
		} else if (3.5f <= scale) {
			scaleState = 5;
		} else if (3.0f <= scale) {
			scaleState = 4;
		} else if (2.5f <= scale) {
			scaleState = 3;
		} else if (2.0f <= scale) {
			scaleState = 2;
		} else if (1.5f <= scale) {
			scaleState = 1;
		} else if (0.9f <= scale) {
			scaleState = -1;
		} else if (0.8f <= scale) {
			scaleState = -2;
		} else if (0.7f <= scale) {
			scaleState = -3;
		} else if (0.6f <= scale) {
			scaleState = -4;
		} else if (0.5f <= scale) {
			scaleState = -5;
		} else if (0.4f <= scale) {
			scaleState = -6;
		} else if (0.3f <= scale) {
			scaleState = -7;
		} else {
			scaleState = -8;
		}
	}

	/**
	 * Maps the seventeen states -8 through 8 back to their scale factors; any other state returns
	 * 0.0.
	 */
	public float getScaleValue() {
		float realScacle = 0.0f;
		switch (scaleState) {
		case 0: {
			realScacle = 1.0f;
			break;
		}
		case 1: {
			realScacle = 1.5f;
			break;
		}
		case 2: {
			realScacle = 2.0f;
			break;
		}
		case 3: {
			realScacle = 2.5f;
			break;
		}
		case 4: {
			realScacle = 3.0f;
			break;
		}
		case 5: {
			realScacle = 3.5f;
			break;
		}
		case 6: {
			realScacle = 4.0f;
			break;
		}
		case 7: {
			realScacle = 4.5f;
			break;
		}
		case 8: {
			realScacle = 5.0f;
			break;
		}
		case -1: {
			realScacle = 0.9f;
			break;
		}
		case -2: {
			realScacle = 0.8f;
			break;
		}
		case -3: {
			realScacle = 0.7f;
			break;
		}
		case -4: {
			realScacle = 0.6f;
			break;
		}
		case -5: {
			realScacle = 0.5f;
			break;
		}
		case -6: {
			realScacle = 0.4f;
			break;
		}
		case -7: {
			realScacle = 0.3f;
			break;
		}
		case -8: {
			realScacle = 0.2f;
			break;
		}
		}
		return realScacle;
	}

	/**
	 * Toggles the toolbar and the thumbnail gallery together; taps on a page's views or layout
	 * call it.
	 */
	public void showToolBar() {
		if (mToolBar.getVisibility() == View.VISIBLE) {
			mToolBar.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
		} else {
			mToolBar.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles a helper from either loader; it does nothing if no page for that path has been
	 * instantiated since the maps were rebuilt.
	 */
	private static void doDisplayImage(LoadingBitmapHelper helper) {
		if (imageViews.containsKey(helper.imageURL)) {
			Log.i("GatewayMobile", "doDisplayImage setImageBitmap");
			if (helper.imageBmp != null) {

				Log.i("GatewayMobile", "doDisplayImage image width:"
						+ helper.imageBmp.getWidth() + " height:"
						+ helper.imageBmp.getHeight());
			}

			currentScale = 1.0f;
			currentRotate = 0;

			GestureImageView gImageView;
			// Shows one of the page's two views, matching whether the helper carries a thumbnail.
			if (helper.isThumb) {
				imageViews.get(helper.imageURL).setVisibility(View.GONE);
				imageViewsThumb.get(helper.imageURL).setVisibility(
						View.VISIBLE);
				gImageView = (GestureImageView) imageViewsThumb
						.get(helper.imageURL);
			} else {
				imageViews.get(helper.imageURL).setVisibility(View.VISIBLE);
				imageViewsThumb.get(helper.imageURL)
						.setVisibility(View.GONE);
				gImageView = (GestureImageView) imageViews
						.get(helper.imageURL);
			}
			if (gImageView != null) {
				boolean isLoadedImage = gImageView.hasLoadImage();
				// Only the first bitmap that reaches a view is set and fitted; later ones for the
				// same view just redraw at its stored begin scale.
				if (helper.imageBmp != null && !isLoadedImage) // 如果已经加载则不用再加载
				{
					gImageView.setImageBitmap(helper.imageBmp);

					float imagX = helper.imageBmp.getWidth();
					float screenX = changeSize.getWidth();
					float imagY = helper.imageBmp.getHeight();
					float screenY = changeSize.getHeight();

					float X = 0.0f;
					float Y = 0.0f;

					// Fit-to-screen example: 2000x1000 on a 1000x800 screen gives X 0.5 and Y 0.8,
					// so the scale is 0.5; 500x3000 gives only Y, about 0.27; an image within the
					// screen leaves both at 0 and keeps 1.0.
					if (imagX > screenX) {
						X = screenX / imagX;
					}

					if (imagY > screenY) {
						Y = screenY / imagY;
					}

					// 防止图片的长宽大于屏幕的情况
					if (X > 0.0f && Y > 0.0f) {
						currentScale = Math.min(X, Y);
					} else if (X > 0.0f) {
						currentScale = X;
					} else if (Y > 0.0f) {
						currentScale = Y;
					}

					// The fitted scale is kept in the view so page changes and later bitmaps can
					// restore it.
					gImageView.setBeginScacle(currentScale);
					gImageView.setHasLoadImage(true);
				} else {
					currentScale = gImageView.getBeginScale();
				}
				gImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
			// Hides the spinner whether or not a bitmap arrived.
			progressMap.get(helper.imageURL).setVisibility(View.GONE);
		}
	}

	/**
	 * Saves the visible pager index so onCreate can restore it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * 切换图片之后显示相应的图片
	 */
	private void onPageScroll(int position) {
		// Both the pager listener and the adapter's onCompleteScroll call this; out-of-range
		// positions are ignored.
		if (position < 0 || position >= imageUrls.length) {
			return;
		}
		// Zoom, rotation and scale step are reset so each page starts at its fitted size.
		currentPosition = position;
		currentScale = 1.0f;
		currentRotate = 0;
		scaleState = 0;

		Log.i("GatewayMobile", "onPageSelected:" + position);

		String url = imageUrls[currentPosition];
		GestureImageView gImageView = null;

		if (url != null && !url.isEmpty() && imageViews.containsKey(url))// 判断该ViewPage中显示的原始图片
		{// 是否已经加载，如果已经加载则显示原始图片，如果未加载则显示缩略图
			if (imageViews.containsKey(url)) {
				ImageView imageView = imageViews.get(url);
				gImageView = (GestureImageView) imageView;
			}

			if (gImageView != null && gImageView.hasLoadImage()) {
				imageViews.get(url).setVisibility(View.VISIBLE);
				imageViewsThumb.get(url).setVisibility(View.GONE);
				currentScale = gImageView.getBeginScale();
				gImageView.reLayoutAndDraw(currentScale, currentRotate);
			} else {
				imageViews.get(url).setVisibility(View.GONE);
				imageViewsThumb.get(url).setVisibility(View.VISIBLE);
				GestureImageView gImageView1 = (GestureImageView) imageViewsThumb
						.get(url);
				currentScale = gImageView1.getBeginScale();
				gImageView1.reLayoutAndDraw(currentScale, currentRotate);
			}
			// Keeps the thumbnail strip highlight in step with the pager; pages not yet
			// instantiated skip this.
			gallery.setSelection(currentPosition);
			maAdapter.setFocus(currentPosition);
		}
	}

	/**
	 * Returns the cached path only when a file exists for this path and size and its length in
	 * bytes, as text, equals info.size; on a mismatch it deletes the file so it is fetched again.
	 * Example: size "2048" with a 1500-byte file gives deletion and null.
	 */
	private String hasCacheRemoteServerImage(ImageInfo info) {
		String filePath = diskCache.downloadFileExist(info.filePath,
				String.valueOf(info.size));
		if (filePath != null) // 文件已经存在时需要比较文件的大小
		{
			File file = new File(filePath);
			if (!((String.valueOf(file.length())).equals(info.size))) {
				file.delete();
				filePath = null;
			}
		}
		return filePath;
	}

	/**
	 * Snaps the current scale to a step, then goes up one step unless already at 8 (5.0x).
	 * Example: a view at 2.2x snaps to state 2 and redraws at 2.5x.
	 */
	private class onClickZoomBigListener implements View.OnClickListener {
		public void onClick(View v) {
			String url = imageUrls[currentPosition];
			GestureImageView imageView = getImageView(url);// 获取已经加载的图片资源
			if (imageView != null) {
				float scale = imageView.getScale();
				setScaleState(scale);// 获取当前的放大缩小状态
				if (scaleState != 8) {
					scaleState = markScaleState(true);
					currentScale = getScaleValue();
					imageView.reLayoutAndDraw(currentScale, currentRotate);
				}
			}
		}
	}

	/**
	 * Same as zoom in but one step down, stopping at -8 (0.2x). Example: at 1.0 the state becomes
	 * -1 and the view redraws at 0.9x.
	 */
	private class onClickZoomSmallListener implements View.OnClickListener {
		public void onClick(View v) {
			String url = imageUrls[currentPosition];
			GestureImageView imageView = getImageView(url);
			if (imageView != null) {
				float scale = imageView.getScale();
				setScaleState(scale);
				if (scaleState != -8) {
					scaleState = markScaleState(false);
					currentScale = getScaleValue();
					imageView.reLayoutAndDraw(currentScale, currentRotate);
				}
			}
		}
	}

	/**
	 * Subtracts 90 degrees and redraws at the snapped current scale; the wrap to 0 at -360 happens
	 * only when a loaded view exists.
	 */
	private class onClickRotateLeftListener implements View.OnClickListener {
		public void onClick(View v) {
			currentRotate -= 90;
			String url = imageUrls[currentPosition];

			GestureImageView imageView = getImageView(url);
			if (imageView != null) {
				if (currentRotate == -360) {
					currentRotate = 0;
				}
				float scale = imageView.getScale();
				setScaleState(scale);
				currentScale = getScaleValue();
				imageView.reLayoutAndDraw(currentScale, currentRotate);
			}
		}
	}

	/**
	 * Adds 90 degrees and redraws at the snapped current scale; the wrap to 0 at 360 happens only
	 * when a loaded view exists.
	 */
	private class onClickRotateRightListener implements View.OnClickListener {
		public void onClick(View v) {
			currentRotate += 90;
			String url = imageUrls[currentPosition];

			GestureImageView imageView = getImageView(url);
			if (imageView != null) {
				if (currentRotate == 360) {
					currentRotate = 0;
				}
				float scale = imageView.getScale();
				setScaleState(scale);
				currentScale = getScaleValue();
				imageView.reLayoutAndDraw(currentScale, currentRotate);
			}
		}
	}

	/**
	 * Builds each page from item_pager_image, registers its views under the image path in the
	 * static maps and starts loading; it also receives touch callbacks from the GestureImageView.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements
			ImageViewCompleteTouchListener {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Shows the spinner and starts a new loader thread on each call, so a page that is
		 * instantiated again loads again.
		 */
		public void display(int position, ImageView imageView,
				ProgressBar spinner) {
			spinner.setVisibility(View.VISIBLE);
			new showLocalBitamp(position).start();
		}

		/**
		 * Snaps the gesture's final scale to a step so later button presses continue from it; x
		 * and y are the touch offset from the centre as fractions of the scaled size, e.g. centerX
		 * 500, nowX 300 and width 1000 give x 0.2.
		 */
		@Override
		public void onCompleteTouch(int pos, float centerX, float centerY,
				float nowX, float nowY, float imageWidth, float imageHeight,
				float scale) {
			setScaleState(scale);
			currentScale = getScaleValue();// 获取当前的放大或者缩小的倍数
			float width = imageWidth * scale;
			float height = imageHeight * scale;
			// A zero width or height would turn the divisions below into infinity or NaN.
			if (width == 0 || height == 0)// 判断图片的宽度或者高度是否为0
			{
				return;
			}

			float x = (centerX - nowX) / width;
			float y = (centerY - nowY) / height;

			Log.i("intelligentrouter", "onCompleteTouch,CenterX:" + centerX
					+ ",CenterY :" + centerY);

			Log.i("intelligentrouter", "onCompleteTouch,scale:" + scale + ",x :"
					+ x + ",y" + y);

		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			ImageView imageViewThumb = (ImageView) imageLayout
					.findViewById(R.id.thumb_image);
			ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			((GestureImageView) imageView).setImageViewCompleteTouchListener(
					this, position);

			// Paths that appear twice share one entry, so the later page's views replace the
			// earlier one's.
			String url = images[position];
			imageViews.put(url, imageView);
			imageViewsThumb.put(url, imageViewThumb);
			progressMap.put(url, spinner);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showToolBar();
				}
			});

			imageViewThumb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showToolBar();
				}
			});

			imageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToolBar();
				}
			});
			Log.i("intelligentrouter", "instantiateItem:" + position);
			display(position, imageView, spinner);
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Interface callback routed to onPageScroll, the same handling as a pager swipe.
		 */
		@Override
		public void onCompleteScroll(int position) {
			onPageScroll(position);
		}

		/**
		 * One less than the count, so -1 for an empty list.
		 */
		@Override
		public int getMaxPosition() {
			return images.length - 1;
		}

		@Override
		public int getCurrentPosition() {
			return currentPosition;
		}

		/**
		 * Updates the position and the gallery highlight without moving the pager.
		 */
		@Override
		public void setGalleryFocus(int position) {
			currentPosition = position;
			maAdapter.setFocus(position);
		}

		@Override
		public void onDoubleClick() {
		}

		/**
		 * Per-page loader thread: it does the disk check and decoding off the main thread and
		 * hands the result to mHandler.
		 */
		public class showLocalBitamp extends Thread {
			private int position;

			public showLocalBitamp(int position) {
				this.position = position;
			}

			@Override
			public void run() {

				ImageInfo info = new ImageInfo();
				info.filePath = images[position];
				// A missing size array leaves info.size unset, and the caught exception covers an
				// index past the end of a shorter one.
				if (imageSizes != null) {
					try {
						info.size = imageSizes[position];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String cacheImagePath = hasCacheRemoteServerImage(info);
				if (cacheImagePath == null) {
					// 需要从服务器上获取
					mFileManager.GetStreamURL(mHandler, info.filePath, info.size);
					Log.i("intelligentrouter", "display load remote image :" + info.filePath);
				} else {
					// 本地存在相关图片

					Log.i("intelligentrouter", "display remote image had cached in the local:" + info.filePath);
					LoadingBitmapHelper helper = new LoadingBitmapHelper();
					helper.isThumb = false; // 是原始图像
					// Decodes scaled to the screen size; if decoding fails, the stored cloud
					// thumbnail keyed by path plus size text, such as "/a.jpg" plus "2048", is
					// shown instead.
					Bitmap bm = BitMapUtil.getBitmap(cacheImagePath,changeSize.getWidth() ,changeSize.getHeight());

					if (bm == null) {
						bm = Database.getInstance().getCloudThumb(info.filePath+info.size);
						helper.isThumb = true; // 是缩放后的图像
					}

					helper.imageURL = info.filePath;
					helper.imageBmp = bm;

					Message msg = new Message();
					msg.what = MessageBitmapOnLoadingCompleted;
					msg.obj = helper;

					// mHandler is read once, so onDestroy nulling it between the check and the
					// send cannot cause a call on null.
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendMessage(msg);
						interrupt();
					}
				}
			}
		}
	}

	/**
	 * Forwards pager selections to onPageScroll; its constructor also stores the adapter in the
	 * activity's mAdapter field.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public MyOnPageChangeListener(ImagePagerAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			onPageScroll(arg0);
		}

	}

	/**
	 * Carries one loaded bitmap, its image path and whether it is a thumbnail from a loader thread
	 * to the handler.
	 */
	private class LoadingBitmapHelper {
		public String imageURL;
		public Bitmap imageBmp;
		public boolean isThumb;
	}

	/**
	 * Single worker that sleeps on mSyncObject, takes the most recently pushed task, downloads it
	 * into the disk cache, decodes it and posts it to the handler; after each task it also checks
	 * the page now visible.
	 */
	private class DownloadImageThread implements Runnable,
			DownloadProgressInterface {

		/**
		 * Used last in, first out: pop serves the newest request, the page the user most recently
		 * reached, while pushTask trims the oldest from the bottom.
		 */
		private Stack<ImageInfo> mTaskQueue;
		private Object mSyncObject;
		/**
		 * Set under the lock by stopRun; run checks it before each wait.
		 */
		private boolean mStopped;

		public DownloadImageThread() {
			mTaskQueue = new Stack<ImageInfo>();
			mSyncObject = new Object();
		}

		@Override
		public boolean updateProgress(long progress, String target) {

			return false;
		}

		public void pushTask(ImageInfo info) {
			synchronized (mSyncObject) {
				mTaskQueue.push(info);
				while (mTaskQueue.size() > MAX_DOWNLOAD_COUNT) {
					// Example: with five entries, firstElement is the oldest and is removed,
					// leaving the four newest.
					ImageInfo tmpObj = mTaskQueue.firstElement();
					mTaskQueue.remove(tmpObj);
				}
			}
			notifyRun();
		}

		/**
		 * A notify with no waiting worker is lost; run waits again after every task, so a task
		 * pushed while it is busy waits for the next notify, such as the one the handler sends
		 * after each display.
		 */
		public void notifyRun() {
			synchronized (mSyncObject) {
				mSyncObject.notify();
			}
		}

		private void stopRun() {
			synchronized (mSyncObject) {
				mStopped = true;
				mSyncObject.notify();
			}
		}

		/**
		 * Acts only on tasks with a download URL. A file already on disk for this path and size is
		 * decoded directly; otherwise the URL is percent-decoded as UTF-8, downloaded with the
		 * user's token into the cache directory, and looked up again by path and size.
		 */
		private void downloadRemoteImage(ImageInfo info) {
			Log.i("intelligentrouter", "DownloadImageThread run url:"
					+ info.filePath);
			Bitmap bm = null;
			LoadingBitmapHelper helper = new LoadingBitmapHelper();
			helper.isThumb = false; // 是原始图像

			if (info.downloadUrl != null) {
				String filePath = diskCache.downloadFileExist(info.filePath,
						String.valueOf(info.size));
				if (filePath != null) {
					bm = BitMapUtil.getBitmap(filePath, changeSize.getWidth(),
							changeSize.getHeight());
				} else {
					String fileName = diskCache.getDownloadFileName(
							info.filePath, String.valueOf(info.size));

					String fileDir = DataCache.getInstance().getConfig()
							.getCachePath();
					String token = DataCache.getInstance().getUserInfo()
							.getToken();
					Log.i("intelligentrouter",
							"ImagePagerActivity DownloadImageThread token present:"
									+ (token != null));
					int size = Util.getInteger(info.size);

					String url = "";
					try {
						url = URLDecoder.decode(info.downloadUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					ImageDownloader.download(this, url, token, fileName, size,
							fileDir, 0);
					String fileFullPath = diskCache.downloadFileExist(
							info.filePath, String.valueOf(info.size));
					if (fileFullPath != null) {
						bm = BitMapUtil.getBitmap(fileFullPath, changeSize.getWidth(),
								changeSize.getHeight());
					}
				}

				// Falls back to the stored thumbnail, as the page loader does, when no full image
				// could be decoded.
				if (bm == null) {
					bm = Database.getInstance().getCloudThumb(
							info.filePath + info.size);
					helper.isThumb = true;
				}

				helper.imageURL = info.filePath;

				helper.imageBmp = bm;

				Message msg = new Message();
				msg.what = MessageBitmapOnLoadingCompleted;
				msg.obj = helper;

				Handler handler = mHandler;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

		public void run() {
			ImageInfo info = null;
			while (true) {
				synchronized (mSyncObject) {
					if (mStopped) {
						return;
					}
					try {
						mSyncObject.wait();
						// An empty stack after waking just leads back to the stop check and
						// another wait.
						if (mTaskQueue.isEmpty() != true) {
							info = mTaskQueue.pop();

						} else {
							continue;
						}

						if (null == info) {
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// 调用下载方法
				downloadRemoteImage(info);

				// After each task the currently shown page is checked, and passed to
				// downloadRemoteImage when no cached file is found for its path and size;
				// currentPosition is read here from the worker thread.
				info = getCurrentImageInfo();
				if (info != null) {
					String filePath = diskCache.downloadFileExist(
							info.filePath, info.size);

					if (filePath == null)
						downloadRemoteImage(info);
				}
			}
		}
	}

	/**
	 * Supplies the gallery strip: one ImageView per image, created after onCreate in loadThumb and
	 * filled lazily from the thumbnail database as getItemId is called, with the selected cell
	 * drawn larger and framed.
	 */
	private class MenuImageAdapter extends BaseAdapter {
		private Context context;
		private Handler mLoadHandler;
		private boolean[] mThumbLoad;

		public MenuImageAdapter(Context c) {
			context = c;
			mLoadHandler = new Handler();
			// menuImg is an activity field sized here; its entries stay null until loadThumb runs,
			// which setFocus checks for.
			menuImg = new ImageView[imageUrls.length];
			mThumbLoad = new boolean[imageUrls.length];
			for (int i = 0; i < mThumbLoad.length; i++) {
				mThumbLoad[i] = false;
				Log.i("mThumbLoad", "mThumbLoad[value]: " + mThumbLoad[i]);
			}

			// Posted rather than run now, so it runs on the main looper after maAdapter has been
			// assigned, which loadThumb needs when attaching the gallery adapter.
			mLoadHandler.post(new Runnable() {
				@Override
				public void run() {
					loadThumb();
				}
			});
		}

		private void loadThumb() {
			for (int x = 0; x < imageUrls.length; x++) {
				menuImg[x] = new ImageView(context);
				// Cell size is a fifth of the screen width less two density units, e.g. width 1080
				// and density 3 give 216 - 6 = 210 px square.
				menuImg[x]
						.setLayoutParams(new Gallery.LayoutParams(
								changeSize.getWidth() / 5 - (int) (2.0f * changeSize.getDensity()),
								changeSize.getWidth() / 5 - (int) (2.0f * changeSize.getDensity())));

				menuImg[x].setAdjustViewBounds(false);
				menuImg[x].setPadding(3, 3, 3, 3);
				menuImg[x].setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// Attaching the adapter only once the views exist keeps getView from handing the
			// gallery null entries.
			gallery.setAdapter(maAdapter);
			maAdapter.setFocus(currentPosition);
			gallery.setSelection(currentPosition);
			gallery.setOnItemClickListener(new HeaderGallery.IOnItemClickListener() {
				public void onItemClick(int position) {
					currentPosition = position;
					pager.setCurrentItem(currentPosition);
				}

			});
		}

		/**
		 * Loads the database thumbnail for path plus size, crops it with ThumBitmapCut and hides
		 * the cell when no thumbnail results.
		 */
		private void doLoadThumb(int position) {
			Bitmap bit = Database.getInstance().getCloudThumb(imageUrls[position]+imageSizes[position]);
			Bitmap thumBitmap = ThumBitmapCut.photoViewThumBitmap(bit);
			menuImg[position].setImageBitmap(thumBitmap);
			if(thumBitmap == null){
				menuImg[position].setVisibility(View.GONE);
			}
		}

		// ---返回ImageView的个数---
		public int getCount() {
			return menuImg.length;
		}

		// ---返回ImageView---
		public Object getItem(int position) {
			return menuImg[position];
		}

		/**
		 * Loads thumbnails lazily around the position: x runs from -5 to 4, so position 7 fills
		 * cells 2 through 11, each only once thanks to mThumbLoad; it then returns the view's id.
		 */
		public long getItemId(int position) {
			int count = 5;
			// 将后面的和前面的Thumbimageview加载
			for (int x = -count; x < count; x++) {
				int value = position + x;

				if (value >= 0 && value < menuImg.length) {
					Log.i("mThumbLoad", "mThumbLoad[value]: "
							+ mThumbLoad[value]);
					if (mThumbLoad[value] == false) {
						doLoadThumb(value);
						mThumbLoad[value] = true;
					}
				}
			}

			return menuImg[position].getId();
		}

		/**
		 * Returns the prebuilt view for the position unless the gallery passes a view to reuse.
		 */
		public android.view.View getView(int position, View convertView,
				ViewGroup parent) {
			ImageView imgView;

			if (convertView == null) {
				imgView = menuImg[position];
			} else {
				imgView = (ImageView) convertView;
			}
			return imgView;
		}

		// ---Gallery控件被选中Item的焦点变化---
		public void setFocus(int selId) {
			// Returns early when called before loadThumb has built the views.
			if (menuImg == null) {
				return;
			}
			if (menuImg[selId] == null) {
				return;
			}
			// Other cells return to the normal size with no frame; the selected cell gets the
			// frame and is 7 density units larger, e.g. 231 px against 210 px at width 1080 and
			// density 3.
			for (int x = 0; x < menuImg.length; x++) {
				if (x != selId) {
					menuImg[x]
							.setBackgroundResource(0);
					menuImg[x].setLayoutParams(new Gallery.LayoutParams(
							changeSize.getWidth()/5  - (int)(2 * changeSize.getDensity()),
							changeSize.getWidth() /5 - (int)(2 * changeSize.getDensity())));
				}
			}

			menuImg[selId]
					.setBackgroundResource(R.drawable.l_img_select_on_bg);
			menuImg[selId].setLayoutParams(new Gallery.LayoutParams(
					changeSize.getWidth()/5 + (int)(5 * changeSize.getDensity()),
					changeSize.getWidth() /5 + (int)(5 * changeSize.getDensity())));

			menuImg[selId].setAdjustViewBounds(false);
			menuImg[selId].setPadding(3, 3, 3, 3);
			menuImg[selId].setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * Recycles each view's bitmap if not already recycled, clears its image and drawable callback,
	 * then empties the map; the array version does the same but leaves the array in place.
	 */
	private void clearImgMemory(Map<String, ImageView> imgViews) {
		if (imgViews == null) {
			return;
		}
		
		for (ImageView view : imgViews.values()) {
			// The instanceof test is also false for null entries, so cells that loadThumb never
			// created are skipped.
			if (view instanceof ImageView) {
				Drawable d = view.getDrawable();
				if (d != null && d instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) d).getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				view.setImageBitmap(null);
				if(d != null){
					d.setCallback(null);
				}
			}
		}
		imgViews.clear();
	}
	
	private void clearImgMemory(ImageView[] imgViews) {
		if (imgViews == null) {
			return;
		}
		
		for (ImageView view : imgViews) {
			if (view instanceof ImageView) {
				Drawable d = view.getDrawable();
				if (d != null && d instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) d).getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				view.setImageBitmap(null);
				if(d != null){
					d.setCallback(null);
				}
			}
		}
	}

	/**
	 * Frees bitmaps while the maps and arrays are still set, stops the worker, then drops
	 * references; nulling mHandler makes the handler and the loaders discard results that arrive
	 * later.
	 */
	@Override
	protected void onDestroy() {
		clearImgMemory(imageViews);
		clearImgMemory(imageViewsThumb);
		clearImgMemory(menuImg);
		BitMapUtil.clearCache();
		if (imageThread != null) {
			// stopRun sets the flag and notifies; the worker returns at its next check of the
			// flag, which can come after one more queued task.
			imageThread.stopRun();
		}
		imageThread = null;
		mAdapter = null;
		maAdapter = null;
		pager = null;
		progressMap.clear();
		gallery = null;
		mToolBar = null;
		mFileManager = null;
		imageUrls = null;
		imageSizes = null;
		mHandler = null;
		menuImg = null;
		
		// Swaps in an empty layout so the pager and gallery views are detached before
		// super.onDestroy.
		setContentView(R.layout.view_null);
		System.gc();
		
		super.onDestroy();
	}

	/**
	 * Builds an ImageInfo for the page now shown; null when imageUrls is null, as after onDestroy,
	 * and size stays unset if the size array is missing or shorter.
	 */
	private ImageInfo getCurrentImageInfo() {
		ImageInfo info = new ImageInfo();

		if (imageUrls == null) {
			info = null;
		} else {
			info.filePath = imageUrls[currentPosition];
			if (imageSizes != null) {
				try {
					info.size = imageSizes[currentPosition];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return info;
	}
	
	/**
	 * The back key asks DataCache to finish this activity, then the key still goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
