/*
 * Draws a dim overlay outside a centered square frame with a one-pixel light outline; the frame
 * side is the view width minus twice alginLeft. The activity calls the public init with screen
 * size and bar heights and reads left, top, right and bottom to place and crop the image; if left
 * was never set, onDraw falls back to the view's own size.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ClipView extends View {
	Paint paint = new Paint();
	Paint paintbg = new Paint();
	public static final int alginLeft = 20;
	public int width;
	public int height;
	public int left;
	public int right;
	public int top;
	public int bottom;

	public ClipView(Context context) {
		super(context);
		Log.d("", "ClipView(Context context)");
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("", "ClipView(Context context)1");
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("", "ClipView(Context context)2");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// left stays 0 until an init runs, so this uses the measured size when the public init was
		// not called.
		if (left <= 0) {
			init();
		}
		Log.d("", "onDraw(Context context)");
		paint.setColor(0xaa000000);
		paintbg.setColor(0xaaffffff);
		// The four dark rectangles cover above, left of, right of and below the frame.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		// Four one-pixel strips along the frame's inner edges form the outline.
		canvas.drawRect(left, top, right, top + 1, paintbg);
		canvas.drawRect(left, top, left + 1, bottom, paintbg);
		canvas.drawRect(right - 1, top, right, bottom, paintbg);
		canvas.drawRect(left, bottom - 1, right, bottom, paintbg);
		Log.d("", "right-left" + (right - left));
	}

	public void init(ChangeSize changeSize, int statusHeight, int titleHeight) {
		Log.d("", "init titleHeight::" + titleHeight);
		width = changeSize.getWidth();
		height = changeSize.getHeight();
		int spaceHeight = height - statusHeight - titleHeight;
		left = alginLeft;
		right = width - left;
		// Centers the square in the space below the bars; e.g. width 720, height 1280, status 50,
		// title 0 gives spaceHeight 1230, side 680, top 275, bottom 955.
		top = (spaceHeight - (width - left * 2)) / 2;
		bottom = top + width - left * 2;
	}

	private void init() {
		width = getWidth();
		height = getHeight();
		left = alginLeft;
		right = width - left;
		top = (height - (width - left * 2)) / 2;
		bottom = top + width - left * 2;
	}
}
