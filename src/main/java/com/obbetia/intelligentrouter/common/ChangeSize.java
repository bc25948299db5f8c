/*
 * Scales views and text to the device screen using DisplayMetrics captured once in the
 * constructor. Sizes are worked out against a design width of 640 pixels, so a value i becomes
 * screen width times i over 640 pixels. Font helpers choose a text size from density, or scale a
 * given size by screen height and density tiers. OnCreateDialog builds a password-entry dialog
 * with CustomDialog.Builder from the same context.
 */
package com.obbetia.intelligentrouter.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;

/**
 * 共用工具类，修改文字大小
 */
public class ChangeSize {
	/**
	 * 屏幕宽度为1280像素
	 */
	public static final int WIDTH_1280 = 1280;
	
	/**
	 * 屏幕宽度为1200像素
	 */
	public static final int WIDTH_1200 = 1200;
	
	/**
	 * 屏幕宽度为1920像素
	 */
	public static final int WIDTH_1920 = 1920;
	
	/**
	 * 屏幕像素密度为1
	 */
	public static final int DENSIGY_1 = 1;
	/**
	 * 屏幕像素密度为2
	 */
	public static final int DENSITY_2 = 2;
	/**
	 * 屏幕像素密度为3
	 */
	public static final int DENSITY_3 = 3;
	
	public static final int XDPI_200 = 200;
	
	public static final int XDPI_300 = 300;
	
	/**
	 * The metrics are filled once in the constructor and are not refreshed, so a new instance is
	 * needed to see a later change such as rotation.
	 */
	private DisplayMetrics dm;
	
	private WindowManager wm;
	
	private Context mContext;
	
	/**
	 * Construct function 
	 * 
	 * @param context Context
	 */
	public ChangeSize(Context context) {
		mContext = context;
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
	}
	
	/**
	 * change TextView's fontSize according to current screen density
	 * 
	 * @param parent
	 * @param Add
	 */
	public void changeViewSize(ViewGroup parent, int Add) {
		// Example: density 1.5 gives a base size of 15, so with Add 2 every TextView gets size 17.
		float totalAdd = getDensity();
		int adjustFontSize = adjustFontSize(totalAdd);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof ViewGroup) {
				// The method recurses into nested groups, so every TextView in the tree, including
				// subclasses such as Button, gets the same size.
				changeViewSize((ViewGroup) v, Add);
			} else if (v instanceof TextView) {
				((TextView) v).setTextSize((adjustFontSize + Add));
			}
		}
	}

	/**
	 * set the view's height
	 * 
	 * @param v
	 * @param height	height
	 */
	public void changeViewHeight(View v, int height) {
		if(v != null){
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	public void changeViewWidth(View v,int width){
		// Unlike the two-argument changeViewHeight, this and the methods below expect non-null v
		// and layout params and will throw otherwise.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		v.setLayoutParams(lp);
	}
	
	public void changeViewWidthByP(View v,int P){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Example: on a 1080-pixel-wide screen, P of 100 gives 1080 * 100 / 640 = 168 in integer
		// maths.
		lp.width = getWidth()*P/640;
		v.setLayoutParams(lp);
	}
	
	public int  setLayoutParams(View v, int i) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = getWidth() *i/640;
		v.setLayoutParams(lp);
		// The returned value is lp.height divided by a factor chosen from the screen height. For
		// example, a height of 1920 and lp.height 168 return 42.
		if(getHeight()>WIDTH_1280) {
			return lp.height/4;
		} else if(getHeight()==WIDTH_1280) {
			return (int)(lp.height/2.8);
		} else {
			return (int)(lp.height/2.5);
		}
	}

	public void changeView(View v, int i) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = getWidth() *i/640;
		// Width and height are set to the same value, so the view becomes a square.
		lp.height = lp.width;
		v.setLayoutParams(lp);
	}
	

	public int changeViewHeight(View v, int i , int j) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = getWidth() *i/j;
		v.setLayoutParams(lp);
		return lp.height;
	}
	/**
	 * @param v
	 * @param i
	 * @param j  RelativeLayout与屏幕实际大小比
	 */
	public void changeViewHeight(View v, int i , double j) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The division by 640 is done in integers before dividing by j. For example, width 1080
		// and i 100 give 168, then 168 / 1.5 = 112.
		lp.height = (int) (getWidth() *i/640/j);
		v.setLayoutParams(lp);
	}
	
	public int getViewHeight(View v){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		return lp.height;
	}
	
	/**
	 * munify change every screen font size to one screen
	 * 
	 * @param totalAdd
	 *            屏幕密度
	 * @return int
	 */
	public static int adjustFontSize(float totalAdd) {
		// Densities below 2 scale by 10 and higher ones by 8.5, with a floor of 10. For example,
		// density 3 gives 25, and density 0.75 gives 7, which is raised to 10.
		int rate;
		if(totalAdd<2) {
			rate = (int)(10*totalAdd);
		} else {
			rate = (int)(8.5*totalAdd);
		}
		if (rate < 10) {
			rate = 10;
		}
		return rate;
	}
	
	public float getDensity() {
		return dm.density;
	}
	
	public int getDensityDpi() {
		return dm.densityDpi;
	}
	
	public int getWidth() {
		return dm.widthPixels;
	}
	
	public int getHeight() {
		return dm.heightPixels;
	}
	
	public int getDPWidth() {
		// Converts pixels to dp by dividing by density and dropping the fraction.
		int dpwidth = (int)(getWidth() / getDensity());
		return dpwidth;
	}
	
	public int getDPHeight() {
		int dpHeight = (int)(getHeight() / getDensity());
		return dpHeight;
	}
	
	
	
	/**
	 * Screens shorter than 1200 pixels, and 1200-tier screens with density below 1, keep the size
	 * they already have, because no branch calls setTextSize. Example: height 1920, density 3 and
	 * xdpi 400 give i * 1.2.
	 */
	public void setTextSize(TextView mTextView , float i) {
		if(getHeight() >= WIDTH_1920){
			if(getDensity() >= DENSITY_3) {
				if(dm.xdpi >XDPI_200 ){
					mTextView.setTextSize((float)(i * 1.2));
				}else{
					mTextView.setTextSize((float)(i * 1.4));
				}
			} else {
				mTextView.setTextSize((float)(i * 1.4));
			}
		} else if(getHeight()>= WIDTH_1200) {
			if(getDensity()>=DENSITY_2){
				mTextView.setTextSize((float)(i * 1.3));
			}else if(getDensity()>=DENSIGY_1){
				mTextView.setTextSize((float)(i * 1.6));
			}
			
		}
	}
	/**
	 * Builds the unbind-router dialog with an admin password input
	 */
	public Dialog OnCreateDialog(){
		
		
		View view =  LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null, false);
		
		EditText dialogInput = (EditText)view.findViewById(R.id.dialog_edit);
		// The variation flag works only together with the text class flag, and the pair masks the
		// typed characters.
		dialogInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		dialogInput.setHint(R.string.admin_password_hint);
		
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		// Both buttons only dismiss the dialog.
		customBuilder.setTitle(R.string.unbind_router).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setOtherView(view);
		
		return customBuilder.create();
	}
}
