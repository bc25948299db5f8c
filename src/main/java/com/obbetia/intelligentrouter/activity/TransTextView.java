/*
 * Draws one line of text with its own Paint, shrinking the font at draw time until the text fits
 * the view's width and inner height, then placing it by an alignment keyword. The constructor
 * reads colour, size, text, alignment and bold from styled attributes, computes a wrap-content
 * size from the text metrics, and posts a runnable that writes that size into the layout params.
 * originalTextSize keeps the requested size, while textSize and the paint keep the size fitted at
 * the last draw. setText recomputes wrap-content params and redraws.
 */
package com.obbetia.intelligentrouter.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.intelligentrouter.activity.R;

public class TransTextView  extends View {
	private Paint mPaint;
	private String mStr = "";
	/**
	 * Fitted size from the last draw, always at or below originalTextSize after fitting.
	 */
	float textSize;
	float originalTextSize;
	float controlWidth;
	float controlHeight;
	float textWidth;
	float textHeight;
	float ascentDis;//测量文字的基线到顶部的距离
	private String isLocation;
	private String isBold;
      
	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTestView();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance);
		 // Attribute index 0 is read as the colour, defaulting to opaque white; index 1 is read as
		 // the dimension, defaulting to 22.
		 final int textColor = a.getColor(0, 0xFFFFFFFF);
		 setTextColor(textColor);
         textSize = a.getDimension(1, 22);
         originalTextSize = 1.0f*textSize;
         textSize = originalTextSize;
         setTextSize(originalTextSize);
         String text = a.getString(8);
         // The keyword "contain" is replaced by parentheses around eight spaces; any other
         // non-empty value is shown as is.
         if(text != null && !text.equals("") && text.equals("contain")) {
        	 mStr = "("+"        "+")";
         } else if(text != null && !text.equals("")) {
        	 mStr = text;
         } else {
        	 mStr = "";
         }
         // A missing or empty alignment falls back to "center", the same as initTestView sets.
         isLocation = a.getString(9);
         if(isLocation == null || isLocation.equals("")) {
        	 isLocation = "center";
         }
         isBold = a.getString(10);
         if(isBold != null && isBold.equals("bold")) {
        	 mPaint.setFakeBoldText(true);
         } 
         
         int width = 0, height=0;
		 if(mStr != null && !mStr.isEmpty()) {
			// The +2 matches the getWidth()-2 used as controlWidth in onDraw, so a wrap-content
			// width fits the text without shrinking. Empty text leaves width 0, and the posted
			// runnable then keeps the existing width.
			width = (int) Math.ceil(mPaint.measureText(mStr))+2;
		 }
		 height = (int) Math.ceil(mPaint.descent() - mPaint.ascent()) + getPaddingBottom() + getPaddingTop();
         final int innerW = width;
         final int innerH = height;
		
		// Layout params are read inside a posted runnable rather than here, because the
		// constructor runs before the parent assigns them.
		post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams lp = getLayoutParams();
				if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && innerW > 0) {
						lp.width = innerW;
					}
					if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
						lp.height = innerH;
					}
					setLayoutParams(lp);
				}
			}
		});
        a.recycle();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for empty text or before the view has a width.
		if(mStr == null || mStr.isEmpty() || getWidth() <= 0) {
			return;
		}
		// Resetting to the requested size on every draw lets the text grow back when the view gets
		// larger.
		mPaint.setTextSize(originalTextSize);
		textWidth = mPaint.measureText(mStr);
		textHeight = mPaint.descent() - mPaint.ascent();
		ascentDis = mPaint.ascent();
		controlWidth = (float)getWidth()-2;
		controlHeight = getHeight()-getPaddingBottom()-getPaddingTop();
		// The width fit runs first; the height fit then starts from that reduced size, so the
		// final size satisfies both.
		if(textWidth > controlWidth) {
			synchronized(this) {
				textSize = refitTextWidth(mStr, originalTextSize, controlWidth, mPaint);
				mPaint.setTextSize(textSize);
			}
		} 
		//控件最小内容太小时，试着缩小文字来显示全部内容
		if (textHeight > controlHeight) {
			synchronized(this) {
				textSize = refitTextHeight(mStr, mPaint.getTextSize(), controlHeight, mPaint);
				mPaint.setTextSize(textSize);
			}
		}
		
		textWidth = mPaint.measureText(mStr);
		textHeight = mPaint.descent() - mPaint.ascent();
		if("left|center_vertical".equals(isLocation)) {
			// Baseline = controlHeight - (controlHeight - textHeight)/2 - descent. Example: height
			// 40, text height 30 and descent 6 give a baseline of 29, leaving 5 pixels above and
			// below the text.
			canvas.drawText(mStr, 0, controlHeight - (controlHeight-textHeight)/2 - mPaint.descent(), mPaint);
		} else if("right|center_vertical".equals(isLocation)) {
			canvas.drawText(mStr, controlWidth - textWidth, controlHeight - (controlHeight-textHeight)/2 - mPaint.descent(), mPaint);
		} else if("left".equals(isLocation)) {
			canvas.drawText(mStr, 2, controlHeight - (controlHeight-textHeight)/2 - mPaint.descent(), mPaint);
		} else if("right".equals(isLocation)) {
			canvas.drawText(mStr, controlWidth - textWidth - 2, controlHeight - (controlHeight-textHeight)/2 - mPaint.descent(), mPaint);
		} else {
			// Used for "center" and for any keyword not matched above.
			canvas.drawText(mStr, (controlWidth - textWidth)/2, controlHeight - (controlHeight-textHeight)/2 - mPaint.descent(), mPaint);
			
		}
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{      
		
		// The spec sizes are reported whatever the mode, so with AT_MOST the view takes all the
		// space offered; wrap-content sizing comes only from the explicit layout params set in the
		// constructor and setText.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);  
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);  
 
		//设置控件的实际大小
		setMeasuredDimension(parentWidth,parentHeight);  
	}
	/**
	 * Lowers the size in 0.2 steps until the measured text width fits. If the size reaches 1 or
	 * below it is clamped to 1 and returned without being applied to the paint, so the caller sets
	 * it.
	 */
	private float refitTextWidth(String text, float textSize, float textWidth, Paint mPaint)
	{
	    float trySize = textSize;
	    mPaint.setTextSize(trySize);
	 
	    while ((trySize > (float)0.7) && (mPaint.measureText(text) > textWidth)) 
	    {
	    	trySize -=0.2;   

			if (trySize <= 1) 
			{
				trySize = 1;
				break;
			}
			mPaint.setTextSize(trySize);
	    }
	 
	    return trySize;
	}
	
	/**
	 * Works like refitTextWidth but compares the line height (descent minus ascent) with the
	 * available height.
	 */
	private float refitTextHeight(String text, float textSize, float textHeight, Paint mPaint)
	{
	    float trySize = textSize;
	    mPaint.setTextSize(trySize);
	    
	    while ((trySize > (float)0.7) && (mPaint.descent()-mPaint.ascent()) > textHeight) 
	    {
	    	trySize -=0.2;  
	    	
			if (trySize <= 1){
				trySize = 1;
				break;
			}
			mPaint.setTextSize(trySize);
	    }
	 
	    return trySize;
	}
	@Override
	public void invalidate() {
		super.invalidate();
	}
	public void setPaddings(float padingLeft, float padingTop) {
		this.setPadding((int)padingLeft, (int)padingTop, 0, 0);
	}
	public void setTextColor(int textColor) {
		mPaint.setColor(textColor);
	}
	public void setText(String str) {
		// A null string is ignored, and equal text skips the relayout and the redraw.
		if(str == null) {
			return;
		}
		if(!mStr.equals(str)) {
			mStr = str;
			ViewGroup.LayoutParams lp = getLayoutParams();
			if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					// The wrap-content width is truncated, not rounded up, plus the same 2-pixel
					// margin as onDraw.
					lp.width = (int) mPaint.measureText(mStr)+2;
				}
				if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
					mPaint.measureText("9我g");
					lp.height = (int) Math.ceil(mPaint.descent() - mPaint.ascent()) + getPaddingBottom() + getPaddingTop();
				}
				setLayoutParams(lp);
			}
			invalidate();
		}
	}
	
	public void setLocation(String loc) {
		if(loc != null)  {
			isLocation = loc;
		}
	}

	public String getText() {
		return mStr;
	}
	/**
	 * A non-positive size leaves originalTextSize unchanged but still reaches the paint until the
	 * next draw resets it.
	 */
	public void setTextSize(float textSize) {
		if(textSize > 0) {
			this.originalTextSize = textSize;
		}
		mPaint.setTextSize(textSize);
	}
	public void setFakeBoldText(boolean textBold) {
		if(textBold) {
			mPaint.setFakeBoldText(true);
		} else {
			mPaint.setFakeBoldText(false);
		}
	}
	public void setLeft(String left) {
		isLocation = left;
	}
	/**
	 * Must run before anything touches mPaint; the constructor calls it first because setTextColor
	 * and setTextSize use the paint.
	 */
	private void initTestView()
	{
		isLocation = "center";
		mPaint = new Paint();  
		mPaint.setAntiAlias(true);
		
		mPaint.setColor(0xffffffff);
	}
	public void setWidth(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Non-positive arguments keep the current value. The new params are
		// LinearLayout.LayoutParams whatever the parent type.
		if(width <= 0) {
			width = lp.width;
		}
		if(height <= 0) {
			height = lp.height;
		}
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(width, height);
		setLayoutParams(vlp);
	}
	public float getTextSize() {
		return mPaint.getTextSize();
	}
	public void setText(int str) {
		// Stores the decimal string directly; unlike setText(String) it neither updates layout
		// params nor calls invalidate.
		mStr = Integer.toString(str);
	}
}
