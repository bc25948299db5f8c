package com.obbetia.intelligentrouter.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Toggles a view's height: a shown view collapses to nothing and ends GONE, a GONE (or zero
 * height) view is shown and grows to its measured height. Building one does not touch the view;
 * the view changes only once it is started with view.startAnimation.
 */
public class ExpandAnimation extends Animation {

	private View mView;
	private boolean mIsVisibleAfter;
	private boolean mPrepared;
	private int mFromHeight;
	private int mToHeight;
	private int mEndHeight;

	public ExpandAnimation(View view, int duration) {
		mView = view;
		setDuration(duration);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		ExpandAnimation running = running();
		if (running != null) {
			// Still moving: it counts as already at the state it is heading for.
			mIsVisibleAfter = !running.mIsVisibleAfter;
		} else {
			mIsVisibleAfter = view.getVisibility() == View.VISIBLE
					&& (lp == null || lp.height != 0);
		}
	}

	private ExpandAnimation running() {
		Animation a = mView.getAnimation();
		if (a instanceof ExpandAnimation && ((ExpandAnimation) a).mPrepared && !a.hasEnded()) {
			return (ExpandAnimation) a;
		}
		return null;
	}

	/**
	 * True when the view is expanded as this animation is built (or is being expanded), so
	 * starting it collapses the view; false when starting it expands the view.
	 */
	public boolean getIsVisibleAfter() {
		return mIsVisibleAfter;
	}

	/**
	 * View.startAnimation calls this first. A GONE view is never drawn, so it is shown here at
	 * height 0, or the animation would never run.
	 */
	@Override
	public void setStartTime(long startTimeMillis) {
		super.setStartTime(startTimeMillis);
		if (mPrepared || mView.getLayoutParams() == null) {
			return;
		}
		mPrepared = true;
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		ExpandAnimation running = running();
		if (running != null) {
			mEndHeight = running.mEndHeight;
		} else {
			mEndHeight = lp.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
		}
		if (mIsVisibleAfter) {
			mFromHeight = mView.getHeight();
			mToHeight = 0;
		} else {
			mFromHeight = running != null ? mView.getHeight() : 0;
			mToHeight = measureHeight();
			lp.height = mFromHeight;
			mView.setVisibility(View.VISIBLE);
			mView.requestLayout();
		}
	}

	private int measureHeight() {
		int width = mView.getWidth();
		if (width == 0 && mView.getParent() instanceof View) {
			View parent = (View) mView.getParent();
			width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		}
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return mView.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (!mPrepared) {
			return;
		}
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			lp.height = mFromHeight + (int) ((mToHeight - mFromHeight) * interpolatedTime);
		} else {
			lp.height = mEndHeight;
			if (mIsVisibleAfter) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
