/*
 * Drives a loading indicator held elsewhere in the layout. The constructors find a container, a
 * text view and an image by id, either in an Activity or inside a given ViewGroup. start shows the
 * container with the image spinning, and end stops the spin and hides it. This object is never
 * drawn itself; its visibility mirrors the container's.
 */
package com.obbetia.intelligentrouter.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;

public class RouterOperateLoading extends View {

	Activity activity;
	ViewGroup view;
	TextView upLoadingTxt;
	ImageView upLoadImg;
	AnimationController aController;
	Context context;

	private RouterOperateLoading(Context context) {
		super(context);
	}

	public RouterOperateLoading(Activity context, int r_id) {
		this(context);
		this.activity = context;
		view = (ViewGroup) activity.findViewById(r_id);
		upLoadingTxt = (TextView) activity.findViewById(R.id.up_load_txt);
		upLoadImg = (ImageView) activity.findViewById(R.id.up_load_img);
		aController = new AnimationController(activity);
		// Prepares the rotation that start plays later.
		aController.setRefresh_rotate();
	}

	public RouterOperateLoading(ViewGroup mview, int r_id) {
		this(mview.getContext());
		this.context = mview.getContext();
		view = (ViewGroup) mview.findViewById(r_id);
		upLoadingTxt = (TextView) mview.findViewById(R.id.up_load_txt);
		upLoadImg = (ImageView) mview.findViewById(R.id.up_load_img);
		aController = new AnimationController(mview.getContext());
		aController.setRefresh_rotate();
	}

	@Override
	@ViewDebug.ExportedProperty(mapping = {
			@ViewDebug.IntToString(from = 0, to = "VISIBLE"),
			@ViewDebug.IntToString(from = 4, to = "INVISIBLE"),
			@ViewDebug.IntToString(from = 8, to = "GONE") })
	public int getVisibility() {
		// Reports the container's visibility instead of this view's own, so isShow follows start
		// and end.
		return view.getVisibility();
	}

	public void setText(String txt) {
		upLoadingTxt.setText(txt);
	}

	public void setText(int txt) {
		upLoadingTxt.setText(txt);
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE ? true : false;
	}

	public void start() {
		upLoadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}

	public void end() {
		upLoadImg.clearAnimation();
		// GONE also frees the container's space in the layout.
		view.setVisibility(View.GONE);
	}
}
