/*
 * Lets the user change the router's Wi‑Fi name and password. On creation it asks RouterManager for
 * the current settings, and the name field is filled when that reply reaches mHandler. Text
 * watchers keep the field lengths, the save button state and the derived 5G name in step as the
 * user types. Saving compares the input with the cached CurrentWiFi and sends the result through
 * setWifi. The reply then either reconnects the phone through WifiConnect or starts a timed close.
 * Router replies and timers arrive as Messages on mHandler, and onDestroy nulls it so the guarded
 * cases ignore late replies.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.common.WifiConnect.WifiCipherType;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.CurrentWiFi;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * WiFi名称和密码设置（5G名称由2.4G名称加"_5G"生成）
 * 
 */
@SuppressLint("HandlerLeak")
public class WiFiSet extends Activity {

	private RouterManager mRouterManager;
	private TextView title;
	private ImageButton returnBtn;
	private Button saveBtn;
	private EditText wifiEdit;
	/**
	 * Mirror of the name field's length, updated in onTextChanged; setSaveBackground and the focus
	 * listener read it instead of the EditText.
	 */
	private int wifiEditLength;
	private TextView FgWifiName;
	private EditText pwdEdit;
	private int pwdEditLength;
	private ImageButton wifiDeleteBtn;
	private ImageButton pwdDeleteBtn;
	private CheckBox cBox;
	private EditTextLimit editTextLimit;
	private ViewGroup wifi_5g_Layout;
	/**
	 * Milliseconds that handleSetWiFiResponse waits before posting WIFI_SET_TIPS or
	 * WIFI_SET_DELAY.
	 */
	private static final int WIFI_SET_SUCCESS_DELAYED = 2000;
	/**
	 * Used as a message code (msg.what) for closing the screen, not as a duration.
	 */
	private static final int WIFI_SET_DELAY = 1000;
	private static final int WIFI_SET_TIPS = 1001;
	/**
	 * Set only by setSaveBackground; saveOnClick reads it to decide between a hint toast and the
	 * save path.
	 */
	private boolean canSave;
	/**
	 * Tells handleSetWiFiResponse whether to reconnect the phone to the new network after a
	 * successful save; false when DataCache reports a remote session.
	 */
	private boolean needConnect;
	/**
	 * Name and password the phone reconnects with, chosen in saveOnClick for the band in use and
	 * read later in handleSetWiFiResponse.
	 */
	private String WifiName, WifiPwd;
	private Loading mLoading;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取WiFi信息的响应
			case 35:
				// mHandler is null only after onDestroy, so this check drops replies that arrive
				// once the screen is gone.
				if (mHandler != null) {
					handleGetWifiInfoRes(msg);
				}
				break;
			// 设置WiFi的响应
			case 41:
				if (mHandler != null) {
					handleSetWiFiResponse(msg);
				}
				break;
			// 重新连接WiFi的结果
			case 350:
				wifiConnectSuccess(msg);
				break;
			case WIFI_SET_DELAY:
				finishActivity();
				break;
			case WIFI_SET_TIPS:
				if (mHandler != null) {
					mLoading.setLoadTxt(R.string.loading_txt_restarting);
					Toast.makeText(WiFiSet.this, R.string.start_restart_save_net, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.wifi_set);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		// 启动加载界面
		boolean isSuccess = mRouterManager.getWifiInfo(mHandler);
		if (isSuccess) {
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.wifi_set);

		// 保存按钮
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new saveOnClick());

		// 建立EditTextLimit对象
		editTextLimit = new EditTextLimit(this);

		wifi_5g_Layout = (ViewGroup) findViewById(R.id.wifi_5g_layout);

		// 根据是否支持5G设置5G布局是否可见
		RouterMainStatus routerStatus = DataCache.getInstance().getmRouterStatus();
		// Without a cached router status the 5G row stays hidden, the same as a router without 5G.
		if (routerStatus != null && routerStatus.isHas_5g()) {
			wifi_5g_Layout.setVisibility(View.VISIBLE);
		} else {
			wifi_5g_Layout.setVisibility(View.GONE);
		}
		// WiFi名输入
		wifiEdit = ((EditText) findViewById(R.id.wifi_name));
		FgWifiName = ((TextView) findViewById(R.id.fg_wifi_name));

		wifiEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wifiEditLength = s.length();
				// Runs on every keystroke, so the save button state always matches the current
				// lengths of both fields.
				setSaveBackground();
				if (wifiEditLength == 0) {
					wifiDeleteBtn.setVisibility(android.view.View.GONE);
				} else if (wifiEdit.hasFocus()) {
					wifiDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				selectionStart = wifiEdit.getSelectionStart();
				selectionEnd = wifiEdit.getSelectionEnd();
				if (s != null && s.length() != 0) {
					// The message is cleared because the name limit uses its own checks, whereas
					// the password watcher sets a password hint.
					editTextLimit.setMsg("");
					// 限制WiFi名输入，最大长度28
					if (selectionStart > 0)
						editTextLimit.wifiNameLimit(s, s.charAt(selectionStart - 1), s.length(), 28, selectionStart,
								selectionEnd);
				}

				// The 5G name is always the 2.4G name plus "_5G"; for example "Home" becomes
				// "Home_5G". This label is what saveOnClick sends as the 5G name.
				if ("".equals(s.toString())) {
					FgWifiName.setText("");
				} else {
					FgWifiName.setText(s.toString() + "_5G");
				}

			}
		});
		wifiEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (wifiEditLength != 0) {
					wifiDeleteBtn.setVisibility(View.VISIBLE);
				}
				// Only the field that has focus shows a delete button, so the other field's button
				// is hidden here.
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});

		wifiDeleteBtn = (ImageButton) findViewById(R.id.wifi_name_delete);
		wifiDeleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				wifiEdit.setText("");
			}
		});

		pwdEdit = ((EditText) findViewById(R.id.password));

		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setSaveBackground();
				if (pwdEditLength == 0) {
					pwdDeleteBtn.setVisibility(android.view.View.GONE);
				} else if (pwdEdit.hasFocus()) {
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				// Passes the character just before the cursor, the text length, a maximum of 32,
				// and the selection to the helper.
				if (s != null && s.length() > 0) {
					editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
					if (selectionStart > 0)
						editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,
								selectionEnd);
				}
			}
		});

		pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdEditLength != 0) {
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				wifiDeleteBtn.setVisibility(View.GONE);
			}
		});
		pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwdEdit.setText("");
			}
		});

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});

		cBox = (CheckBox) findViewById(R.id.open_pwd);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type moves the cursor, so it is put back at the end of the
				// password.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});

	}

	public void finishActivity() {
		DataCache.getInstance().finishActivity(this, editTextLimit);
	}

	private void setSaveBackground() {
		// Saving is disabled only when the name is empty and the password is under 8 characters. A
		// name of 5 characters with a 3-character password still enables it; saveOnClick catches
		// the short password later.
		if (wifiEditLength == 0 && pwdEditLength < 8) {
			canSave = false;
			saveBtn.setBackgroundResource(R.drawable.btn_off);
		} else {
			canSave = true;
			saveBtn.setBackgroundResource(R.drawable.login_btn_press);
		}
	}

	private class saveOnClick implements OnClickListener {
		public void onClick(View v) {
			if (!canSave) {
				// An empty password gets no toast here; a password of 1 to 7 characters gets the
				// length hint.
				if (pwdEditLength > 0 && pwdEditLength < 8) {
					Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			} else {
				String wifiName = wifiEdit.getText().toString();

				String FwifiName = FgWifiName.getText().toString();
				String password = pwdEdit.getText().toString();
				CurrentWiFi currentWiFi = DataCache.getInstance().getCurrentWiFi();
				// A value equal to the cached current one is blanked so that it counts as
				// unchanged in the checks below. When the name matches, the derived 5G name is
				// blanked along with it.
				if (wifiName.equals(currentWiFi.getName24g())) {
					wifiName = "";
					FwifiName = "";
				}
				if (password.equals(currentWiFi.getPassword24g())) {
					password = "";
				}
				// If neither the name nor the password differs from the current settings, nothing
				// is sent.
				if (wifiName.equals("") && password.equals("")) {
					Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				editTextLimit.setMsg(getString(R.string.tips_wifi_name));
				// The name rules apply only when the name changed. A blank name passes straight
				// through to the password check.
				if (wifiName.equals("") || (editTextLimit.startWithLetterAndNumber(wifiName) && !editTextLimit.endWidthSpace(wifiName))) {
					if (!password.equals("") && pwdEditLength < 8) {
						Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}

					// 根据当前连接的WiFi类型确定重连使用的名称和密码
					if (DataCache.getInstance().getWifiType().equals("_5G")) {
						WifiName = FwifiName;
						WifiPwd = password;
						if(WifiName.equals("")){
							WifiName = DataCache.getInstance().getCurrentWiFi().getName5g();
						}
						if(WifiPwd.equals("")){
							WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword5g();
						}
					} else {
						WifiName = wifiName;
						WifiPwd = password;
						if(WifiName.equals("")){
							WifiName = DataCache.getInstance().getCurrentWiFi().getName24g();
						}
						if(WifiPwd.equals("")){
							WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword24g();
						}
					}
					// 隐藏软键盘
					DataCache.getInstance().hideInputMethodManager(WiFiSet.this);
					needConnect = true;

					// Both bands receive the same password. needConnect is set again right after
					// this call, based on whether the session is remote.
					boolean isSuccess = mRouterManager.setWifi(mHandler, wifiName, password, null, FwifiName, password, null);
					if (DataCache.getInstance().isRemote()) {
						needConnect = false;
					} else {
						needConnect = true;
					}
					if (isSuccess) {
						// The loading view blocks the back key through onKeyDown until a reply
						// ends it.
						mLoading.start(R.string.loading_txt_save);
					} else {
						Toast.makeText(WiFiSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}

				}

			}

		}

	}

	private void handleSetWiFiResponse(Message msg) {
		// A null obj is treated as a network failure; otherwise it is cast to NoBodyResponse.
		if (msg.obj == null) {
			mLoading.end();
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse objResponse = (NoBodyResponse) msg.obj;

		if (objResponse.getStatusCode() == 200) {
			if (needConnect) {
				mLoading.setLoadTxt(R.string.loading_txt_save_success);
				// After 2000 ms, WIFI_SET_TIPS switches the loading text to the restart message
				// while WifiConnect tries to join the new network. Its result comes back as
				// message 350.
				mHandler.sendEmptyMessageDelayed(WIFI_SET_TIPS, WIFI_SET_SUCCESS_DELAYED);
				WifiConnect wifiConnect = new WifiConnect(this, mHandler);
				wifiConnect.Connect(WifiName, WifiPwd, WifiCipherType.WIFICIPHER_WPA);
			} else {
				mLoading.startSet(R.string.loading_txt_save_success);
				// Without reconnection, the screen shows success and closes 2000 ms later through
				// WIFI_SET_DELAY.
				mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
			}
		} else {
			mLoading.end();
			Constants.showErrowCode(this, objResponse.getError_code());
		}
	}

	private void handleGetWifiInfoRes(Message msg) {
		// Only acts while the loading view from onCreate is still showing, so a reply that arrives
		// after loading has ended is ignored.
		if(mLoading.isShow()){
			mLoading.end();
			if (msg.obj == null) {
				Toast.makeText(WiFiSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			} else {
				GetWifiInfoResponse objResponse = (GetWifiInfoResponse) msg.obj;
				if (objResponse.getStatusCode() == 200) {
					RouterMainStatus routerStatus = DataCache.getInstance().getmRouterStatus();
					if (routerStatus != null) {
						if(objResponse.getPassword24g() == null || objResponse.getPassword24g().equals("")){
							routerStatus.setIs_24g_wifi_pwd_ok(false);
						}else{
							routerStatus.setIs_24g_wifi_pwd_ok(true);
						}
					}
					// setText fires the name watcher first, which updates wifiEditLength and the
					// 5G label. The following setSelection therefore places the cursor at the end
					// of the new name.
					wifiEdit.setText(objResponse.getName24g());
					wifiEdit.setSelection(wifiEditLength);
					if (routerStatus != null) {
						if(objResponse.getPassword5g() == null || objResponse.getPassword5g().equals("")){
							routerStatus.setIs_5g_wifi_pwd_ok(false);
						}else{
							routerStatus.setIs_5g_wifi_pwd_ok(true);
						}
					}
					// The cached CurrentWiFi is what saveOnClick later compares against to detect
					// unchanged values.
					DataCache.getInstance().setCurrentWiFi(objResponse);
				} else {
					Constants.showErrowCode(WiFiSet.this, objResponse.getError_code());
				}
			}
		}
	}

	public void wifiConnectSuccess(Message msg) {
		// The success text is shown whether or not the reconnect worked, and the screen closes
		// either way.
		mLoading.startSet(R.string.loading_txt_save_success);
		boolean isSuccess = (Boolean) msg.obj;
		if (isSuccess) {
			Toast.makeText(this, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
		}
		finishActivity();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading is shown, the back key skips super.onKeyDown, so the default back
			// handling does not close the screen in the middle of a request.
			if (mLoading.isShow()) {
				return false;
			} else {
				finishActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing mHandler makes the guarded handler cases no-ops for replies that arrive after
		// destruction.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
