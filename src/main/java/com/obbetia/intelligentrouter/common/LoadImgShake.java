/*
 * Drives an existing layout group that holds two image buttons. start shows one of the buttons,
 * plays the shake_y animation on the group and schedules a java.util.Timer. After SHOW_TIME ms
 * that timer sends a message with what 351 to the handler given at construction. end cancels the
 * timer and hides the group, and each button's click opens TransportList and then calls end. The
 * two public constructors differ: the Activity one passes string extras and starts the upload
 * screen for a result with ACTION_FORM_TRANSPORT, while the ViewGroup one passes boolean extras.
 */
package com.obbetia.intelligentrouter.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.activity.TransportList;

import java.util.Timer;
import java.util.TimerTask;

public class LoadImgShake extends View {
	/**
	 * Delay in milliseconds before the timer task fires, that is 10 seconds.
	 */
	private static final int SHOW_TIME = 10000;
	public static final  int ACTION_FORM_TRANSPORT = 5000;
	ViewGroup view;
	Context context;
	private ImageButton upImg;
	private ImageButton downImg;
	private Handler mHandler;
	Activity activity;
	private Timer timer;

	/**
	 * Only satisfies View's constructor; both public constructors chain through it before looking
	 * up their own views.
	 */
	private LoadImgShake(Context context) {
		super(context);
	}

	public LoadImgShake(final Activity context, Handler handler) {
		this(context);
		this.activity = context;
		this.context = context;
		view = (ViewGroup) activity.findViewById(R.id.load_shake_img);
		upImg = (ImageButton) activity.findViewById(R.id.skip_up_load);
		upImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, TransportList.class);
				intent.putExtra("isUp", "isUp");
				// The request code lets the activity match this result in its onActivityResult.
				activity.startActivityForResult(intent,ACTION_FORM_TRANSPORT);
				end();
			}
		});
		downImg = (ImageButton) activity.findViewById(R.id.skip_down_load);
		downImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, TransportList.class);
				intent.putExtra("isUp", "isDown");
				activity.startActivity(intent);
				end();
			}
		});
		mHandler = handler;
	}
	
	public LoadImgShake(final ViewGroup mview, Handler handler) {
		this(mview.getContext());
		this.context = mview.getContext();
		view = (ViewGroup) mview.findViewById(R.id.load_shake_img);
		upImg = (ImageButton) view.findViewById(R.id.skip_up_load);
		upImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,TransportList.class);
				intent.putExtra("isUp", true);
				context.startActivity(intent);
				end();
			}
		});
		downImg = (ImageButton) view.findViewById(R.id.skip_down_load);
		downImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,TransportList.class);
				intent.putExtra("isUp", false);
				context.startActivity(intent);
				end();
			}
		});
		mHandler = handler;
	}

	@Override
	@ViewDebug.ExportedProperty(mapping={
	    @ViewDebug.IntToString(from=VISIBLE, to="VISIBLE"),
	    @ViewDebug.IntToString(from=INVISIBLE, to="INVISIBLE"),
	    @ViewDebug.IntToString(from=GONE, to="GONE")
	})
	public int getVisibility() {
	    // Reports the wrapped group's visibility instead of this object's own.
	    return view.getVisibility();
	}
	
	public void start(boolean isUpload) {
		if(isUpload){
			upImg.setVisibility(View.VISIBLE);
			downImg.setVisibility(View.GONE);
		}
		else{
			upImg.setVisibility(View.GONE);
			downImg.setVisibility(View.VISIBLE);
		}
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_y);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(shake);
		// A cancelled Timer cannot schedule again, so each start drops the old timer, if any, and
		// makes a new one; a second start within 10 s restarts the countdown instead of firing
		// twice.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new showTask(), SHOW_TIME);
		
		hide_background();
	}

	public void end() {
		// It's ok to call twice
		if (timer != null) {
			timer.cancel();
		}
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}

	public void hide_background() {
		view.setBackgroundResource(R.drawable.empty);
	}

	// Notifies the handler once the shake image has been shown for SHOW_TIME
	private class showTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread; sending through the handler hands the event to the
			// handler's thread.
			Message msg = new Message();
			msg.what=351;
			mHandler.sendMessage(msg);
		}

	}

}
