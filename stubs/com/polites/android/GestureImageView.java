package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Stand-in for the gesture image view the photo viewer's layout declares (outside code that no
 * registry serves), written from ImagePagerActivity's calls only. The image is drawn centred
 * through a Matrix at the scale and rotation reLayoutAndDraw sets; a pinch changes the scale, a
 * drag moves an image larger than the view, and the end of such a gesture is reported to the
 * ImageViewCompleteTouchListener as (position, view centre x, y, image centre x, y, image width,
 * height, scale), the order ImagePagerActivity reads. A double tap is reported too; a plain tap
 * stays a click.
 */
public class GestureImageView extends ImageView {

	private static final float MIN_SCALE = 0.1f;
	private static final float MAX_SCALE = 5.0f;

	private boolean mHasLoadImage = false;
	private float mBeginScale = 1.0f;
	private float mScale = 1.0f;
	private int mDegrees = 0;
	// image centre minus view centre, moved by drags
	private float mOffsetX, mOffsetY;

	private ImageViewCompleteTouchListener mTouchListener;
	private int mPosition;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private int mTouchSlop;
	private float mLastX, mLastY;
	private boolean mMoved;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTouchListener != null) {
					mTouchListener.onDoubleClick();
				}
				return true;
			}
		});
	}

	public boolean hasLoadImage() {
		return mHasLoadImage;
	}

	public void setHasLoadImage(boolean hasLoadImage) {
		mHasLoadImage = hasLoadImage;
	}

	public void setBeginScacle(float scale) {
		mBeginScale = scale;
	}

	public float getBeginScale() {
		return mBeginScale;
	}

	public float getScale() {
		return mScale;
	}

	public void setImageViewCompleteTouchListener(ImageViewCompleteTouchListener listener, int position) {
		mTouchListener = listener;
		mPosition = position;
	}

	/**
	 * Shows the image centred at scale, turned by degrees (clockwise), dropping any drag offset.
	 */
	public void reLayoutAndDraw(float scale, int degrees) {
		mScale = scale;
		mDegrees = degrees;
		mOffsetX = 0;
		mOffsetY = 0;
		applyMatrix();
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix m = new Matrix();
		m.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
		m.postScale(mScale, mScale);
		m.postRotate(mDegrees);
		m.postTranslate(getWidth() / 2f + mOffsetX, getHeight() / 2f + mOffsetY);
		setImageMatrix(m);
	}

	// true when the drawn image is larger than the view, so a drag moves it
	private boolean isZoomed() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		boolean turned = mDegrees % 180 != 0;
		float w = (turned ? d.getIntrinsicHeight() : d.getIntrinsicWidth()) * mScale;
		float h = (turned ? d.getIntrinsicWidth() : d.getIntrinsicHeight()) * mScale;
		return w > getWidth() || h > getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mMoved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mMoved = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				int i = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(i);
				mLastY = event.getY(i);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					float dx = event.getX() - mLastX;
					float dy = event.getY() - mLastY;
					if (!mMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
						break;
					}
					mMoved = true;
					if (isZoomed()) {
						getParent().requestDisallowInterceptTouchEvent(true);
						mOffsetX += dx;
						mOffsetY += dy;
						applyMatrix();
					}
					mLastX = event.getX();
					mLastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mMoved) {
					Drawable d = getDrawable();
					if (mTouchListener != null && d != null) {
						mTouchListener.onCompleteTouch(mPosition, getWidth() / 2f, getHeight() / 2f,
								getWidth() / 2f + mOffsetX, getHeight() / 2f + mOffsetY,
								d.getIntrinsicWidth(), d.getIntrinsicHeight(), mScale);
					}
					// a gesture is not a click
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		super.onTouchEvent(event);
		return true;
	}
}
