/*
 * Runs the screen that binds a phone-number or email account to a router. The lengths of the two
 * input fields set canPress, and canPress decides whether the bind button does anything. A bind
 * request goes to UserManager.bind with mHandler, and results come back to mHandler as messages.
 * If no device is cached yet, the screen first starts discovery, then retries through message 2000
 * after six seconds. On a 200 response it shows success and, one second later through message
 * 5000, closes itself, setting a result when it was opened with the SkyAccount flag.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.service.DiscoveryService;
import com.obbetia.intelligentrouter.user.UserManager;

@SuppressLint("HandlerLeak")
public class Bind extends Activity {

	private UserManager mUserManager;
	private EditText accountEdit;// 手机号输入框
	private EditText pwdEdit;
	private Button bindBtn;
	private TextView title;
	private ImageButton pwdDeleteBtn;// 密码输入框叉号
	private ImageButton accountDeleteBtn;

	private ImageButton returnBtn;

	private Loading mLoadingView;

	private RelativeLayout pwdLayout;
	/**
	 * Length of the account text, updated by its watcher; together with pwdLength it feeds
	 * setLoginBtnStatus.
	 */
	private int accountLength; // 输入框字符长度
	private int pwdLength;
	/**
	 * Gate checked by the bind click handler; a tap while false is silently ignored.
	 */
	private boolean canPress = false; // 登录按钮是否可用
	private CheckBox openPwd;
	private EditTextLimit editTextLimit;
	/**
	 * Account passed in by the caller under the "register" extra; when present it overrides any
	 * cached account as the prefill.
	 */
	private String fromRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bind);

		DataCache.getInstance().addActivity(this);
		mUserManager = new UserManager();

		mLoadingView = new Loading(Bind.this, R.id.firstlogin_layout_loading);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.bind_router);

		editTextLimit = new EditTextLimit(this);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		fromRegister = getIntent().getStringExtra("register");

		pwdLayout = (RelativeLayout) findViewById(R.id.pwd_layout);
		accountEdit = (EditText) findViewById(R.id.account);
		fromSkyAccount = getIntent().getBooleanExtra("SkyAccount", false);

		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cache the length before setLoginBtnStatus, which reads the cached value rather
				// than the field.
				accountLength = s.length();
				setLoginBtnStatus();
				if (accountLength == 0)
					accountDeleteBtn.setVisibility(View.GONE);
				else {
					// Show the clear button only while this field is focused, so the two fields
					// never both show one.
					if (accountEdit.hasFocus())
						accountDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountEdit.setText("");
			}
		});
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (accountLength != 0)
					accountDeleteBtn.setVisibility(View.VISIBLE);
				// Focusing the account field hides the password clear button; the password focus
				// listener does the mirror image.
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});

		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwdLength = s.length();
				setLoginBtnStatus();
				if (pwdLength == 0)
					pwdDeleteBtn.setVisibility(View.GONE);
				else {
					if (pwdEdit.hasFocus())
						pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cursor positions are read after the edit so the limiter knows where the last
				// typed character sits.
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				if (s == null || s.length() == 0)
					return;

				// 密码最多32个字符
				editTextLimit.setMsg(getResources().getString(
						R.string.tips_admin_password));
				// A cursor at 0 would make selectionStart - 1 negative, so the length and
				// character check only runs when a character precedes the cursor.
				if (selectionStart > 0) {
					editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1),
							s.length(), 32, selectionStart, selectionEnd);
				}
			}
		});
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdLength != 0)
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				accountDeleteBtn.setVisibility(View.GONE);
			}
		});

		pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwdEdit.setText("");
			}
		});
		openPwd = (CheckBox) findViewById(R.id.open_pwd);
		openPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Put the cursor back at the end of the text after the visibility toggle changes
				// the input type.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});

		bindBtn = (Button) findViewById(R.id.bind_btn);
		bindBtn.setOnClickListener(new bindOnClick());

		// A logged-in admin binds without a password, so the password row is hidden; the click
		// handlers send a null password in the same case.
		if (DataCache.getInstance().getUserInfo().isAdmin()
				&& DataCache.getInstance().getUserInfo().isLogined()) {
			pwdLayout.setVisibility(View.GONE);
		} else {
			pwdLayout.setVisibility(View.VISIBLE);
		}

		// The account fields are filled only here, after every view lookup above, because the
		// watchers touch the clear buttons and the bind button.
		if (DataCache.getInstance().userType() == 1) {
			accountEdit.setText(DataCache.getInstance().getUserInfo()
					.getAccount());
		}
		if (fromRegister != null) {
			accountEdit.setText(fromRegister);
		}

		// With the account already filled, focus goes straight to the password field.
		if (!accountEdit.getText().toString().equals(""))
			pwdEdit.requestFocus();
	}

	// 结束当前页面
	public void finishActivity() {
		DataCache.getInstance().finishActivity(Bind.this,editTextLimit);

	}

	private class bindOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (canPress) {
				// The account must look like a phone number or an email; otherwise a centered
				// toast appears and nothing is sent.
				if (!DataCache.getInstance().isPhoneNumber(
						accountEdit.getText().toString())
						&& !DataCache.getInstance().isEmail(
								accountEdit.getText().toString())) {
					Toast toastView = Toast.makeText(Bind.this,
							R.string.tips_phone_or_email_invalid,
							Toast.LENGTH_SHORT);
					toastView.setGravity(Gravity.CENTER, 0, 0);
					toastView.show();
					return;
				}
				// No device is known yet, so discovery starts and message 2000 runs
				// deviceFoundBind after 6000 ms to try again.
				if (DataCache.getInstance().getDeviceinfo() == null) {
					mLoadingView.setLoadTxt(R.string.loading_txt_bind);
					mLoadingView.start();
					DiscoveryService.getInstance().onConnectionOpened();

					// 等待设备发现后再绑定
					Message msg = new Message();
					msg.what = 2000;
					mHandler.sendMessageDelayed(msg, 6 * 1000);
				} else {
					String account = accountEdit.getText().toString();
					String pw = null;
					// Same rule as the hidden password row: only users who are not a logged-in
					// admin send the MD5 of the typed password.
					if (!DataCache.getInstance().getUserInfo().isAdmin()
							|| !DataCache.getInstance().getUserInfo()
									.isLogined()) {
						pw = MD5.md5(pwdEdit.getText().toString());
					}
					// A false return means the request was not sent, so the loading view is not
					// started.
					boolean bRet = mUserManager.bind(mHandler, account, pw);
					if (bRet) {
						mLoadingView.setLoadTxt(R.string.loading_txt_bind);
						mLoadingView.start();
					} else {
						Toast.makeText(Bind.this, R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
					DataCache.getInstance().hideInputMethodManager(Bind.this);
				}
			}
		}
	}

	/**
	 * When userType() is 1, both fields must be non-empty; for any other type, only the account is
	 * needed. The button background shows which way the check went.
	 */
	public void setLoginBtnStatus() {
		if (DataCache.getInstance().userType() == 1)
			canPress = accountLength == 0 || pwdLength == 0 ? false : true;
		else
			canPress = accountLength == 0 ? false : true;

		if (canPress)
			bindBtn.setBackgroundResource(R.drawable.login_btn_press);
		else
			bindBtn.setBackgroundResource(R.drawable.btn_off);
	}

	private boolean fromSkyAccount = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy clears mHandler, so delayed 2000 or 5000 messages that arrive later are
			// dropped.
			if (mHandler == null)
				return;
			switch (msg.what) {

			case 6:
				handleBindResponse(msg);
				break;
			case 5000: {
				if (fromSkyAccount) {
					Intent intent = new Intent();
					intent.putExtra("bind", true);
					// The result flag is set only when the caller passed SkyAccount=true.
					setResult(0, intent);
				}
				finishActivity();
			}
				break;
			case 2000: {
				deviceFoundBind();
			}
				break;
			default:
				break;
			}

		}
	};

	private void handleBindResponse(Message msg) {
		mLoadingView.end();
		if (msg.obj == null) {
			Toast.makeText(Bind.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				mLoadingView.startSet(R.string.loading_txt_bind_success);

				mHandler.sendEmptyMessageDelayed(5000, 1000);

			} else if ("31023".equals(objResponse.getError_code())) {
				Toast.makeText(Bind.this,
						R.string.error_router_no_register, Toast.LENGTH_SHORT).show();
			} else {
				Constants.showErrowCode(Bind.this, objResponse.getError_code());
			}
		}
	}

	/**
	 * Runs after the discovery wait. If still no device, it ends loading and lets DataCache report
	 * it; otherwise it builds the same account and password pair as the click handler. The loading
	 * view stays up until handleBindResponse.
	 */
	public void deviceFoundBind() {
		if (DataCache.getInstance().getDeviceinfo() == null) {
			mLoadingView.end();
			DataCache.getInstance().deviceIsNull(Bind.this);
		} else {
			String account = accountEdit.getText().toString();
			String pw = null;
			if (!DataCache.getInstance().getUserInfo().isAdmin()
					|| !DataCache.getInstance().getUserInfo().isLogined()) {
				pw = MD5.md5(pwdEdit.getText().toString());
			}

			if (!mUserManager.bind(mHandler, account, pw)) {
				mLoadingView.end();
				Toast.makeText(Bind.this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading cancels the pending discovery retry and hides the loader, then
			// returns without calling super, so the screen stays open.
			if (mLoadingView.isShow()) {
				mHandler.removeMessages(2000);
				mLoadingView.end();
				return false;
			}
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler makes handleMessage ignore anything still queued.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
