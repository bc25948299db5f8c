/*
 * Runs a router download speed test for a fixed window and shows the live, maximum and average
 * speeds. Pressing start schedules a Timer that posts CHECK_SPEED to mHandler every 2000 ms. On
 * the first tick startCheckSpeed sends a start request, later ticks poll, and each tick counts
 * checkSpeedTime down from 30. At 0 it cancels the timer and resets the UI, so 30 ticks of two
 * seconds give about 60 seconds. Replies arrive as message 29 and update the arc and text. A reply
 * with checking "1" forces the counter to 0, ending the test on the next tick. The button label
 * doubles as the running/stopped state.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.ArcProgressbar;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.CheckSpeedResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CheckSpeed extends Activity {
	private RelativeLayout upReturnBtn;
	private ImageView startCheck;
	private TextView startCheckTxt;
	private TextView speedDepict;
	private TextView maxSpeed;
	private TextView maxKbs;
	private TextView maxTips;
	private TextView averageSpeed;
	private TextView averageKbs;
	private TextView averageTips;
	private ImageView checkLoading;
	private ImageView checkHand;
	private AnimationController aController;
	private ArcProgressbar acrProgressbar;
	private Timer checkSpeedTimer;
	private RouterManager mRouterManager;
	private static final int ZERO_MINUTE = 0;
	/**
	 * Counted in timer ticks, not seconds: 30 ticks at 2000 ms each is one minute.
	 */
	private static final int ONE_MINUTE = 60 / 2;
	private int checkSpeedTime = ONE_MINUTE;
	private static final int CHECK_SPEED = 502;
	/**
	 * Cleared once a real speed has been shown, so later error replies in the same run raise no
	 * toast.
	 */
	private boolean canCheckSpeedToast = true;
	private ChangeSize changeSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loading_layout);

		DataCache.getInstance().addActivity(this);
		aController = new AnimationController(this);
		aController.setRefresh_rotate();

		changeSize = new ChangeSize(this);

		upReturnBtn = (RelativeLayout) findViewById(R.id.return_layout);
		upReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkSpeedTimer != null) {
					checkSpeedTimer.cancel();
				}
				DataCache.getInstance().finishActivity(CheckSpeed.this);
			}
		});

		initArcProgress();
	}

	public void initArcProgress() {
		checkHand = (ImageView) findViewById(R.id.check_speed_hand);
		ViewGroup.LayoutParams lp = checkHand.getLayoutParams();
		// Square hand image sized from the ChangeSize height, for example 960 gives 260 and 1920
		// gives 520.
		lp.width = changeSize.getHeight() * 260 / 960;
		lp.height = lp.width;
		
		checkHand.setLayoutParams(lp);
		checkLoading = (ImageView) findViewById(R.id.check_speed_loading);
		mRouterManager = new RouterManager();
		startCheck = (ImageView) findViewById(R.id.start_check_speed);
		startCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text decides the action: the start label begins a run, the stop label
				// cancels the timer and resets the display.
				if (startCheckTxt.getText().toString()
						.equals(getString(R.string.check_speed_start))) {
					canCheckSpeedToast = true;
					// A fresh Timer is made for each run, since a cancelled Timer cannot be
					// scheduled again.
					checkSpeedTimer = new Timer();
					checkSpeedTime = ONE_MINUTE;
					checkSpeedTimer.schedule(new checkSpeedTask(), ZERO_MINUTE,
							2000);
				} else if (startCheckTxt.getText().toString()
						.equals(getString(R.string.check_speed_stop))) {
					if (checkSpeedTimer != null) {
						checkSpeedTimer.cancel();
					}
					startCheckTxt.setText(R.string.check_speed_start);
					speedDepict.setText(R.string.check_speed_static);
					startCheck
							.setImageResource(R.drawable.check_speed_btn_press);
					acrProgressbar.setProgress("0");
					checkLoading.setVisibility(View.INVISIBLE);
					checkLoading.clearAnimation();
				}
			}
		});
		startCheckTxt = (TextView) findViewById(R.id.check_speedbtn_txt);
		speedDepict = (TextView) findViewById(R.id.speed_depict);
		maxSpeed = (TextView) findViewById(R.id.max_speed);
		maxKbs = (TextView) findViewById(R.id.max_kbs);
		maxTips = (TextView) findViewById(R.id.max_tips);
		averageSpeed = (TextView) findViewById(R.id.average_speed);
		averageKbs = (TextView) findViewById(R.id.average_kbs);
		averageTips = (TextView) findViewById(R.id.average_tips);

		changeSize.setTextSize(maxSpeed,getResources().getDimension(R.dimen.check_speed));
		changeSize.setTextSize(maxKbs,getResources().getDimension(R.dimen.check_speed_kbs));
		changeSize.setTextSize(maxTips,getResources().getDimension(R.dimen.check_speed_tips));
		changeSize.setTextSize(averageSpeed,getResources().getDimension(R.dimen.check_speed));
		changeSize.setTextSize(averageKbs,getResources().getDimension(R.dimen.check_speed_kbs));
		changeSize.setTextSize(averageTips,getResources().getDimension(R.dimen.check_speed_tips));

		acrProgressbar = (ArcProgressbar) findViewById(R.id.arc_progress);
		acrProgressbar.SetHand(checkHand);
	}

	private class checkSpeedTask extends TimerTask {

		public void run() {
			Message msg = new Message();
			msg.what = CHECK_SPEED;
			// The timer thread copies the field once, so a null set by onDestroy between check and
			// send cannot cause a null dereference.
			Handler handler = mHandler;
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

	// 首次请求开始测速，之后轮询结果，计数到0时结束
	public void startCheckSpeed() {
		// Counter at 30 means the first tick: set the running UI and send the start request "1".
		// Later ticks send poll "0".
		if (checkSpeedTime == ONE_MINUTE) {
			checkLoading.setVisibility(View.VISIBLE);
			checkLoading.startAnimation(aController.getRefresh_rotate());
			startCheckTxt.setText(R.string.check_speed_stop);
			speedDepict.setText(R.string.check_speed_doing);
			maxSpeed.setTextColor(getResources().getColor(
					R.color.main_blue_color));
			averageSpeed.setTextColor(getResources().getColor(
					R.color.main_blue_color));

			maxSpeed.setText(R.string.o);
			averageSpeed.setText(R.string.o);
			maxKbs.setText("Kb/s");
			averageKbs.setText("Kb/s");
			startCheck.setImageResource(R.drawable.check_speed_stop);
			mRouterManager.check_speed(mHandler, "1");
		} else if (checkSpeedTime == ZERO_MINUTE) {

			if (checkSpeedTimer != null) {
				checkSpeedTimer.cancel();
			}
			checkLoading.setVisibility(View.INVISIBLE);
			checkLoading.clearAnimation();
			startCheckTxt.setText(R.string.check_speed_start);
			speedDepict.setText(R.string.check_speed_finish);
			acrProgressbar.setProgress("0");
			startCheck.setImageResource(R.drawable.check_speed_btn_press);
			// Returns before the decrement, so the counter stays at 0 once finished.
			return;
		} else {
			mRouterManager.check_speed(mHandler, "0");
		}
		checkSpeedTime--;
	}

	public void HandleCheckSpeedRes(Message msg) {
		if (msg.obj != null) {
			CheckSpeedResponse objResponse = (CheckSpeedResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				// Numbers update only while the label still says stop, so replies that arrive
				// after a manual stop leave the reset display alone.
				if (startCheckTxt.getText().toString()
						.equals(getString(R.string.check_speed_stop))) {
					// A null or "0" download speed is skipped, keeping the previous readings on
					// screen.
					if (objResponse.getDownload_speed() != null
							&& !"0".equals(objResponse.getDownload_speed())) {
						canCheckSpeedToast = false;
						acrProgressbar.setProgress(objResponse
								.getDownload_speed());
						// The converted speed is split on a comma into the number and its unit,
						// shown in separate views.
						String[] max = Util.KbTranform2(
								objResponse.getMax_speed()).split(",");
						String[] average = Util.KbTranform2(
								objResponse.getAverage_speed()).split(",");
						maxSpeed.setText(max[0]);
						maxKbs.setText(max[1]);
						averageSpeed.setText(average[0]);
						averageKbs.setText(average[1]);
					}
				}

				if (objResponse.getChecking() != null
						&& objResponse.getChecking().equals("1")) {
					// Setting the counter to 0 makes the next tick take the finish branch in
					// startCheckSpeed.
					checkSpeedTime = 0;
				}
			} else {
				if (canCheckSpeedToast) {
					Constants.showErrowCode(CheckSpeed.this,
							objResponse.getError_code());
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 29:
				HandleCheckSpeedRes(msg);
				break;
			case CHECK_SPEED:
				startCheckSpeed();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		if (checkSpeedTimer != null) {
			checkSpeedTimer.cancel();
		}
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops the timer before closing so no more ticks are queued.
			if (checkSpeedTimer != null) {
				checkSpeedTimer.cancel();
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
