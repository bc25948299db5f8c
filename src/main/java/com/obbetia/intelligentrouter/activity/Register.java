/*
 * Runs a two-step account registration screen. The first page takes a phone number or email and a
 * picture code and asks the server for a message code; when that succeeds, the second page takes
 * that code and a password and submits the registration. Text watchers keep length fields and two
 * flags current, and the click handlers check those flags before doing anything. Picture codes are
 * downloaded on plain threads under a fresh random ID, and server replies arrive on mHandler,
 * which dispatches by message what value. After a successful registration the screen either
 * finishes with the account name as its result or opens Bind first and finishes when Bind returns.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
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

import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.VCodePictureDownload;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.user.UserManager;

import java.util.TimerTask;
import java.util.UUID;

/**
 * The anonymous Handler holds a reference to this activity; onDestroy clears mHandler so messages
 * handled later are dropped.
 */
@SuppressLint("HandlerLeak")
public class Register extends Activity {

	private UserManager mUserManager;
	private EditTextLimit editTextLimit;

	private ViewGroup getCodePage;
	private ViewGroup registerPage;

	private ImageButton accountDeleteBtn;
	private ImageButton pwdDeleteBtn;
	private ImageButton returnBtn;

	private ImageView codeImg;

	private EditText accountEdit;
	private EditText pictureCodeEdit;

	private Button getCodeBtn;
	private EditText codeEdit;

	private EditText pwdEdit;
	private CheckBox cBox;
	private Button registerBtn;
	private Button registerAndBind;

	private TextView title;
	private Loading mLoadingView;

	/**
	 * These mirror the current text lengths of the four inputs and are updated on every text
	 * change, so the button state checks never re-read the fields.
	 */
	private int accountEditLength;
	private int pwdEditLength;
	private int codeEditLength;
	private int pictureCodeLength;

	/**
	 * canGetCode is set only by setGetCodeBtnground and canRegister only by setRegisterBackground;
	 * a disabled button is shown by its background and its click does nothing.
	 */
	private boolean canRegister;
	private boolean canGetCode;

	/**
	 * This is the ID of the picture code shown now. It is replaced when a downloaded picture is shown
	 * and sent with the message code request.
	 */
	private String getCodeID;

	/**
	 * Written by the picture-download worker thread, not the main thread.
	 */
	private Bitmap codeBitmap;

	/**
	 * Set from the id of the button that was clicked and read in handleRegisterResponse to choose
	 * between finishing and opening Bind.
	 */
	private boolean needBind = false;

