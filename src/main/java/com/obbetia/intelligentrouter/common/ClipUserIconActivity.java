/*
 * Lets the user pan, pinch-zoom and rotate a picture, loaded from the path in the launching
 * intent, under a square frame drawn by ClipView, then returns the framed square as JPEG bytes.
 * onCreate measures the status bar and screen, sets the ClipView geometry, picks a sample size and
 * decodes the image so its short side matches the frame. onTouch rebuilds the shared matrix from
 * savedMatrix and the stored image edges, and on release snaps it back so the image covers the
 * frame. Save crops the frame from a capture of the decor view and scales it to userIconSize.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.activity.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

public class ClipUserIconActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private static final String TAG = ClipUserIconActivity.class
			.getSimpleName();
	/**
	 * Intent extra key for the image file path read in onCreate.
	 */
	public static final String USER_ICON_PATH = "user_icon_path";
	/**
	 * Result extra key for the JPEG bytes Save returns with RESULT_OK.
	 */
	public static final String USER_ICON_BITMAP = "user_icon_bitmap";
	public static final String STATUS_HEIGHT = "status_height";
	/**
	 * Side in pixels of the saved square icon.
	 */
	public static final int userIconSize = 200;

	// these matrices are used to move and zoom the image
	Matrix matrix = new Matrix();
	/**
	 * savedMatrix is a snapshot taken when a gesture starts; each DRAG or ZOOM move resets matrix
	 * to it before applying the total offset or scale since that start, so moves do not compound.
	 */
	Matrix savedMatrix = new Matrix();

	// we can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; a ZOOM move divides the current spacing by
	 * it to get zoomScale.
	 */
	float oldDist = 1f;
	ClipView clipView = null;
	ImageView userIcon;
	Button chooseIcon;
	private Bitmap mBitmap;
	/**
	 * Side of the square frame in pixels, set in getImageScale as screenWidth minus twice
	 * clipView.left, e.g. 720 - 2*20 = 680.
	 */
	private int clipWidth;

	Button saveBtn = null;
	Button cancelBtn = null;
	Button rotateLeftBtn = null;
	Button rotateRightBtn = null;

	boolean isWidthBig = true;

	/**
	 * Short side of the shown image in screen pixels, used to keep the image from shrinking below
	 * the frame and to cap zooming in.
	 */
	float maxWidth = 0;
	int screenHeight, screenWidth;

	/**
	 * These heights, with statusBarHeight, are added to the frame's top in getBitmap to turn view
	 * coordinates into decor view coordinates.
	 */
	int titleHeight = 0;
	int statusBarHeight = 0;
	int titleBarHeight = 0;

	/**
	 * Edges of the shown image in view coordinates, refreshed on ACTION_DOWN and on each finger
	 * release; DRAG moves clamp against them.
	 */
	float lGlobalX = 0;
	float rGlobalX = 0;
	float bGlobalY = 0;
	float tGlobalY = 0;
	float imageHeight, imageWidth;
	/**
	 * Scale of the current pinch, applied to maxWidth only when a finger lifts.
	 */
	float zoomScale = 1f;
	ChangeSize changeSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_icon_clip);
		String iconPath = getIntent().getStringExtra(USER_ICON_PATH);
		// Needed before clipView.init, which subtracts it from the screen height to center the
		// frame.
		statusBarHeight = getBarHeight();
		getScreenInfo();
		cancelBtn = (Button) findViewById(R.id.cancel);
		clipView = (ClipView) findViewById(R.id.clipview);
		// Must run before getImageScale, which reads clipView.left to set clipWidth, and before
		// setImageSrc, which places the image at clipView.left and top.
		clipView.init(changeSize, statusBarHeight, titleHeight);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		// getImageScale runs first as the argument, so clipWidth is set before setImageSrc divides
		// by it.
		setImageSrc(userIcon, iconPath, getImageScale(iconPath));
		userIcon.setMinimumHeight(clipWidth);
		userIcon.setMinimumWidth(clipWidth);
		userIcon.setOnTouchListener(this);

		saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(this);
		rotateLeftBtn = (Button) findViewById(R.id.rotate_left);
		rotateLeftBtn.setOnClickListener(this);
		rotateRightBtn = (Button) findViewById(R.id.rotate_right);
		rotateRightBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});
	}

	/**
	 * Decodes at the given sample size and scales so the shorter side equals clipWidth. For
	 * example, 1200x800 with clipWidth 680 scales by 0.85 to 1020x680. A zero or negative (-1)
	 * outWidth or outHeight means decoding failed. On OutOfMemoryError it retries with double the
	 * sample size.
	 */
	private void setImageSrc(ImageView imageView, String imagePath,
			int voption) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = voption;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(imagePath, option);
			if (option.outWidth <= 0 || option.outHeight <= 0) {
				// RESULT_FIRST_USER tells the caller the file could not be decoded.
				setResult(RESULT_FIRST_USER, getIntent());
				finish();
				return;
			}
			float newScale;
			if (option.outWidth > option.outHeight) {
				isWidthBig = true;
				// Dividing by the short side makes it exactly clipWidth and the long side larger,
				// so the image spans the frame in both directions.
				newScale = (float) clipWidth / (float) option.outHeight;
			} else {
				isWidthBig = false;
				newScale = (float) clipWidth / (float) option.outWidth;
			}
			matrix.setScale(newScale, newScale);
			Bitmap newbmp = Bitmap.createBitmap(bm, 0, 0, option.outWidth,
					option.outHeight, matrix, true);
			// createBitmap can return its source unchanged, so the source is recycled only when a
			// new bitmap was made.
			if (newbmp != bm) {
				bm.recycle();
			}
			imageWidth = newbmp.getWidth();
			imageHeight = newbmp.getHeight();
			maxWidth = isWidthBig ? imageHeight : imageWidth;
			matrix = new Matrix();
			// A fresh translation-only matrix puts the scaled bitmap's top-left on the frame's
			// top-left corner at scale 1.
			matrix.postTranslate(clipView.left, clipView.top);
			imageView.setImageMatrix(matrix);
			imageView.setImageBitmap(newbmp);
			mBitmap = newbmp;
		} catch (OutOfMemoryError e) {
			if (bm != null) {
				bm.recycle();
			}
			System.gc();
			setImageSrc(imageView, imagePath, voption * 2);
		}
	}

	/**
	 * Rotates the current bitmap by degree and resets position to the frame corner, dropping any
	 * zoom; a quarter turn swaps the sides, so the short side is recomputed for maxWidth.
	 */
	private void setRotateImageSrc(float degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap bm = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), m, false);
		mBitmap = bm;
		maxWidth = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		matrix = new Matrix();
		matrix.postTranslate(clipView.left, clipView.top);
		userIcon.setImageBitmap(mBitmap);
		userIcon.setImageMatrix(matrix);
	}

	private int getImageScale(String imagePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Reads only the dimensions; no pixels are decoded.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, option);
		clipWidth = screenWidth - clipView.left * 2;

		int scale = 1;
		int widthScale = 1;
		int heightScale = 1;

		widthScale = option.outWidth / clipWidth;
		heightScale = option.outHeight / clipWidth;

		// Sampling is used only when both sides are at least twice the frame. For example,
		// 3000x2000 with clipWidth 680 gives widthScale 4 and heightScale 2, so 2 is returned;
		// 1200x800 gives 1 and 1, so 1 is returned.
		if (widthScale < 2 || heightScale < 2) {
			return 1;
		} else {
			scale = widthScale < heightScale ? widthScale : heightScale;
			Log.d("", "scale::" + scale + ";widthScale:" + widthScale
					+ ";heightScale:" + heightScale + ";;;voption.outWidth:"
					+ option.outWidth);
		}

		return scale;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// handle touch events here
		ImageView view = (ImageView) v;
		// Masking removes the pointer index bits so POINTER_DOWN and POINTER_UP match whichever
		// finger changed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Rect rect = view.getDrawable().getBounds();
			float[] values = new float[9];
			matrix.getValues(values);
			lGlobalX = values[Matrix.MTRANS_X];
			tGlobalY = values[Matrix.MTRANS_Y];
			rGlobalX = lGlobalX + rect.width() * values[Matrix.MSCALE_X];
			// MSCALE_X is used for both axes because every scale here is uniform; e.g. a 1020x680
			// bitmap at scale 1 translated to (20,300) spans 20..1040 and 300..980.
			bGlobalY = tGlobalY + rect.height() * values[Matrix.MSCALE_X];
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "ACTION_DOWN mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "ACTION_POINTER_DOWN oldDist=" + oldDist);
			// Spacings of 10 px or less are ignored, so a near-zero oldDist cannot blow up the
			// ratio.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				zoomScale = 1f;
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			Rect rect2 = view.getDrawable().getBounds();
			float[] values2 = new float[9];
			matrix.getValues(values2);
			lGlobalX = values2[Matrix.MTRANS_X];
			tGlobalY = values2[Matrix.MTRANS_Y];
			rGlobalX = lGlobalX + rect2.width() * values2[Matrix.MSCALE_X];
			bGlobalY = tGlobalY + rect2.height() * values2[Matrix.MSCALE_X];
			// The pinch is folded into maxWidth once, at release, using the last zoomScale.
			if (mode == ZOOM) {
				maxWidth = maxWidth * zoomScale;
			}
			mode = NONE;

			if (maxWidth < clipWidth) {
				matrix.set(savedMatrix);
				float scale = (float) clipWidth / maxWidth;
				Log.d(TAG, "MotionEvent.ACTION_POINTER_UP maxWidth="
						+ maxWidth + ";;scale:" + scale);
				matrix.postScale(scale, scale);
				// setTranslate replaces the whole matrix, so the image returns to its starting
				// size with its corner on the frame's corner, which is why maxWidth becomes
				// clipWidth.
				matrix.setTranslate(clipView.left, clipView.top);
				maxWidth = clipWidth;
				zoomScale = 1f;
			} else if (lGlobalX <= clipView.left && rGlobalX >= clipView.right
					&& tGlobalY <= clipView.top && bGlobalY >= clipView.bottom) {
				// the image already covers the whole clip area
			} else {
				// move the image back so that it covers the clip area
				if (lGlobalX > clipView.left && tGlobalY > clipView.top) {
					// Corners are checked before single edges so both gaps close in one move; e.g.
					// a left edge at 50 and top at 320 with frame corner (20,300) moves by
					// (-30,-20).
					matrix.postTranslate(clipView.left - lGlobalX,
							clipView.top - tGlobalY);
				} else if (lGlobalX > clipView.left
						&& bGlobalY < clipView.bottom) {
					matrix.postTranslate(clipView.left - lGlobalX,
							clipView.bottom - bGlobalY);
				} else if (rGlobalX < clipView.right
						&& tGlobalY > clipView.top) {
					matrix.postTranslate(clipView.right - rGlobalX, clipView.top
							- tGlobalY);
				} else if (rGlobalX < clipView.right
						&& bGlobalY < clipView.bottom) {
					matrix.postTranslate(clipView.right - rGlobalX,
							clipView.bottom - bGlobalY);
				} else if (lGlobalX > clipView.left) {
					matrix.postTranslate(clipView.left - lGlobalX, 0);
				} else if (rGlobalX < clipView.right) {
					matrix.postTranslate(clipView.right - rGlobalX, 0);
				} else if (tGlobalY > clipView.top) {
					matrix.postTranslate(0, clipView.top - tGlobalY);
				} else if (bGlobalY < clipView.bottom) {
					matrix.postTranslate(0, clipView.bottom - bGlobalY);
				}
			}
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// tMoveY is min(dy, top - tGlobalY) so the top edge never drops below the frame
				// top; bMoveY is max(dy, bottom - bGlobalY) so the bottom edge never rises above
				// the frame bottom. With tGlobalY 300, top 300 and dy 50, tMoveY is 0.
				float tMoveY = event.getY() - start.y <= clipView.top - tGlobalY ? event
						.getY() - start.y : clipView.top - tGlobalY;
				float bMoveY = event.getY() - start.y < clipView.bottom
						- bGlobalY ? clipView.bottom - bGlobalY : event.getY()
						- start.y;
				if (event.getX() - start.x >= 0) {
					if (event.getY() - start.y >= 0) {
						// Moving right: no horizontal shift once the left edge is at or inside the
						// frame's left edge, otherwise the shift is limited to the gap up to it.
						if (lGlobalX >= clipView.left) {
							matrix.set(savedMatrix);
							matrix.postTranslate(0, tMoveY);
						} else if (event.getX() - start.x > clipView.left
								- lGlobalX) {
							matrix.set(savedMatrix);
							matrix.postTranslate(clipView.left - lGlobalX,
									tMoveY);
						} else {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x,
									tMoveY);
						}
					} else {
						if (lGlobalX >= clipView.left) {
							matrix.set(savedMatrix);
							matrix.postTranslate(0, bMoveY);
						} else if (event.getX() - start.x > clipView.left
								- lGlobalX) {
							matrix.set(savedMatrix);
							matrix.postTranslate(clipView.left - lGlobalX,
									bMoveY);
						} else {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x,
									bMoveY);
						}
					}
				} else if (event.getX() - start.x <= 0) {
					if (event.getY() - start.y >= 0) {
						// Moving left mirrors the case above, limited by the gap between the right
						// edge and the frame's right edge.
						if (rGlobalX <= clipView.right) {
							matrix.set(savedMatrix);
							matrix.postTranslate(0, tMoveY);
						} else if (event.getX() - start.x < clipView.right
								- rGlobalX) {
							matrix.set(savedMatrix);
							matrix.postTranslate(clipView.right - rGlobalX,
									tMoveY);
						} else {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x,
									tMoveY);
						}
					} else {
						if (rGlobalX <= clipView.right) {
							matrix.set(savedMatrix);
							matrix.postTranslate(0, bMoveY);
						} else if (event.getX() - start.x < clipView.right
								- rGlobalX) {
							matrix.set(savedMatrix);
							matrix.postTranslate(clipView.right - rGlobalX,
									bMoveY);
						} else {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x,
									bMoveY);
						}
					}
				}

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Zooming needs a short side of at least 100 px; one pinch is capped at 2x, and
				// enlarging stops once the short side is at least twice the frame.
				if (newDist > 10f && maxWidth >= 100) {
					zoomScale = newDist / oldDist;
					matrix.set(savedMatrix);
					if (zoomScale > 2) {
						zoomScale = 2f;
					}

					if (maxWidth >= clipWidth * 2 && zoomScale > 1) {
						zoomScale = 1f;
					}
					// create the transformation in the matrix
					matrix.postScale(zoomScale, zoomScale, mid.x, mid.y);
					Log.d(TAG, "MotionEvent.ACTION_MOVE ZOOM maxWidth="
							+ maxWidth + "; mid.x:" + mid.x
							+ ";:zoomScale:" + zoomScale);
				}
			}
			break;
		}
		view.setImageMatrix(matrix); // display the transformation on screen

		return true; // indicate event was handled
	}

	/**
	 * Determine the space between the first two fingers
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			Save();
			break;
		case R.id.rotate_left:
			setRotateImageSrc(90);
			break;
		case R.id.rotate_right:
			setRotateImageSrc(-90);
			break;
		}
	}

	public void Save() {
		Log.d("", "onClick onClick");
		Bitmap fianBitmap = getBitmap();
		// For clipWidth 680 the factor is 200/680, about 0.294, giving a 200x200 icon.
		float scale = (float) userIconSize / (float) clipWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap newbm = Bitmap.createBitmap(fianBitmap, 0, 0, clipWidth,
				clipWidth, matrix, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newbm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bitmapByte = baos.toByteArray();
		fianBitmap.recycle();
		Intent intent = new Intent();
		intent.putExtra(USER_ICON_BITMAP, bitmapByte);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Bitmap getBitmap() {
		Bitmap screenShoot = takeScreenShot();
		// Frame coordinates are relative to ClipView, so the bar and title heights are added to
		// reach the same row in the window capture, e.g. top 275 plus status bar 50 gives row 325.
		Bitmap finalBitmap = Bitmap.createBitmap(screenShoot, clipView.left,
				clipView.top + titleBarHeight + statusBarHeight + titleHeight,
				clipWidth, clipWidth);
		screenShoot.recycle();
		Log.d("", "clipView.top + titleBarHeight + statusBarHeight:"
				+ statusBarHeight + ";titleHeight:" + titleHeight);
		return finalBitmap;
	}

	private Bitmap takeScreenShot() {
		View view = this.getWindow().getDecorView();
		// The decor view's drawing cache holds the whole window as drawn, including the ClipView
		// overlay.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b = view.getDrawingCache();
		return b;
	}

	public void getScreenInfo() {
		changeSize = new ChangeSize(this);
		screenWidth = changeSize.getWidth();
		screenHeight = changeSize.getHeight();
	}

	/**
	 * 获取状态栏的高度
	 */
	private int getBarHeight() {
		int statusbarHeight2 = 0;
		Rect contentframe = new Rect();
		ClipUserIconActivity.this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(contentframe);
		// The visible frame's top equals the status bar height; when that reports 0, the platform
		// dimension read through reflection is tried, then a fixed 40.
		statusbarHeight2 = contentframe.top;
		if (statusbarHeight2 == 0) {
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int statusbarHeight3 = 0;
			try {
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				statusbarHeight3 = Integer.parseInt(field.get(obj).toString());
				statusbarHeight2 = getResources().getDimensionPixelSize(
						statusbarHeight3);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (statusbarHeight2 == 0) {
			statusbarHeight2 = 40;
		}
		return statusbarHeight2;
	}
}
