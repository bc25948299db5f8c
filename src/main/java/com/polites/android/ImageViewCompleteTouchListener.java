package com.polites.android;

/**
 * Listener that handles complete touch events based on the current view position
 * 
 *
 */
public interface ImageViewCompleteTouchListener {
	
	/**
	 * Reports a completed touch on the image at position, with its size, scale and scroll offsets.
	 */
	public void onCompleteTouch(int position, float x, float y, float width, float height, float multiScale, float scrollX, float scrollY);
	
	public int getCurrentPosition();//获得当前图片的位置
	
	public int getMaxPosition();//获得当前最大序列
	
	public void onCompleteScroll(int position);//滚动
	
	public void setGalleryFocus(int position);//设置图库

	public void onDoubleClick();//双击
}
