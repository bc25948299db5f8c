/*
 * Hosts a main child and at most one side child, and slides the content sideways with scrollTo so
 * that the side child, laid out just past the right edge, comes into view. The scroll runs from 0
 * (closed) to 88% of the screen width (open). onTouchEvent moves it during a drag and, on release,
 * settles it to one end by fling speed or by which half it is in, animated through the Scroller
 * and computeScroll. onInterceptTouchEvent decides when a drag over the children becomes a slide.
 * setState keeps the open flag, the saved scroll and the listener in step, and an optional Handler
 * is messaged when an opening animation starts.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class RightSliderLayout extends ViewGroup implements GestureDetector.OnGestureListener {
	private static final String TAG = "RightSliderLayout";

	public interface OnLeftSliderLayoutStateListener {
		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);

		void OnLeftSliderLayoutStateChanged(boolean bIsOpened);
	}

	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Fling speed in dp that a release must pass to be decided by direction instead of by
	 * position; the constructor scales it to pixels.
	 */
	private final static float MINOR_VELOCITY = 150;
	private final static int VELOCITY_UNITS = 1000;

	private final static float DEF_SHADOW_WIDTH = 10;

	private Scroller mScroller;
	private int mTouchState = TOUCH_STATE_REST;

	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;

	/**
	 * Set by setState after each settle; while it is true and no slide is running, onTouchEvent
	 * drops touches outside the main child's hit rect.
	 */
	private boolean mIsTouchEventDone = false;

	private VelocityTracker mVelocityTracker;

	private OnLeftSliderLayoutStateListener mListener;

	private boolean mIsOpen = false;

	/**
	 * Scroll position that onMeasure restores, so a re-measure keeps the panel where the last drag
	 * or setState left it.
	 */
	private int mSaveScrollX = 0;

	private boolean mEnableSlide = true;

	private GestureDetector mGestureDetector;

	private View mMainChild = null;

	/**
	 * Screen width in pixels, read once in the constructor; touch tests compare x against mWidth
	 * minus the scroll to find the part of the screen the main child still covers.
	 */
	private int mWidth;

	private int mVelocityUnits;
	private int mMinorVelocity;
	private int mDefShadowWidth;
	/**
	 * Largest scroll, 88% of the screen width; e.g. 1080 px gives (int) 950.4 = 950, so
	 * rightPadding is 130 px of main child left visible when open.
	 */
	private int mSlidingWidth;
	private int rightPadding;

	public RightSliderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RightSliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mListener = null;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(this);

		final float density = getResources().getDisplayMetrics().density;

		this.mWidth = getResources().getDisplayMetrics().widthPixels;

		// Adding 0.5f before the cast rounds to the nearest pixel; e.g. 10 dp at density 1.33
		// gives 13.3 + 0.5 = 13.8, cast to 13.
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

		mMinorVelocity = (int) (MINOR_VELOCITY * density + 0.5f);
		mDefShadowWidth = (int) (DEF_SHADOW_WIDTH * density + 0.5f);
		this.mSlidingWidth = (int) (mWidth * 0.88);
		rightPadding = mWidth - mSlidingWidth;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be exact, because the children are measured with these same specs.
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"LeftSliderLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightSpecMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"LeftSliderLayout only can run at EXACTLY mode!");
		}

		int nCount = getChildCount();
		// Children past index 1 are removed, so only a main child at index 0 and one side child at
		// index 1 are kept.
		for (int i = nCount - 1; i >= 2; i--) {
			removeViewAt(i);
		}

		nCount = getChildCount();
		if (nCount > 0) {
			if (nCount > 1) {
				mMainChild = getChildAt(0);
				View v = getChildAt(1);
				// The side child gets the parent's full specs; the width it is laid out with is
				// chosen in onLayout.
				v.measure(widthMeasureSpec, heightMeasureSpec);
			} else {
				mMainChild = getChildAt(0);
			}
			mMainChild.measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Re-applies the saved scroll so that measuring doesn't reset an open panel to closed.
		scrollTo(mSaveScrollX, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nCount = getChildCount();
		if (nCount > 0) {
			if (mMainChild != null) {
				mMainChild.layout(l, t, l + mMainChild.getMeasuredWidth(), t
						+ mMainChild.getMeasuredHeight());
			}
			if (nCount > 1) {
				View v = getChildAt(1);
				LayoutParams lp = v.getLayoutParams();
				int nRigthChildWidth = 0;
				// A MATCH_PARENT or WRAP_CONTENT right child gets the 10 dp shadow width (30 px at
				// density 3.0) instead of the full width.
				if (lp.width == LayoutParams.MATCH_PARENT
						|| lp.width == LayoutParams.WRAP_CONTENT) {
					nRigthChildWidth = mDefShadowWidth;
				} else {
					nRigthChildWidth = lp.width;
				}
				// The side child starts at the right edge r, so it stays off screen until the
				// content is scrolled by a positive amount.
				v.layout(r, t, r + nRigthChildWidth, t + v.getMeasuredHeight());
			}
		}
	}

	public void computeScroll() {
		// On each frame while the Scroller runs, moves to its current offset and asks for another
		// redraw, which calls back here until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// Read once per event; every bound and settle decision below uses this value even after
		// scrollBy has changed the real scroll.
		final int nCurScrollX = getScrollX();

		if (mMainChild != null) {
			// After a settle, touches outside the main child are ignored; its hit rect is in
			// content coordinates, so the scroll is added to x.
			if (mTouchState != TOUCH_STATE_SCROLLING && mIsTouchEventDone) {
				Rect r = new Rect();
				mMainChild.getHitRect(r);
				if (!r.contains(((int) event.getX() + nCurScrollX),
						(int) event.getY())) {
					return result;
				}
			}
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		// True when x lies past what the main child covers on screen; e.g. with width 1080 and
		// scroll 950 any x above 130 is outside, so only the visible strip starts a drag.
		boolean bOutSide = event.getX() > (mWidth - nCurScrollX);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!bOutSide) {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mIsTouchEventDone = false;
				mLastMotionX = x;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mEnableSlide) {
				// Moves and releases test the remembered drag start, not the current x, so a drag
				// that began in the strip may carry on over the side child.
				bOutSide = mLastMotionX > (mWidth - nCurScrollX);
				if (!bOutSide) {
					// A positive deltaX (finger moving left) scrolls toward open.
					final float deltaX = mLastMotionX - x;
					int nOffset = (int) (deltaX);
					// Clamps the scroll to [0, max]; e.g. scroll 900, max 950 and a 100 px
					// leftward move give an offset of 50, and mLastMotionX is reduced by that
					// offset instead of being set to x.
					if ((nCurScrollX + nOffset) < getMinScrollX()) {
						nOffset = getMinScrollX() - nCurScrollX;
						mLastMotionX -= nOffset;
					} else if ((nCurScrollX + nOffset) > getMaxScrollX()) {
						nOffset = getMaxScrollX() - nCurScrollX;
						mLastMotionX -= nOffset;
					} else {
						mLastMotionX = x;
					}

					if (nOffset != 0) {
						scrollBy(nOffset, 0);
					}
					mSaveScrollX = getScrollX();
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mEnableSlide) {
				bOutSide = mLastMotionX > (mWidth - nCurScrollX);
				if (!bOutSide) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(mVelocityUnits);

					// A scroll below 0 snaps back to 0. Above 0, a leftward fling faster than
					// mMinorVelocity opens, a rightward one closes, and slower releases go to the
					// nearer end, with exactly half closing: with max 950, scroll 475 closes and
					// 476 opens.
					if (nCurScrollX < 0) {
						setState(false);
						scrollByWithAnim(-nCurScrollX);
					} else if (nCurScrollX > 0) {
						final int velocityX = (int) velocityTracker
								.getXVelocity();
						if (-velocityX > mMinorVelocity) {
							setState(true);
							scrollByWithAnim(getMaxScrollX() - nCurScrollX);
						} else if (-velocityX < -mMinorVelocity) {
							setState(false);
							scrollByWithAnim(-nCurScrollX);
						} else {
							if (nCurScrollX <= getMaxScrollX() / 2) {
								setState(false);
								scrollByWithAnim(-nCurScrollX);
							} else {
								setState(true);
								scrollByWithAnim(getMaxScrollX() - nCurScrollX);
							}
						}
					} else {
						// Already at 0, so only the state is updated and nothing animates.
						setState(false);
					}

					// The tracker is released after each gesture and obtained again on the next
					// event.
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					mTouchState = TOUCH_STATE_REST;
				}
			}
			break;
		}
		}

		// Every event also goes to the gesture detector, whose answer is returned; onDown
		// returning true keeps the gesture coming here, and onSingleTapUp can close the panel.
		result = mGestureDetector.onTouchEvent(event);

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (mEnableSlide) {
			final int action = ev.getAction();

			if (mListener != null) {
				// The listener can veto any intercept by returning false, which leaves the touch
				// to the children.
				if (mListener.OnLeftSliderLayoutInterceptTouch(ev) == false) {
					return result;
				}
			}

			// Once a slide is under way, later moves are taken without testing again.
			if ((action == MotionEvent.ACTION_MOVE)
					&& (mTouchState != TOUCH_STATE_REST)) {
				result = true;
			} else {
				final float x = ev.getX();
				final float y = ev.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					mLastMotionX = x;
					mLastMotionY = y;
					// A down during an animation is taken at once, so a moving panel can be
					// caught.
					mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
							: TOUCH_STATE_SCROLLING;
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mTouchState = TOUCH_STATE_REST;
					break;
				case MotionEvent.ACTION_MOVE: {
					final int xDiff = (int) (mLastMotionX - x);
					// While closed, a rightward or zero move never becomes a slide; when open,
					// both directions can.
					if (xDiff <= 0 && !mIsOpen) {
						break;
					}

					int diff = Math.abs(xDiff);
					if (diff > mTouchSlop) {
						// Past the touch slop, the move becomes a slide only if it is more
						// horizontal than vertical; e.g. dx 20 and dy 10 give 0.5, a slide, while
						// dy 30 gives 1.5 and is left to the children. diff above the slop keeps
						// the divisor nonzero.
						float angle = Math.abs((mLastMotionY - y)
								/ (mLastMotionX - x));
						if (angle < 1.0f) {
							mTouchState = TOUCH_STATE_SCROLLING;
						}
					}
					break;
				}
				}

				if (mTouchState != TOUCH_STATE_REST) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Starts a 500 ms Scroller animation by nDx from the current scroll, which computeScroll then
	 * applies frame by frame; a zero distance does nothing.
	 */
	void scrollByWithAnim(int nDx) {
		if (nDx != 0) {
			// Only openings, with a positive distance, send the handler a message with what set to
			// 509.
			if (nDx > 0) {
				// notify the owner that the panel is opening
				if (handler != null) {
					Message msg = new Message();
					msg.what = 509;
					if (handler == null) {
						return;
					}
					handler.sendMessage(msg);
				}
			}
			Log.d(TAG, "scrollByWithAnim:x:" + this.getScrollX() + "Y:"
					+ Math.abs(nDx));
			mScroller.startScroll(this.getScrollX(), 0, nDx, 0,
					Math.abs(500));
			invalidate();
		}
	}

	private int getMaxScrollX() {
		return mSlidingWidth;
	}

	private int getMinScrollX() {
		return 0;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	/**
	 * Sets the state first, then animates to the open end; nothing happens while sliding is
	 * disabled.
	 */
	public void open() {
		Log.d(TAG, "scroll by width:" + (getMinScrollX() - this.getScrollX()));
		if (mEnableSlide) {
			Log.d(TAG, "scroll by width:"
					+ (getMinScrollX() - this.getScrollX()));
			setState(true);
			scrollByWithAnim(getMaxScrollX() - this.getScrollX());
		}
	}

	public void close() {
		if (mEnableSlide) {
			setState(false);
			scrollByWithAnim(this.getScrollX() * (-1));
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * Sets the open flag and the matching saved scroll, calls the listener only when the flag
	 * actually flips, and marks the touch as settled for the hit test in onTouchEvent.
	 */
	private void setState(boolean bIsOpen) {
		boolean bStateChanged = false;
		if (mIsOpen && !bIsOpen) {
			bStateChanged = true;
		} else if (!mIsOpen && bIsOpen) {
			bStateChanged = true;
		}

		mIsOpen = bIsOpen;
		if (bIsOpen) {
			mSaveScrollX = getMaxScrollX();
		} else {
			mSaveScrollX = 0;
		}

		if (bStateChanged && mListener != null) {
			mListener.OnLeftSliderLayoutStateChanged(bIsOpen);
		}

		mIsTouchEventDone = true;
	}

	public void enableSlide(boolean bEnable) {
		mEnableSlide = bEnable;
	}

	public void setOnLeftSliderLayoutListener(
			OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap while open closes the panel only when the last recorded x lies within the main
		// child's visible strip.
		if (this.mIsOpen) {
			if (mLastMotionX <= rightPadding) {
				close();
			}
		}
		return true;
	}

	private Handler handler;

	public Handler getmHandler() {
		return handler;
	}

	public void setmHandler(Handler mHandler) {
		this.handler = mHandler;
	}
}
