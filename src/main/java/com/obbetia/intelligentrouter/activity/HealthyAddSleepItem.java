/*
 * Screen for creating or editing a sleep schedule: four cyclic wheels pick start and end hour and
 * minute, seven day labels toggle which weekdays repeat, and the save button sends the result
 * through RouterManager. onCreate builds the views, setTime sets up the wheels, and, when the
 * intent carries a "sleepItem" extra, the stored days and times are restored into the flags and
 * wheels. Every day toggle calls setRepeatDay, which rebuilds both the visible label and the
 * repeat_Day string sent on save. Save responses return on mHandler with what 76 (add) or 78
 * (modify). Each handler ends the loading indicator, and on status 200 returns result 1 and closes
 * the screen through DataCache.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.wheelview.NumericWheelAdapter;
import com.obbetia.intelligentrouter.wheelview.WheelView;

import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class HealthyAddSleepItem extends Activity {

	private TextView title;
	
	private ImageButton returnBtn;
	
	private ImageView mStartHimg;
	private ImageView mStartMimg;
	private ImageView mEndHimg;
	private ImageView mEndMimg;
	private WheelView mStartHW;
	private WheelView mStartMW;
	private WheelView mEndHW;
	private WheelView mEndMW;
	private Button saveBtn;
	
	private TextView mStartHtxt;
	private TextView mStartMtxt;
	private TextView mEndHtxt;
	private TextView mEndMtxt;
	
	/**
	 * Message code that mHandler routes to setSecondDay. It must differ from the response codes 76
	 * and 78 that share the same switch.
	 */
	public static final int SECOND_DAY = 1000;
	
	private TextView secondDay;
	
	private ChangeSize mChangeSize;
	private TextView mMonday;
	private TextView mTuesday;
	private TextView mWednesDay;
	private TextView mThursday;
	private TextView mFriday;
	private TextView mSaturday;
	private TextView mSunday;

	private TextView cycleDay;
	
	/**
	 * One flag per weekday. The flags are set from the stored item in onCreate and flipped by
	 * onDayClick. setRepeatDay reads all seven to build the label and repeat_Day.
	 */
	private boolean mMondayCheck;
	private boolean mTuesdayCheck;
	private boolean mWednesDayCheck;
	private boolean mThursdayCheck;
	private boolean mFridayCheck;
	private boolean mSaturdayCheck;
	private boolean mSundayCheck;
	
	
	/**
	 * Item being edited, read from the intent. When it is null, save creates a new item instead of
	 * modifying one.
	 */
	private HealthSleepItem mSleepItem;
	
	/**
	 * Comma-separated day numbers, always in order from 0 for Sunday to 6 for Saturday, or "-1"
	 * when no day is selected; for example Sunday plus Wednesday gives "0,3". It is sent unchanged
	 * as the item's repeat day.
	 */
	private String repeat_Day = "-1";
	
	private RouterManager mRouterManager;
	
	private Loading mLoading;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once onDestroy has cleared mHandler, late responses or wheel messages are dropped
			// here, so no view or loading indicator of a finished screen is touched.
			if(mHandler!=null) {
			switch (msg.what) {
			case 76:
				// add sleep item response
				handleAddSleepItemResponse(msg);
				break;
			case 78:
				// modify sleep item response
				handleModifySleepItemResponse(msg);
				break;
			case SECOND_DAY:
				setSecondDay();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthy_add_sleep_item);
		// Registers the screen with DataCache, because every exit path (return button, back key,
		// successful save) closes it through DataCache.finishActivity.
		DataCache.getInstance().addActivity(HealthyAddSleepItem.this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.healthy_add_sleep_item);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
			}
		});
		
		mRouterManager = new RouterManager();
		mLoading = new Loading(HealthyAddSleepItem.this, R.id.loading);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthSleepItem mItem = new HealthSleepItem();
				mItem.setStart_h(mStartHW.getStringCurrentItem());
				mItem.setStart_m(mStartMW.getStringCurrentItem());
				mItem.setEnd_h(mEndHW.getStringCurrentItem());
				mItem.setEnd_m(mEndMW.getStringCurrentItem());
				// Start and end are compared as concatenated hour and minute strings, so a
				// zero-length sleep such as 07:30 to 07:30 is rejected with a tip before any
				// request is made.
				String start_sleep =  mItem.getStart_h()+mItem.getStart_m();
				String end_sleep = mItem.getEnd_h()+mItem.getEnd_m();
				if(start_sleep.equals(end_sleep)){
					Toast.makeText(HealthyAddSleepItem.this, R.string.tips_sleep_time_length, Toast.LENGTH_SHORT).show();
					return;
				}
				mItem.setRepeat_day(repeat_Day);
				mItem.setEnable("1");
				// In edit mode the stored id is copied so the server updates that item; in add
				// mode the id is sent as null.
				if(mSleepItem!=null) {
					mItem.setId(mSleepItem.getId());
					// The loading indicator starts only when the request call returns true.
					// Otherwise a network error toast is shown at once and no response message is
					// expected.
					if(mRouterManager.modifySleepItem(mHandler, mItem)) {
						mLoading.start(R.string.loading_txt_save); 
					}else {
						Toast.makeText(HealthyAddSleepItem.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}else {
					mItem.setId(null);
					if(mRouterManager.addSleepItem(mHandler, mItem)) {
						mLoading.start(R.string.loading_txt_save); 
					}else {
						Toast.makeText(HealthyAddSleepItem.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		mChangeSize = new ChangeSize(HealthyAddSleepItem.this);
		
		cycleDay = (TextView)findViewById(R.id.cycle_days);

		mMonday = (TextView)findViewById(R.id.monday);
		mTuesday = (TextView)findViewById(R.id.tuesday);
		mWednesDay= (TextView)findViewById(R.id.wednesday);
		mThursday = (TextView)findViewById(R.id.thursday);
		mFriday = (TextView)findViewById(R.id.friday);
		mSaturday = (TextView)findViewById(R.id.saturday);
		mSunday = (TextView)findViewById(R.id.sunday);
		mChangeSize.changeViewHeight(mMonday, 1, 7);
		mChangeSize.changeViewHeight(mTuesday, 1, 7);
		mChangeSize.changeViewHeight(mWednesDay, 1, 7);
		mChangeSize.changeViewHeight(mThursday, 1, 7);
		mChangeSize.changeViewHeight(mFriday, 1, 7);
		mChangeSize.changeViewHeight(mSaturday, 1, 7);
		mChangeSize.changeViewHeight(mSunday, 1, 7);
		mMonday.setOnClickListener(new onDayClick());
		mTuesday.setOnClickListener(new onDayClick());
		mWednesDay.setOnClickListener(new onDayClick());
		mThursday.setOnClickListener(new onDayClick());
		mFriday.setOnClickListener(new onDayClick());
		mSaturday.setOnClickListener(new onDayClick());
		mSunday.setOnClickListener(new onDayClick());
		// setTime must run before the restore block below, because that block uses the wheels and
		// the text views that setTime looks up.
		setTime();
		
		mSleepItem = (HealthSleepItem) getIntent().getSerializableExtra("sleepItem");
		if(mSleepItem!=null) {
			// The stored repeat string is split on commas. A leading "-1" means no days, and any
			// token other than 0 to 6 is ignored.
			String days[] = mSleepItem.getRepeat_day().split(",");
			if(!days[0].equals("-1")) {
				for(int i=0;i<days.length;i++) {
					if(days[i].equals("0")){
						mSundayCheck = true;
					}else if(days[i].equals("1")) {
						mMondayCheck = true;
					}else if(days[i].equals("2")) {
						mTuesdayCheck = true;
					}else if(days[i].equals("3")) {
						mWednesDayCheck = true;
					}else if(days[i].equals("4")) {
						mThursdayCheck = true;
					}else if(days[i].equals("5")) {
						mFridayCheck = true;
					}else if(days[i].equals("6")) {
						mSaturdayCheck = true;
					}
				}
			}
			
			// setDayText highlights the restored days, then setRepeatDay rebuilds repeat_Day from
			// the flags. An unchanged save therefore resends the same days in canonical order.
			setDayText();
			setRepeatDay();
			// Stored fields are parsed as decimal, so "07" selects position 7. A non-numeric value
			// would throw NumberFormatException here.
			mStartHW.setCurrentItem(Integer.valueOf(mSleepItem.getStart_h()));
			mStartHtxt.setText(mStartHW.getStringCurrentItem());
			mStartMW.setCurrentItem(Integer.valueOf(mSleepItem.getStart_m()));
			mStartMtxt.setText(mStartMW.getStringCurrentItem());
			
			mEndHW.setCurrentItem(Integer.valueOf(mSleepItem.getEnd_h()));
			mEndHtxt.setText(mEndHW.getStringCurrentItem());
			mEndMW.setCurrentItem(Integer.valueOf(mSleepItem.getEnd_m()));
			mEndMtxt.setText(mEndMW.getStringCurrentItem());
			// Runs only after all four wheels hold the stored values, so the next-day label
			// matches the restored times.
			setSecondDay();
		}
		
	}
	/**
	 * Looks up the time views and sets up the four wheels. The start time defaults to shortly
	 * after the current time and the end time defaults to 23:59.
	 */
	public void setTime() {
		mStartHimg = (ImageView) findViewById(R.id.strat_hour);
		mStartMimg = (ImageView) findViewById(R.id.strat_min);
		mEndHimg = (ImageView) findViewById(R.id.end_hour);
		mEndMimg = (ImageView) findViewById(R.id.end_min);
		mStartHtxt = (TextView) findViewById(R.id.start_hour_txt);
		mStartMtxt = (TextView) findViewById(R.id.start_min_txt);
		mEndHtxt = (TextView) findViewById(R.id.end_hour_txt);
		mEndMtxt = (TextView) findViewById(R.id.end_min_txt);
		secondDay = (TextView) findViewById(R.id.second_day);
		Calendar c = Calendar.getInstance();
		int currH = c.get(Calendar.HOUR_OF_DAY);
		int currM = c.get(Calendar.MINUTE);
		// start time defaults to two minutes from now
		if(currM>57){
			currM = 0;
			currH += 1;
			if(currH==24){
				currH = 0;
			}
		}else{
			currM += 2;
		}
		mStartHW = (WheelView) findViewById(R.id.start_hour_select);
		// The range starts at 0, so the code passes hour and minute values directly as wheel
		// positions, here and in the restore path in onCreate.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "00");
		mStartHW.setAdapter(hourAdapter);
		mStartHW.setCyclic(true);
		mStartHW.setCurrentItem(currH);
		// 添加文字
		mStartHW.setTopView(mStartHtxt);
		mStartHW.setBottomView(mStartHimg);
		mStartHtxt.setText(mStartHW.getStringCurrentItem() + "");

		mStartMW = (WheelView) findViewById(R.id.start_min_select);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(0, 59, "00");
		mStartMW.setAdapter(minAdapter);
		mStartMW.setCyclic(true);
		mStartMW.setCurrentItem(currM);
		// 添加文字
		mStartMW.setTopView(mStartMtxt);
		mStartMW.setBottomView(mStartMimg);
		mStartMtxt.setText(mStartMW.getStringCurrentItem() + "");
		
		mEndHW = (WheelView) findViewById(R.id.end_hour_select);
		NumericWheelAdapter hourAdapter1 = new NumericWheelAdapter(0, 23, "00");
		mEndHW.setAdapter(hourAdapter1);
		mEndHW.setCyclic(true);
		mEndHW.setCurrentItem(23);
		// 添加文字
		mEndHW.setTopView(mEndHtxt);
		mEndHW.setBottomView(mEndHimg);
		// Only the two end wheels are given mHandler, the channel through which SECOND_DAY
		// messages reach setSecondDay.
		mEndHW.setmHandler(mHandler);
		mEndHtxt.setText(mEndHW.getStringCurrentItem() + "");

		mEndMW = (WheelView) findViewById(R.id.end_min_select);
		NumericWheelAdapter minadapter = new NumericWheelAdapter(0, 59, "00");
		mEndMW.setAdapter(minadapter);
		mEndMW.setCyclic(true);
		mEndMW.setCurrentItem(59);
		// 添加文字
		mEndMW.setTopView(mEndMtxt);
		mEndMW.setBottomView(mEndMimg);
		mEndMW.setmHandler(mHandler);
		mEndMtxt.setText(mEndMW.getStringCurrentItem() + "");
	}
	/**
	 * Walks the days from Sunday to Saturday. The first checked day replaces the "none" label and
	 * resets repeat_Day to its single number, and each later checked day is appended with a comma.
	 * For example, Monday and Friday give the label "Monday, Friday" and repeat_Day "1,5". flag
	 * stays true only if all seven days are checked, which switches the label to "every day" while
	 * repeat_Day still lists 0 to 6. With no day checked the result is the "none" label and "-1".
	 */
	public void setRepeatDay() {
		String str = getString(R.string.none);
		repeat_Day = "-1"; 
		boolean flag = true;
		if(mSundayCheck) {
			str = getString(R.string.sunday);
			repeat_Day = "0";
		}else {
			flag = false;
		}
		if(mMondayCheck) {
			// Equality with the "none" text is how the first selected day is detected, which works
			// only while that text differs from every day name.
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.monday);
				repeat_Day = "1";
			}else {
				str = str + ", "+getString(R.string.monday);
				repeat_Day = repeat_Day + "," + "1";
			}
		}else {
			flag = false;
		}
		if(mTuesdayCheck) {
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.tuesday);
				repeat_Day = "2";
			}else {
				str = str + ", "+getString(R.string.tuesday);
				repeat_Day = repeat_Day + "," + "2";
			}
		}else {
			flag = false;
		}
		if(mWednesDayCheck) {
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.wednesday);
				repeat_Day = "3";
			}else {
				str = str + ", "+getString(R.string.wednesday);
				repeat_Day = repeat_Day + "," + "3";
			}
		}else {
			flag = false;
		}
		if(mThursdayCheck) {
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.thursday);
				repeat_Day = "4";
			}else {
				str = str + ", "+getString(R.string.thursday);
				repeat_Day = repeat_Day + "," + "4";
			}
		}else {
			flag = false;
		}
		if(mFridayCheck) {
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.friday);
				repeat_Day = "5";
			}else {
				str = str + ", "+getString(R.string.friday);
				repeat_Day = repeat_Day + "," + "5";
			}
		}else {
			flag = false;
		}
		if(mSaturdayCheck) {
			if(str.equals(getString(R.string.none))) {
				str = getString(R.string.saturday);
				repeat_Day = "6";
			}else {
				str = str + ", "+getString(R.string.saturday);
				repeat_Day = repeat_Day + "," + "6";
			}
		}else {
			flag = false;
		}
		if(flag) {
			str = getString(R.string.every_day);
		}
		cycleDay.setText(str);
		
	}
	/**
	 * One listener class serves all seven day labels and dispatches by view id. It flips the
	 * matching flag, swaps the on/off background and text colour, then calls setRepeatDay so the
	 * label and repeat_Day always follow the flags.
	 */
	private class onDayClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sunday:
				mSundayCheck = !mSundayCheck;
				if(mSundayCheck) {
					mSunday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mSunday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mSunday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mSunday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.monday:
				mMondayCheck = !mMondayCheck;
				if(mMondayCheck) {
					mMonday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mMonday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mMonday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mMonday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.tuesday:
				mTuesdayCheck = !mTuesdayCheck;
				if(mTuesdayCheck) {
					mTuesday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mTuesday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mTuesday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mTuesday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.wednesday:
				mWednesDayCheck = !mWednesDayCheck;
				if(mWednesDayCheck) {
					mWednesDay.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mWednesDay.setTextColor(getResources().getColor(R.color.white));
				}else {
					mWednesDay.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mWednesDay.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.thursday:
				mThursdayCheck = !mThursdayCheck;
				if(mThursdayCheck) {
					mThursday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mThursday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mThursday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mThursday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.friday:
				mFridayCheck = !mFridayCheck;
				if(mFridayCheck) {
					mFriday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mFriday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mFriday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mFriday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));
				}
				break;
			case R.id.saturday:
				mSaturdayCheck = !mSaturdayCheck;
				if(mSaturdayCheck) {
					mSaturday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
					mSaturday.setTextColor(getResources().getColor(R.color.white));
				}else {
					mSaturday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_off);
					mSaturday.setTextColor(getResources().getColor(R.color.healthy_add_sleep_txtcolor));	
				}
				break;
			default:
				break;
			}
			setRepeatDay();
		}
		
	}

	/**
	 * Applies only the selected style. Unchecked days keep their current look, which fits its
	 * single use right after onCreate restores the flags.
	 */
	public void setDayText() {
		if(mMondayCheck) {
			mMonday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mMonday.setTextColor(getResources().getColor(R.color.white));
		}
		if(mTuesdayCheck) {
			mTuesday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mTuesday.setTextColor(getResources().getColor(R.color.white));
		}
		if(mWednesDayCheck) {
			mWednesDay.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mWednesDay.setTextColor(getResources().getColor(R.color.white));
		}
		if(mThursdayCheck) {
			mThursday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mThursday.setTextColor(getResources().getColor(R.color.white));
		}
		if(mFridayCheck) {
			mFriday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mFriday.setTextColor(getResources().getColor(R.color.white));
		}
		if(mSaturdayCheck) {
			mSaturday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mSaturday.setTextColor(getResources().getColor(R.color.white));
		}
		if(mSundayCheck) {
			mSunday.setBackgroundResource(R.drawable.healthy_add_sleep_day_bg_on);
			mSunday.setTextColor(getResources().getColor(R.color.white));
		}
		}
	
	// shows the "next day" label when the end time is before the start time
	private void setSecondDay() {
		// Hours are compared first, then minutes. Equal start and end count as the same day.
		// Examples: 23:00 to 07:30 shows the label (23 > 7); 22:30 to 22:10 shows it (same hour,
		// 30 > 10); 22:10 to 22:40 hides it.
		if(mStartHW.getCurrentItem()<mEndHW.getCurrentItem()) {
			secondDay.setVisibility(View.GONE);
		}else {
			if(mStartHW.getCurrentItem()==mEndHW.getCurrentItem()) {
				if(mStartMW.getCurrentItem()<=mEndMW.getCurrentItem()) {
					secondDay.setVisibility(View.GONE);
				}else {
					secondDay.setVisibility(View.VISIBLE);
				}
			}else {
				secondDay.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Ends the loading indicator first in every case. A null payload means the request failed and
	 * shows a network error toast. Status 200 returns result 1 and closes the screen. Any other
	 * status shows the response's error code.
	 */
	private void handleModifySleepItemResponse(Message msg) {

		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(HealthyAddSleepItem.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse response = (NoBodyResponse) msg.obj;
			int code = response.getStatusCode();
			if (code == 200) {
				Intent intent = new Intent();
				intent.putExtra("save_success", true);
				// The opening screen can check result code 1 and the boolean extra "save_success"
				// to know that a save completed.
				this.setResult(1,intent);
				DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
			} else {
				Constants.showErrowCode(HealthyAddSleepItem.this, response.getError_code());
			}
		}

	}
	
	/**
	 * Same flow as the modify handler, used for responses to a new item (message 76).
	 */
	private void handleAddSleepItemResponse(Message msg) {

		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(HealthyAddSleepItem.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse response = (NoBodyResponse) msg.obj;
			int code = response.getStatusCode();
			if (code == 200) {
				Intent intent = new Intent();
				intent.putExtra("save_success", true);
				this.setResult(1,intent);
				DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
			} else {
				Constants.showErrowCode(HealthyAddSleepItem.this, response.getError_code());
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// The handler is cleared first so that any message still queued is ignored by the null
		// check in handleMessage. The content view is then replaced with an empty layout.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through DataCache, and the key event is still passed on
		// to the default Activity handling.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(HealthyAddSleepItem.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
