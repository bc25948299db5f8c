/*
 * Screen for changing the router's admin password, with fields for the old and new password. Each
 * field has its own clear button and show-password checkbox, and the confirm button changes look
 * once both fields hold at least 6 characters. On confirm, a local session with no cached device
 * starts discovery and posts message 2000 to retry after 6 seconds through deviceFoundModify.
 * Otherwise both passwords are hashed with MD5 and sent through UserManager.adminPasswordChange,
 * and the reply comes back to mHandler as message 12. mLoading is shown while a request or retry
 * is pending, and every exit path ends it.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.service.DiscoveryService;
import com.obbetia.intelligentrouter.user.UserManager;

@SuppressLint("HandlerLeak")
public class ModifyAdminPassword extends Activity {
	
	/**
	 * Routes message 12 (the adminPasswordChange reply) and message 2000 (the delayed retry posted
	 * by saveOnClick); the null check drops messages that arrive after onDestroy has cleared
	 * mHandler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				
				switch (msg.what) {
				case 12:
					handleAdminPasswordChangeResponse(msg);
					break;
				case 2000:
					deviceFoundModify();
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	};
	
	private TextView title;
	
	private ImageButton returnBtn;
	private Button confirmBtn;
	
	private EditText oldPwd;
	private EditText newPwd;
	
	private ImageButton oldPwdDeleteBtn;
	private ImageButton newPwdDeleteBtn;
	
	private CheckBox cBox;
	private CheckBox oldBox;
	
	/**
	 * Lengths are kept by the text watchers so that setSaveBackground and saveOnClick can check
	 * them without reading the fields again.
	 */
	private int newPwdLength;
	private int oldPwdLength;
	
	private EditTextLimit editTextLimit;
	
	/**
	 * Written only by setSaveBackground; saveOnClick uses it to choose between showing a length
	 * hint and sending the request.
	 */
	private boolean canSave;
	
	private UserManager mUserManager;
	
	private Loading mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modify_admin_password);
		
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		
		mUserManager = new UserManager();
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.modify_admin_pwd);
		
		editTextLimit = new EditTextLimit(this);
		
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new saveOnClick());
		
		oldPwd = (EditText) findViewById(R.id.old_pwd);
		oldPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oldPwdLength = s.length();
				
				// The save state is worked out again on every edit of either field.
				setSaveBackground();
				// The clear button shows only when the field is not empty and has focus, and it
				// hides when the field becomes empty.
				if (oldPwdLength == 0) {
					oldPwdDeleteBtn.setVisibility(View.GONE);
				} else if (oldPwd.hasFocus()) {
					oldPwdDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus: the old-password clear button shows again
				// if the field has text, and the new-password clear button is always hidden.
				if (oldPwdLength != 0) {
					oldPwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				newPwdDeleteBtn.setVisibility(View.GONE);
			}
		});
		
		oldPwdDeleteBtn = (ImageButton) findViewById(R.id.old_pwd_delete);
		oldPwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPwd.setText("");
			}
		});
		
		newPwd = (EditText) findViewById(R.id.new_pwd);
		newPwd.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newPwdLength = s.length();
				
				setSaveBackground();
				
				if (newPwdLength == 0) {
					newPwdDeleteBtn.setVisibility(View.GONE);
				} else if (newPwd.hasFocus()) {
					newPwdDeleteBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The caret is read after the edit, so selectionStart - 1 points at the character
				// just typed; for example, typing at the end of "abcde" gives selectionStart 6 and
				// checks s.charAt(5).
				selectionStart = newPwd.getSelectionStart();
				selectionEnd = newPwd.getSelectionEnd();
				if (s == null || s.length() == 0)
					return;

				editTextLimit.setMsg(getString(R.string.tips_admin_password));
				// A caret at 0 would make charAt(-1) fail, so the check is skipped. The call
				// passes 32 as the maximum length.
				if (selectionStart > 0) {
					editTextLimit.ChineseAndLength(s,
							s.charAt(selectionStart - 1), s.length(), 32,
							selectionStart, selectionEnd);
				}
			}
		});
		newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (newPwdLength != 0) {
					newPwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				oldPwdDeleteBtn.setVisibility(View.GONE);
			}
		});
		
		newPwdDeleteBtn = (ImageButton) findViewById(R.id.new_pwd_delete);
		newPwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPwd.setText("");
			}
		});
		
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(ModifyAdminPassword.this, editTextLimit);
			}
		});
		
		cBox = (CheckBox) findViewById(R.id.open_pwd);
		oldBox = (CheckBox) findViewById(R.id.open_old_pwd);
		oldBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Checked shows the text as plain characters and unchecked masks it again; the
					// caret is then moved to the end of the text.
					oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				oldPwd.setSelection(oldPwd.getText().toString().length());
			}
		});
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					newPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				newPwd.setSelection(newPwd.getText().toString().length());
			}
		});
	}
	
	/** 设置保存按钮背景 **/
	private void setSaveBackground() {
		// Both fields must have at least 6 characters; for example, old 8 and new 5 gives canSave
		// false and the btn_off background.
		if (oldPwdLength >= 6 && newPwdLength >= 6) { // 可保存状态
			canSave = true;
			confirmBtn.setBackgroundResource(R.drawable.login_btn_press);
		} else { // 不能保存
			canSave = false;
			confirmBtn.setBackgroundResource(R.drawable.btn_off);
		}
	}
	
	/**	管理密码修改返回	**/
	private void handleAdminPasswordChangeResponse(Message msg) {
		// Any reply ends the request, so the loading view closes first; a null obj is treated as a
		// network failure.
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				mLoading.startSet(R.string.loading_txt_modify_pwd_success);
				// The cached password is updated only when the cached user is an admin, and it
				// stores the new field's plain text, not the MD5 value.
				if (DataCache.getInstance().getUserInfo() != null && DataCache.getInstance().getUserInfo().isAdmin()) {
					DataCache.getInstance().getUserInfo().setPassword(newPwd.getText().toString());
				}
				DataCache.getInstance().finishActivity(this, editTextLimit);
			} else {
				// Error code "31049" gets its own wrong-password toast, and other codes go to
				// Constants.showErrowCode.
				if (objResponse.getError_code().equals("31049")) {
					Toast.makeText(this, R.string.error_pwd_error, Toast.LENGTH_SHORT).show();
				} else {
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
		}
	}
	
	/**
	 * Reached from the delayed message 2000 while the loading view is still showing, so each early
	 * return ends it. If the device is still unknown, DataCache.deviceIsNull handles it.
	 */
	public void deviceFoundModify() {
		if (DataCache.getInstance().getDeviceinfo() == null) {
			mLoading.end();
			DataCache.getInstance().deviceIsNull(this);
		} else {
			String oldPassword = oldPwd.getText().toString();
			String newPassword = newPwd.getText().toString();
			if (oldPassword.equals(newPassword)) {
				mLoading.end();
				Toast toast = Toast.makeText(ModifyAdminPassword.this, R.string.tips_pwd_new_like_old, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			oldPassword = MD5.md5(oldPassword);
			newPassword = MD5.md5(newPassword);
			// On success the loading view stays until message 12 arrives; false means the request
			// was not sent.
			if (!mUserManager.adminPasswordChange(mHandler, oldPassword,
					newPassword)) {
				mLoading.end();
				Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 确认按钮 **/
	private class saveOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The old-password check runs second and overwrites msg, so with both fields at 3
			// characters only the old-password hint shows.
			if (!canSave) { // 显示错误提示
				String msg = null;
				
				if (newPwdLength < 6) {
					msg = getString(R.string.tips_new_pwd_limit);
				}
				if (oldPwdLength < 6) {
					msg = getString(R.string.tips_old_pwd_limit);
				}
				
				if (msg != null) {
					// The digits 1 and 2 in the limit text are replaced with the real bounds 6 and
					// 32.
					String pwdLengthLimit = getString(R.string.tips_pwd_length_limit).replace("1", "6").replace("2", "32");
					
					Toast toast = Toast.makeText(ModifyAdminPassword.this, msg + "," + pwdLengthLimit, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// In local mode with no device known yet, discovery starts and the request is
				// delayed 6000 ms so the device can be found first.
				if (!DataCache.getInstance().isRemote() && DataCache.getInstance().getDeviceinfo() == null) {
					mLoading.setLoadTxt(R.string.loading_txt_modify_pwd);
					mLoading.start();
					DiscoveryService.getInstance().onConnectionOpened();
					// Retry once discovery has had time to find the device
					Message msg = new Message();
					msg.what = 2000;
					mHandler.sendMessageDelayed(msg, 6000);
				} else {
					String oldPassword = oldPwd.getText().toString();
					String newPassword = newPwd.getText().toString();
					// The passwords are compared before hashing, so a new password equal to the
					// old one never reaches the router.
					if (oldPassword.equals(newPassword)) {
						Toast toast = Toast.makeText(ModifyAdminPassword.this, R.string.tips_pwd_new_like_old, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					oldPassword = MD5.md5(oldPassword);
					newPassword = MD5.md5(newPassword);
					// The loading view starts only after the request is accepted; if it is
					// refused, a network error toast shows instead.
					if (mUserManager.adminPasswordChange(mHandler, oldPassword,
							newPassword)) {
						mLoading.setLoadTxt(R.string.loading_txt_modify_pwd);
						mLoading.start();
					} else {
						Toast.makeText(ModifyAdminPassword.this,
								R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while loading cancels a pending retry (message 2000), closes the loading view and
		// stays on the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			if (mLoading.isShow()) {
				mHandler.removeMessages(2000);
				mLoading.end();
				return false;
			}
			
			// Otherwise the activity is closed through DataCache, and the key event still goes on
			// to super.
			DataCache.getInstance().finishActivity(ModifyAdminPassword.this, editTextLimit);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {

		// Clearing mHandler makes handleMessage ignore any later messages. The empty layout
		// replaces the views before super.onDestroy.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
