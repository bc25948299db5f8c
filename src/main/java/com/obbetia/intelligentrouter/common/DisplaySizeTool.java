/*
 * Rescales the text of every text view under a given layout, or under the activity's whole window,
 * by a factor derived from the screen's pixel size and density. fixALlTextSize computes the factor
 * into the static scale field, and findTextViews then reads it while walking the view tree.
 */
package com.obbetia.intelligentrouter.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DisplaySizeTool {
	private static final String TAG = "TextSizeTool";

	private static float scale = 1.0f;

	public static void fixALlTextSize(Activity context){
		fixALlTextSize(context,null);
	}

	public static void fixALlTextSize(Activity context,final ViewGroup layout) {

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		scale = 1.0f;

		// Example: a 1080x1920 screen at density 3 gives 3000/2032 ≈ 1.476, times 1/3 ≈ 0.492;
		// that is more than 0.1 away from 1 and below 1, so it becomes 1 - 0.508²×1.5 ≈ 0.613.
		double scale1 = (double) (dm.widthPixels + dm.heightPixels)
				/ 2032.0;
		if (scale1 > 0)
			scale *= scale1;

		double scale2 = 1.0f / (double) dm.density;
		if (scale2 > 0)
			scale *= scale2;

		if (scale > 0 && (Math.abs(scale-1.0)>0.1)) {

			//为了显示效果，修改的大小因子，否则在某些设备上看来字体偏大。
			if(scale<1.0f)
				scale = 1.0f - (1.0f-scale)*(1.0f-scale)*1.5f;

			Log.d(TAG,"do scale font size , scale "+scale);

			if(layout !=null){
				findTextViews(layout);
			}else{
				ViewGroup view = (ViewGroup)(context.getWindow().getDecorView());
				findTextViews(view);
			}
		}
	}

	private static void findTextViews(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View view = layout.getChildAt(i);
			if (view instanceof ViewGroup) {
				findTextViews((ViewGroup) view);
			} else if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				final float fsize = tv.getTextSize();
				// getTextSize is in pixels, so the size is set back in pixels; running this again
				// on the same views multiplies their sizes again.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize * scale);
			} else if (view instanceof EditText) {
				final EditText tv = (EditText) view;
				final float fsize = tv.getTextSize();
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize * scale);
			} else if (view instanceof Button){
				final Button tv = (Button) view;
				final float fsize = tv.getTextSize();
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize * scale);
			}
		}
	}
}
