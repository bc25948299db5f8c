/*
 * Builds the switch drawables and minimum size from styled attributes, falling back to plain
 * colours and dp sizes. onTouchEvent tells a tap from a drag by the system touch slop. While
 * dragging, mThumbPos places the thumb and picks the track, and the new state is applied on
 * release. thumbPos and thumbWidth are shared by onDraw and the drag maths, so both use the same
 * geometry.
 */
package com.obbetia.intelligentrouter.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch: a track (trackOn or trackOff) with a thumb at the right when checked. A tap
 * toggles it and then runs the click listener; dragging the thumb across toggles it and runs
 * MySwitchImpl.switchClick instead. One toggle runs only one of them. setChecked runs neither.
 */
public class MySwitch extends View {

	private Drawable mThumb;
	private Drawable mTrackOn;
	private Drawable mTrackOff;
	private int mMinWidth;
	private int mMinHeight;
	private boolean mChecked;
	/**
	 * Notified only by drag toggles; when null, a drag still changes the state but reports to no
	 * one.
	 */
	private MySwitchImpl mySwitchImpl;

	private int mTouchSlop;
	private float mDownX;
	private boolean mDragging;
	/** Thumb place while dragging, 0 = off (left) to 1 = on (right). */
	private float mThumbPos;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch,
				R.attr.switchStyle, 0);
		mThumb = a.getDrawable(R.styleable.Switch_thumb);
		Drawable track = a.getDrawable(R.styleable.Switch_track);
		mTrackOn = a.getDrawable(R.styleable.Switch_trackOn);
		mTrackOff = a.getDrawable(R.styleable.Switch_trackOff);
		mMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
		mMinHeight = a.getDimensionPixelSize(R.styleable.Switch_switchMinHeight, 0);
		a.recycle();

		float density = getResources().getDisplayMetrics().density;
		// Fallback order for each track: its own attribute, then the shared track attribute, then
		// a fixed colour.
		if (mTrackOn == null) {
			mTrackOn = track != null ? track : new ColorDrawable(0xff3cb371);
		}
		if (mTrackOff == null) {
			mTrackOff = track != null ? track : new ColorDrawable(0xffc0c0c0);
		}
		if (mThumb == null) {
			mThumb = new ColorDrawable(0xffffffff);
		}
		// Zero means the attribute was absent; 52 x 28 dp become pixels by density, e.g. 104 x 56
		// at density 2.
		if (mMinWidth == 0) {
			mMinWidth = (int) (52 * density);
		}
		if (mMinHeight == 0) {
			mMinHeight = (int) (28 * density);
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Clickable so that View.performClick runs the click listener and a disabled switch still
		// consumes touches.
		setClickable(true);
	}

	public void setMySwitchImpl(MySwitchImpl mySwitchImpl) {
		this.mySwitchImpl = mySwitchImpl;
	}

	public boolean isChecked() {
		return mChecked;
	}

	/** The state the user has just set, read inside the click and switchClick callbacks. */
	public boolean isMyChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// State flips before super runs the click listener, so the listener already reads the new
		// value.
		setChecked(!mChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least twice the thumb's intrinsic width so the thumb has room to travel; a
		// ColorDrawable reports -1, so the minimums decide then.
		int width = Math.max(mMinWidth, mThumb.getIntrinsicWidth() * 2)
				+ getPaddingLeft() + getPaddingRight();
		int height = Math.max(mMinHeight, mThumb.getIntrinsicHeight())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private int thumbWidth() {
		int w = mThumb.getIntrinsicWidth();
		// Without an intrinsic width the thumb is square, as wide as the content height.
		return w > 0 ? w : getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private float thumbPos() {
		return mDragging ? mThumbPos : (mChecked ? 1f : 0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// The track swaps when the thumb passes the middle, so during a drag it shows the state a
		// release would set.
		Drawable track = thumbPos() > 0.5f ? mTrackOn : mTrackOff;
		track.setBounds(left, top, right, bottom);
		track.draw(canvas);

		// Example: content 104 px wide, thumb 52 px, position 0.5 puts the thumb's left edge at
		// left + 26.
		int thumbLeft = left + (int) ((right - left - thumbWidth()) * thumbPos());
		mThumb.setBounds(thumbLeft, top, thumbLeft + thumbWidth(), bottom);
		mThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return isClickable();
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragging = false;
			setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only past the slop; then the parent is told not to intercept, so a
			// scrolling container keeps no claim on the gesture.
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				float range = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight()
						- thumbWidth());
				// Measured from the state at the touch down, e.g. unchecked, range 52 and 39 px to
				// the right give 0.75; the result is clamped to 0..1 and range is at least 1 to
				// avoid dividing by zero.
				float pos = (mChecked ? 1f : 0f) + (event.getX() - mDownX) / range;
				mThumbPos = Math.max(0f, Math.min(1f, pos));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (mDragging) {
				mDragging = false;
				// Past the middle means on; releasing on the same side only redraws so the thumb
				// snaps back, and the click listener is not run.
				boolean checked = mThumbPos > 0.5f;
				if (checked != mChecked) {
					setChecked(checked);
					if (mySwitchImpl != null) {
						mySwitchImpl.switchClick(this);
					}
				} else {
					invalidate();
				}
			} else {
				// No drag means a tap: performClick toggles and runs the click listener.
				performClick();
			}
			return true;
		// A cancelled gesture keeps the old state and redraws the thumb at its end.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			mDragging = false;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
