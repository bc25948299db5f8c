/*
 * Hosts two fragments in a ViewPager with a pair of radio buttons kept in step with the pages, and
 * drives a shared Loading overlay for both. Health-mode data is requested through RouterManager
 * with mHandler as the callback. The reply reaches handleGetHealthModeResponse, which hands it to
 * both fragments. The fragments call back through the interface methods to start, relabel or end
 * the overlay, or to request the data again. initContent must run before any reply arrives,
 * because replies and onDestroy cast the fragments by index 0 and 1.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HealthyServer extends FragmentActivity implements
		HealthyBaseInterface {

	private ImageButton returnBtn;
	private TextView title;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private BasePagerAdapter pagerAdapter;
	private RadioButton sleepBox, wifiBox;

	private Loading mLoading;
	private RouterManager mRouterManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved fragment state is restored, so
		// the fragments built in initContent are the ones shown.
		super.onCreate(null);
		super.setContentView(R.layout.healthy_manager);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.healthy_server);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(HealthyServer.this);
			}
		});

		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		initContent();
		// When getHealthMode returns false, a network error toast is shown and the overlay is
		// never started.
		if (mRouterManager.getHealthMode(mHandler)) {
			mLoading.start(R.string.loading);
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void initContent() {
		HealthySleepModelFragment sleepFragment = new HealthySleepModelFragment(
				this);
		HealthyWiFiModelFragment wifiFragment = new HealthyWiFiModelFragment(
				this);
		fragments.add(sleepFragment);
		fragments.add(wifiFragment);
		sleepBox = (RadioButton) findViewById(R.id.sleep_radio);
		wifiBox = (RadioButton) findViewById(R.id.wifi_radio);
		sleepBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		wifiBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					sleepBox.setChecked(true);
				} else {
					wifiBox.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the newly checked button acts; the unchecked one fires with false and is
			// ignored. Each switch issues a fresh request through onlyStart, including a switch
			// caused by swiping, because onPageSelected checks a radio button.
			if (isChecked) {
				onlyStart();
				switch (buttonView.getId()) {
				case R.id.sleep_radio:
					// Clears the other button explicitly, keeping exactly one of the pair checked.
					wifiBox.setChecked(false);
					viewPager.setCurrentItem(0);
					wifiBox.setTextColor(getResources().getColor(
							R.color.internet_txt_no_selected));
					sleepBox.setTextColor(getResources().getColor(
							R.color.main_blue_color));
					break;
				case R.id.wifi_radio:
					sleepBox.setChecked(false);
					viewPager.setCurrentItem(1);
					sleepBox.setTextColor(getResources().getColor(
							R.color.internet_txt_no_selected));
					wifiBox.setTextColor(getResources().getColor(
							R.color.main_blue_color));
					break;
				default:
					break;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After onDestroy sets mHandler to null, messages still queued are dropped here.
			if (mHandler != null) {
				switch (msg.what) {
				// The only code handled; any other message is ignored.
				case 72:
					handleGetHealthModeResponse(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private void handleGetHealthModeResponse(Message msg) {
		// A reply that arrives while the overlay is hidden is discarded, and the fragments are not
		// updated.
		if (mLoading.isShow()) {
			mLoading.end();
			// A null payload counts as a network failure. A status other than 200 shows the error
			// code instead of loading the fragments.
			if (msg.obj == null) {
				Toast.makeText(this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				GetHealthModeResponse obj = (GetHealthModeResponse) msg.obj;
				if (obj.getStatusCode() == 200) {
					((HealthySleepModelFragment) fragments.get(0))
							.LoadMsg(obj);
					((HealthyWiFiModelFragment) fragments.get(1))
							.LoadMsg(obj);
				} else {
					Constants.showErrowCode(this, obj.getError_code());
				}
			}
		}
	}

	@Override
	public void startLoad(int textId) {
		mLoading.start(textId);
	}
	
	@Override
	public void endLoad() {
		mLoading.end();
	}

	@Override
	public void startDefaultLoad() {
		mLoading.startSetDefault();
	}

	public void startSet(int textId) {
		mLoading.startSet(textId);
	}

	public void LoadMsg(int textId) {
		// Requests the data again and marks the overlay successful with the given text.
		if (mRouterManager.getHealthMode(mHandler)) {
			mLoading.setSuccess(textId);
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void LoadMsg() {
		// Ends the overlay here only when the request could not be issued. Otherwise
		// handleGetHealthModeResponse ends it when the reply arrives.
		if (!mRouterManager.getHealthMode(mHandler) && mLoading.isShow()) {
			mLoading.end();
		}
	}

	public void onlyStart() {
		if (mRouterManager.getHealthMode(mHandler)) {
			mLoading.onlyStart();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setLoadTxt(int textId) {
		mLoading.setLoadTxt(textId);
	}

	@Override
	protected void onDestroy() {
		// Nulled first so late replies are ignored; the fragments are told to clean up before the
		// list holding them is cleared.
		mHandler = null;
		((HealthySleepModelFragment) fragments.get(0)).onDestory();
		((HealthyWiFiModelFragment) fragments.get(1)).onDestory();
		viewPager = null;
		pagerAdapter = null;
		mRouterManager = null;
		fragments = null;
		super.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity through DataCache, as the return button does, and the
			// event is still passed on to super.
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
