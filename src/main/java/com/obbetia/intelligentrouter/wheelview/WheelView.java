package com.obbetia.intelligentrouter.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A number picker: the current item in the middle with two neighbours above and below. Dragging
 * up or down moves one item per item height. The top view's text is kept equal to the current
 * item; a change made by the user also sends CHANGED to the handler given with setmHandler.
 */
public class WheelView extends View {

	/** Sent to the handler on a change made by the user (HealthyAddSleepItem.SECOND_DAY). */
	public static final int CHANGED = 1000;
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private TextView topView;
	private ImageView bottomView;
	private Handler mHandler;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize;
	private float lastY;
	/** Pixels the items are dragged beyond the current item, less than one item height. */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTopView(TextView topView) {
		this.topView = topView;
		showInTopView();
	}

	private void showInTopView() {
		if (topView != null && getStringCurrentItem() != null) {
			topView.setText(getStringCurrentItem());
		}
	}

	/** The image shows pressed while the wheel is being dragged. */
	public void setBottomView(ImageView bottomView) {
		this.bottomView = bottomView;
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getStringCurrentItem() {
		return adapter != null ? adapter.getItem(currentItem) : null;
	}

	public void setCurrentItem(int index) {
		index = fixIndex(index);
		if (index < 0) {
			return;
		}
		currentItem = index;
		offset = 0;
		showInTopView();
		invalidate();
	}

	/** Wraps (cyclic) or bounds the index into the adapter; -1 when there is no item. */
	private int fixIndex(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return -1;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int width = (int) paint.measureText("0000") + getPaddingLeft() + getPaddingRight();
		int height = (int) (textSize * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f + offset;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = fixIndex(index);
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			boolean current = i == 0;
			paint.setTextSize(current ? textSize * 1.2f : textSize);
			paint.setColor(current ? Color.BLACK : Color.GRAY);
			float y = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (bottomView != null) {
				bottomView.setPressed(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float itemHeight = itemHeight();
			int steps = 0;
			// Dragging down brings the items above (smaller values) to the middle.
			while (offset >= itemHeight / 2) {
				offset -= itemHeight;
				steps--;
			}
			while (offset <= -itemHeight / 2) {
				offset += itemHeight;
				steps++;
			}
			if (steps != 0) {
				moveBy(steps);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			if (bottomView != null) {
				bottomView.setPressed(false);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void moveBy(int steps) {
		int index = fixIndex(currentItem + steps);
		if (index < 0 || index == currentItem) {
			if (!cyclic) {
				offset = 0;
			}
			return;
		}
		currentItem = index;
		showInTopView();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(CHANGED);
		}
	}
}
