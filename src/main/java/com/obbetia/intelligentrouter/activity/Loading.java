/*
 * Drives a loading panel that already exists in a layout, found by id inside an Activity or a
 * ViewGroup; the class extends View only as a handle and reports the panel's visibility as its
 * own. The start methods show the rotating spinner with optional text, setSuccess shows the done
 * image, and the startSet methods show the done image and then hide the panel after
 * LOADING_RETURN_TIME through the handler. end stops the spinner and hides the panel.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.AnimationController;

@SuppressLint("HandlerLeak")
public class Loading extends View {
	public static final int LOADING_RETURN_MSG = 5000;
	/**
	 * Delay in ms before a startSet call hides the panel.
	 */
	public static final int LOADING_RETURN_TIME = 1000;
	ViewGroup view;
	AnimationController aController;
	ImageView loadImg;
	TextView loadTxt;
	ImageView loadOkImg;
	Activity activity;
	Context context;
	static final int SET_SECCESS_TOAST = 0;

	/**
	 * Used only by the two public constructors, which then look up loadtxt, loading_img and
	 * loading_ok_img inside the panel, so the panel layout must contain all three.
	 */
	private Loading(Context context) {
		super(context);
	}

	/**
	 * Sets activity but leaves context null; the ViewGroup form below does the reverse.
	 */
	public Loading(Activity context, int r_id) {
		this(context);
		this.activity = context;
		view = (ViewGroup) activity.findViewById(r_id);
		loadTxt = (TextView) view.findViewById(R.id.loadtxt);
		loadImg = (ImageView) view.findViewById(R.id.loading_img);
		loadOkImg = (ImageView) view.findViewById(R.id.loading_ok_img);
		aController = new AnimationController(this.activity);
		aController.setRefresh_rotate();
	}
	
	public Loading(ViewGroup mview, int r_id) {
		this(mview.getContext());
		this.context = mview.getContext();
		view = (ViewGroup) mview.findViewById(r_id);
		loadTxt = (TextView) view.findViewById(R.id.loadtxt);
		loadImg = (ImageView) view.findViewById(R.id.loading_img);
		loadOkImg = (ImageView) view.findViewById(R.id.loading_ok_img);
		aController = new AnimationController(this.context);
		aController.setRefresh_rotate();
	}

	/**
	 * Handles only SET_SECCESS_TOAST, hiding the panel through endSet once a startSet delay
	 * expires.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_SECCESS_TOAST:
				endSet();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns the wrapped panel's visibility rather than this View's own, so isShow tells whether
	 * the panel is visible.
	 */
	@Override
	@ViewDebug.ExportedProperty(mapping = { @ViewDebug.IntToString(from = View.VISIBLE, to = "VISIBLE"),
			@ViewDebug.IntToString(from = View.INVISIBLE, to = "INVISIBLE"),
			@ViewDebug.IntToString(from = View.GONE, to = "GONE") })
	public int getVisibility() {
		return view.getVisibility();
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Keeps whatever text, and text visibility, the panel had before.
	 */
	public void start() {
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Spinner only: the text is hidden.
	 */
	public void onlyStart() {
		loadTxt.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}

	public void start(int startTxt) {
		loadTxt.setText(startTxt);
		loadTxt.setVisibility(View.VISIBLE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}

	public void start(String startTxt) {
		loadTxt.setText(startTxt);
		loadTxt.setVisibility(View.VISIBLE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each startSet call posts its own delayed hide, so a start() made within that second is
	 * hidden when the delay ends.
	 */
	public void startSetDefault() {
		loadTxt.setText(R.string.loading_txt_set_success);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void startSet(String txt) {
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Same display as startSet but with no timed hide; the panel stays until end or endSet.
	 */
	public void setSuccess(String txt) {
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void setSuccess(int successId) {
		loadTxt.setText(successId);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void startSet(int txt) {
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the spinner animation set by the start methods; endSet only hides the panel and
	 * leaves the animation set.
	 */
	public void end() {
		loadImg.clearAnimation();
		view.setVisibility(View.GONE);
	}

	public void endSet() {
		view.setVisibility(View.GONE);
	}

	public void hide_background() {
		view.setBackgroundResource(R.drawable.empty);
	}

	/**
	 * Changes only the text, not the visibility of the text or the panel.
	 */
	public void setLoadTxt(int loadTxt) {
		this.loadTxt.setText(loadTxt);
	}

	public String getLoadTxt() {
		return this.loadTxt.getText().toString();
	}

}