	/**
	 * Local message code for a finished picture download, kept apart from the server reply codes 2
	 * and 16 and the delayed finish code 5000 in the handler switch.
	 */
	private static final int GET_CODE_IMG = 4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register);
		DataCache.getInstance().addActivity(this);
		mUserManager = new UserManager();
		mLoadingView = new Loading(this, R.id.firstlogin_layout_loading);
		editTextLimit = new EditTextLimit(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.skywifi_register);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(Register.this, editTextLimit);
			}
		});

		getCodePage = (ViewGroup) findViewById(R.id.first_page);
		registerPage = (ViewGroup) findViewById(R.id.second_page);

		// 验证码图标
		this.codeImg = (ImageView) findViewById(R.id.code_img);
		// The first picture code is fetched as soon as the screen opens; each tap on the image
		// fetches a new one under a new ID.
		new Thread(new getCodePicTask()).start();
		this.codeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new Thread(new getCodePicTask()).start();
			}
		});
		// 账号
		accountEdit = (EditText) findViewById(R.id.account);
		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				accountEditLength = s.length();
				setGetCodeBtnground();

				if (accountEditLength == 0) {
					accountDeleteBtn.setVisibility(View.GONE);
				} else {
					// The delete button appears only while the field has focus, so a change made
					// while another field is focused does not show it.
					if (accountEdit.hasFocus()) {
						accountDeleteBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (accountEditLength != 0) {
					accountDeleteBtn.setVisibility(View.VISIBLE);
				}
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});

		// The listeners above refer to this button, but they run only after onCreate has assigned
		// it.
		accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountEdit.setText(""); // 点击时清空输入框
			}
		});

		// 图形验证码
		pictureCodeEdit = (EditText) findViewById(R.id.picture_code);
		pictureCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				pictureCodeLength = s.length();
				setGetCodeBtnground();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pictureCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdDeleteBtn.setVisibility(View.GONE);
				accountDeleteBtn.setVisibility(View.GONE);
			}
		});

		// 获取验证码
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (canGetCode) {
					String account = accountEdit.getText().toString();
					String pictureCode = pictureCodeEdit.getText().toString();

					if (!isInputInvalid(account)) {
						DataCache.getInstance().hideInputMethodManager(Register.this);

						// getCodeID is sent so the server can match the typed picture code to the
						// image shown. A false return means the request was not sent; a reply is
						// expected on mHandler, where what 16 routes it to
						// handleGetMessageCodeResponse.
						if (mUserManager.getMessageCode(mHandler, account, pictureCode, getCodeID,
								"register")) {
							mLoadingView.start();
						} else {
							Toast.makeText(Register.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// 短信验证码
		codeEdit = (EditText) findViewById(R.id.code);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				codeEditLength = s.length();
				setRegisterBackground();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});

		// 密码
		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setRegisterBackground();

				if (pwdEditLength == 0) {
					pwdDeleteBtn.setVisibility(View.GONE);
				} else {
					if (pwdEdit.hasFocus()) {
						pwdDeleteBtn.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is captured before the checks so the character just typed can be
				// found at selectionStart minus one.
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				if (s == null || s.length() == 0)
					return;
				editTextLimit.setMsg(getString(R.string.tips_user_password));
				// With the cursor at 0 there is no typed character to check. For example, after
				// typing "a" into an empty field the cursor is at 1 and charAt(0) is checked, with
				// 32 passed as the length limit.
				if (selectionStart > 0) {
					editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(),
							32, selectionStart, selectionEnd);
				}
			}
		});

		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdEditLength != 0) {
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				accountDeleteBtn.setVisibility(View.GONE);
			}
		});

		pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwdEdit.setText(""); // 点击时清空输入框
			}
		});

		// 注册按钮
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new registerOnClick());

		// 注册绑定按钮
		registerAndBind = (Button) findViewById(R.id.register_and_bind_btn);

		if (DataCache.getInstance().getDeviceinfo() == null) {
			registerAndBind.setVisibility(View.GONE);
		} else {
			registerAndBind.setVisibility(View.VISIBLE);

		}

		registerAndBind.setOnClickListener(new registerOnClick());

		// 显示或隐藏密码
		cBox = (CheckBox) findViewById(R.id.open_pwd);
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Moves the cursor to the end of the text after the input type changes.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});

	}

	/**
	 * Returns true when the account is invalid and shows a centered toast in that case. In English
	 * mode only an email is accepted; otherwise a phone number or an email is accepted.
	 */
	private boolean isInputInvalid(String account) {
		boolean isInvalid;
		if (DataCache.getInstance().isEnglish()) {
			isInvalid = DataCache.getInstance().isEmail(account) ? false : true;
		} else {
			isInvalid = (DataCache.getInstance().isPhoneNumber(account) || DataCache.getInstance().isEmail(account)) ? false
					: true;
		}

		if (isInvalid) {
			// 账户不合格时进行提示
			Toast toast = Toast.makeText(Register.this, R.string.tips_phone_or_email_invalid, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return isInvalid;
	}

	// 设置注册按钮和注册绑定按钮状态
	private void setRegisterBackground() {

		// Registering needs at least 6 password characters and a non-empty code; for example, a
		// 5-character password keeps both buttons off. The 32-character upper limit is enforced
		// separately.
		if (pwdEditLength >= 6 && codeEditLength != 0) {
			canRegister = true;
			registerBtn.setBackgroundResource(R.drawable.login_btn_press);
			registerAndBind.setBackgroundResource(R.drawable.login_btn_press);
		} else {
			canRegister = false;
			registerBtn.setBackgroundResource(R.drawable.btn_off);
			registerAndBind.setBackgroundResource(R.drawable.btn_off);
		}
	}

	// 设置获取验证码按钮状态
	private void setGetCodeBtnground() {
		// Both the account and the picture code must be non-empty before a message code can be
		// requested.
		if (accountEditLength != 0 && pictureCodeLength != 0) {
			canGetCode = true;
			getCodeBtn.setBackgroundResource(R.drawable.login_btn_press);
		} else {
			canGetCode = false;
			getCodeBtn.setBackgroundResource(R.drawable.btn_off);
		}
	}

	/**
	 * This is run on a plain Thread, not scheduled, and it writes codeBitmap off the main thread.
	 */
	private class getCodePicTask extends TimerTask {

		@Override
		public void run() {

			// The random UUID without hyphens becomes the picture code ID. It replaces getCodeID
			// only when the handler processes the result, so when fetches overlap, the one handled
			// last wins.
			String codeID = UUID.randomUUID().toString().replaceAll("-", "");

			codeBitmap = VCodePictureDownload.getCodeBitmap(codeID);

			Message msg = new Message();
			msg.obj = codeBitmap;
			msg.what = GET_CODE_IMG;
			msg.getData().putString("codeID", codeID);

			// Reads mHandler once into a local so that onDestroy clearing the field between the
			// check and the send cannot cause a null dereference.
			Handler handler = mHandler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	private class registerOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (canRegister) {
				String pwd = pwdEdit.getText().toString();
				String userName = accountEdit.getText().toString();

				if (!isInputInvalid(userName)) {
					String code = codeEdit.getText().toString();
					// Only the encoded password is sent to the server.
					pwd = BqsPwdEnc.enc(pwd);

					switch (v.getId()) {
					case R.id.register_btn:
						needBind = false;
						break;
					case R.id.register_and_bind_btn:
						needBind = true;
						break;
					}

					// The device ID is sent with every registration, whichever button was used.
					if (mUserManager.register(mHandler, code, userName, pwd, DataCache.getInstance().getDeviceID())) {
						mLoadingView.setLoadTxt(R.string.loading_txt_register);
						mLoadingView.start();
					} else {
						Toast.makeText(Register.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}

				return;
			}
			// When registration is disabled, only a password length outside 6 to 32 gets feedback.
			// The resource text has every "1" replaced by "6" and every "2" by "32".
			if ((pwdEditLength < 6 || pwdEditLength > 32)) {
				String toastContent = getString(R.string.tips_pwd_length_limit).replace("1", "6")
						.replace("2", "32");

				Toast toast = Toast.makeText(Register.this, toastContent, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after onDestroy has cleared the handler.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				handleRegisterResponse(msg);
				break;

			case 5000:
				registerFinish();
				break;
			case 16:
				handleGetMessageCodeResponse(msg);
				break;


			case GET_CODE_IMG:
				// The ID is stored even when the download failed; in that case the default image
				// is shown and the stored ID still goes with the next message code request.
				getCodeID = msg.getData().getString("codeID");
				if (msg.obj != null) {
					Bitmap img = (Bitmap) msg.obj;
					if (img != null) {
						codeImg.setImageBitmap(img);
					}
				} else {
					codeImg.setImageResource(R.drawable.code_default);
				}

				break;
			}
		}
	};

	private void handleRegisterResponse(Message msg) {
		mLoadingView.end();
		// A null reply object is treated as a network failure.
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;

			if (objResponse.getStatusCode() == 200) {

				if (needBind) {
					Intent intent = new Intent(this, Bind.class);
					intent.putExtra("register", accountEdit.getText().toString());
					// Request code 1 is matched in onActivityResult, which finishes this screen
					// whatever result Bind returns.
					startActivityForResult(intent, 1);
				} else {
					// The finish is delayed by one second so the success text set on the loading
					// view stays visible first.
					mHandler.sendEmptyMessageDelayed(5000, 1000);
					mLoadingView.startSet(R.string.tips_register_success);
				}

			} else {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			registerFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void registerFinish() {
		Intent intent = new Intent();
		intent.putExtra("register", accountEdit.getText().toString());
		// Returns result code 0 with the typed account under "register" so the caller can prefill
		// it.
		setResult(0, intent);
		DataCache.getInstance().finishActivity(this, editTextLimit);
	}

	public void handleGetMessageCodeResponse(Message msg) {
		mLoadingView.end();
		if (msg.obj == null) {
			// Each failure fetches a new picture and clears the typed picture code, because the
			// old picture ID should not be reused.
			new Thread(new getCodePicTask()).start();
			pictureCodeEdit.setText("");
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;

			String userName = accountEdit.getText().toString();
			if (obj.getStatusCode() == 200) {
				Toast.makeText(
						this,
						(userName.contains("@")) ? R.string.get_mail_code_success : R.string.get_message_code_success,
						Toast.LENGTH_LONG).show();

				// On success, the first page is swapped for the second so the code and password
				// can be entered.
				getCodePage.setVisibility(View.GONE);
				registerPage.setVisibility(View.VISIBLE);

			} else {
				new Thread(new getCodePicTask()).start();
				pictureCodeEdit.setText("");
				// These two error codes get messages chosen by account type, where an account
				// containing "@" is treated as an email. All other codes go to the shared error
				// display.
				if ("31209".equals(obj.getError_code())) {
					Toast.makeText(
							this,
							(userName.contains("@")) ? R.string.get_message_code_fail_2
									: R.string.get_message_code_fail_1, Toast.LENGTH_LONG).show();
				} else if ("31220".equals(obj.getError_code())) {
					Toast.makeText(
							this,
							(userName.contains("@")) ? R.string.errorcode_31220_2
									: R.string.errorcode_31220_1, Toast.LENGTH_LONG).show();
				} else {
					Constants.showErrowCode(this, obj.getError_code());
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only dismisses the loading view and consumes the key; otherwise
			// the screen is finished through DataCache before the default handling runs.
			if (mLoadingView.isShow()) {
				mLoadingView.end();
				return false;
			}
			DataCache.getInstance().finishActivity(Register.this, editTextLimit);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler first makes pending picture downloads and delayed finish messages
		// do nothing once the activity is gone.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
