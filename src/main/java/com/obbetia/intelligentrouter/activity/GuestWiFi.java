/*
 * Shows and edits the guest Wi-Fi settings of the router: on/off switch, open or password mode,
 * password and opening time in hours. onCreate wires the controls and then asks RouterManager for
 * the current settings; replies arrive on mHandler and fill the form. Saving checks the input,
 * sends it through RouterManager and shows a loading view. On a successful save the handler waits
 * two seconds and then either closes the screen or, for a local connection whose network restarts,
 * reconnects the phone to the router's Wi-Fi first and closes afterwards.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.GetGuestWiFiResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

@SuppressLint("HandlerLeak")
public class GuestWiFi extends Activity {

	/**
	 * Both constants are used twice: as delays in milliseconds and as message codes in mHandler,
	 * so 1000 means close the screen and 2000 means reconnect.
	 */
	private final static int WIFI_SET_DELAY = 1000; 
	private final static int WIFI_SET_SUCCESS_DELAYED = WIFI_SET_DELAY * 2;

	private ImageButton returnBtn;
	private Button saveBtn;
	private TextView title;
	
	private MySwitch mySwitch;
	private TextView wifiName;
	private EditText wifiPwd;
	private EditText openTime;
	private CheckBox openPwdBox;
	
	private ViewGroup pwdLayout;
	private ViewGroup noPwdLayout;
	private ViewGroup pwdEditLayout;
	private ImageView pwdImgTag;
	private ImageView noPwdImgTag;
	/**
	 * "0" means a password is required and "1" means the open mode; setEncryptionStatus is the
	 * only place that changes it.
	 */
	private String isEncryption = "0";
	/**
	 * Read from DataCache when saving and later used to choose between the 5G and 2.4G credentials
	 * for reconnecting.
	 */
	private String wifiType = null;
	private EditTextLimit editTextLimit;
	
	private RouterManager mRouterManager;
	private Loading mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.guestwifi);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		editTextLimit = new EditTextLimit(this);

		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.guest_wifi);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(GuestWiFi.this, editTextLimit);
			}
		});
		
		mySwitch = (MySwitch) findViewById(R.id.open_wifi);
		mySwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		wifiName = (TextView)findViewById(R.id.wifi_name);
		wifiPwd = (EditText)findViewById(R.id.wifi_pwd);
		wifiPwd.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read before the empty check because EditTextLimit needs the
				// cursor range of the text just typed.
				selectionStart = wifiPwd.getSelectionStart();
				selectionEnd = wifiPwd.getSelectionEnd();
				if (s == null || s.length() == 0) return;
				editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
				// Only with the cursor after at least one character, hands EditTextLimit the
				// character before the cursor, the text length and a limit of 32.
				if (selectionStart > 0) {
					char tempChar = s.charAt(selectionStart - 1);
					editTextLimit.ChineseAndLength(s, tempChar, s.length(), 32, selectionStart, selectionEnd);
				}
			}
		});
		
		openTime = (EditText)findViewById(R.id.open_time);
		// Default of 8 hours shown until the router reply replaces it with its own on_duration.
		openTime.setText("8");
		
		openPwdBox = (CheckBox)findViewById(R.id.open_pwd);
		openPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as visible text, unchecked masks it.
				if(isChecked){
					wifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					wifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);  
				}
				
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				Editable editable = wifiPwd.getText();  
				int len = editable.length();  
				wifiPwd.setSelection(len);  
				
			}
			
		});
		
		pwdLayout = (ViewGroup)findViewById(R.id.pwd_layout);
		pwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the password row selects password mode; tapping the open row below
				// selects the open mode.
				setEncryptionStatus(false);
			}
		});
		noPwdLayout = (ViewGroup)findViewById(R.id.no_pwd_layout);
		noPwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setEncryptionStatus(true);
			}
		});
		
		pwdEditLayout = (ViewGroup) findViewById(R.id.wifi_pwd_layout);
		pwdImgTag = (ImageView) findViewById(R.id.pwd_img);
		noPwdImgTag = (ImageView) findViewById(R.id.no_pwd_img);
		saveBtn = (Button)findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The switch state is sent as the string "1" or "0".
				String enable_wifi = null;
				if(mySwitch.isMyChecked()){
					enable_wifi = "1";
				} else{
					enable_wifi = "0";
				}
				String pwd = wifiPwd.getText().toString();
				String time = openTime.getText().toString();
				// A password of at least 8 characters is only required in password mode; in open
				// mode the password field is sent as it is.
				if(isEncryption.equals("0") && pwd.length() < 8){
					Toast.makeText(GuestWiFi.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT).show();
					return;
				}
				// Leading zeros are removed first, so "008" becomes "8" and "000" becomes the
				// empty string, which is rejected next.
				while(time.startsWith("0")) {
					time = time.substring(1, time.length());
				}
				if(time.equals("")) {
					Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit, Toast.LENGTH_SHORT).show();
					return;
				}
				// More than three digits is rejected before parsing, for example "1000"; the 1 to
				// 72 checks below catch values like "100".
				if(time.length() > 3) {
					Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit_max, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!time.equals("") && Integer.valueOf(time) < 1) {
					Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!time.equals("") && Integer.valueOf(time) > 72) {
					Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit_max, Toast.LENGTH_SHORT).show();
					return;
				}
				// The band is captured at save time so the delayed reconnect uses the band that
				// was active when saving.
				wifiType = DataCache.getInstance().getWifiType();
				// setGuestWiFi returns false when the request could not be sent, and then no
				// loading view is shown.
				if(mRouterManager.setGuestWiFi(mHandler, enable_wifi, isEncryption, pwd, time)){
					mLoading.start();
				} else {
					Toast.makeText(GuestWiFi.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The form is filled from the router after all listeners are wired.
		getGuestWiFiInfo();
	}
	
	private void getGuestWiFiInfo() {
		if(mRouterManager.getGuestWiFiInfo(mHandler)){
			mLoading.start();
		}else{
			Toast.makeText(GuestWiFi.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Called for message code 350 and expects msg.obj to be a Boolean; either result ends with the
	 * screen being closed.
	 */
	public void wifiConnectSuccess(Message msg) {
		mLoading.startSet(R.string.loading_txt_save_success);
		boolean isSuccess = (Boolean)msg.obj;
		if (isSuccess) {
			Toast.makeText(GuestWiFi.this, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(GuestWiFi.this, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
		}
		DataCache.getInstance().finishActivity(GuestWiFi.this, editTextLimit);
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 302 carries the settings reply and 304 carries the save reply.
			case 302:
				handleGetGuestWifiInfoRes(msg);
				break;
			case 304:
				handleSetGuestWifiInfoRes(msg);
				break;
			case 350:
				wifiConnectSuccess(msg);
				break;
			// Posted two seconds after a successful save that restarts the network on a local
			// connection.
			case WIFI_SET_SUCCESS_DELAYED:
				// onDestroy sets mHandler to null, so a delayed message that arrives after the
				// screen is gone does not start a reconnect.
				if (mHandler != null) {
					mLoading.setLoadTxt(R.string.loading_txt_restarting);
					WifiConnect wifiConnect = new WifiConnect(GuestWiFi.this, mHandler);
					// Reconnects with the 5G name and password when the stored type is "_5G" and
					// with the 2.4G ones otherwise, using WPA in both cases.
					if (wifiType.equals("_5G")) {
						wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi().getName5g(),
								DataCache.getInstance().getCurrentWiFi().getPassword5g(), WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					} else {
						wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi().getName24g(),
								DataCache.getInstance().getCurrentWiFi().getPassword24g(), WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					}
				} else {
					return;
				}
				break;
			// Posted two seconds after a save that needs no reconnect; it only closes the screen.
			case WIFI_SET_DELAY:
				DataCache.getInstance().finishActivity(GuestWiFi.this, editTextLimit);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private void handleGetGuestWifiInfoRes(Message msg){
		mLoading.end();
		// A null object means no reply, so only a network error is shown and the form keeps its
		// defaults.
		if(msg.obj == null){
			Toast.makeText(GuestWiFi.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			GetGuestWiFiResponse obj = (GetGuestWiFiResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				// An empty name or on_duration from the router does not overwrite what the form
				// already shows, but any non-null password does, even an empty one.
				if(obj.getName() != null && !"".equals(obj.getName())) {
					wifiName.setText(obj.getName());
				}
				if(obj.getPassword() != null) {
					wifiPwd.setText(obj.getPassword());
				}
				
				if(obj.getOn_duration() != null && !"".equals(obj.getOn_duration())) {
					openTime.setText(obj.getOn_duration());
					openTime.setSelection(openTime.getText().length());
				}

				// crypt_type "1" selects the open mode, and any other value, including null,
				// selects password mode.
				if("1".equals(obj.getCrypt_type())){
					setEncryptionStatus(true);
				}else{
					setEncryptionStatus(false);
				}
				
				if("1".equals(obj.getEnable_wifi())){
					mySwitch.setChecked(true);
				}else{
					mySwitch.setChecked(false);
				}
			} else {
				// Error code 31209 is shown as error code 3.
				if("31209".equals(obj.getError_code())){
					obj.setError_code("3");
				}
				Constants.showErrowCode(GuestWiFi.this, obj.getError_code());
			}
		}
	}
	
	/**
	 * Unlike the settings reply, the loading view stays open on success so it can show the save
	 * and restart texts until the delayed message arrives.
	 */
	private void handleSetGuestWifiInfoRes(Message msg) {
		if(msg.obj == null){
			mLoading.end();
			Toast.makeText(GuestWiFi.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			InternetSetResponse obj = (InternetSetResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				mLoading.setLoadTxt(R.string.loading_txt_save_success);
				// A reconnect is scheduled only when the connection is not remote and the reply
				// does not say "0" for is_restart_network; a missing value also leads to a
				// reconnect.
				if (!DataCache.getInstance().isRemote() && !"0".equals(obj.getIs_restart_network())) {
					mHandler.sendEmptyMessageDelayed(WIFI_SET_SUCCESS_DELAYED, WIFI_SET_DELAY * 2);
				} else {
					mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_DELAY * 2);
				}
			} else {
				mLoading.end();
				if("31209".equals(obj.getError_code())){
					obj.setError_code("3");
				}
				Constants.showErrowCode(GuestWiFi.this, obj.getError_code());
			}
		}
	}
	
	/**
	 * True selects the open mode: marks the open row, stores "1" and hides the password field;
	 * false does the reverse and stores "0".
	 */
	private void setEncryptionStatus(boolean isNoPwd){
		if(isNoPwd){
			pwdImgTag.setImageResource(R.drawable.healthy_wifi_model_nocheck);
			noPwdImgTag.setImageResource(R.drawable.healthy_wifi_model_check);
			isEncryption = "1";
			pwdEditLayout.setVisibility(View.GONE);
		}else{
			pwdImgTag.setImageResource(R.drawable.healthy_wifi_model_check);
			noPwdImgTag.setImageResource(R.drawable.healthy_wifi_model_nocheck);
			isEncryption = "0";
			pwdEditLayout.setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler is what the null check in the 2000 message case relies on.
		mHandler = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen through DataCache together with editTextLimit, the same way
			// as the return button.
			DataCache.getInstance().finishActivity(GuestWiFi.this, editTextLimit);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
