/*
 * Runs the login screen in one of two modes, chosen by the "isAdminLogin" intent extra:
 * account-plus-password user login, or password-only admin login. Text watchers record both field
 * lengths, and setLoginBackground turns them into canLogin and the button background. The login
 * click either goes straight to MainActivity when DataCache already holds matching credentials, or
 * hands a request to UserManager together with mHandler. Replies come back as message 4 and are
 * handled only while the loading indicator is showing. An admin login with no device info first
 * starts discovery, then retries through message 2000 six seconds later.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.http.message.LoginResponse;
import com.obbetia.intelligentrouter.service.DiscoveryService;
import com.obbetia.intelligentrouter.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面（SkyWifi用户登录与管理员登录）
 */
@SuppressLint("HandlerLeak")
public class FirstLogin extends Activity{
	private EditText accountEdit,pwdEdit;
	private ImageButton accountDeleteBtn,pwdDeleteBtn,accountMoreBtn;
	private TextView registerBtn,loginChangeBtn,findPassword,title,adminLoginTips;
	private RelativeLayout accountLayout;
	private Button loginBtn;
	private Intent mIntent;
	/**
	 * Read once in onCreate; it decides which views are shown, whether the drop-down is filled,
	 * and which rule setLoginBackground applies.
	 */
	private boolean isAdminLogin = false;
	private CheckBox openPwd;
	/**
	 * Written only by setLoginBackground; it stays false until text is typed, and the login click
	 * does nothing while it is false.
	 */
	private boolean canLogin;
	private ChangeSize changeSize;
	private ListView accountList;
	private LinearLayout accountListLayout;
	private RelativeLayout loginChangeLayout;
	private UserManager mUserManager;
	/**
	 * Non-admin users loaded from Database by initAccountList; a drop-down selection looks the
	 * chosen account up here before filling the password.
	 */
	private ArrayList<UserInfo> mDBUserList;
	private Loading mLoading;
	private ImageView returnBtn;
	/**
	 * Cached by the text watchers so the focus listeners and setLoginBackground can read the
	 * lengths without querying the fields.
	 */
	private int accountEditLength,pwdEditLength;
	private AnimationController aController;
	
	/**
	 * Request code shared by Register and FindPassword; onActivityResult copies their "register"
	 * extra into the account field.
	 */
	private static final int REGISTER = 1000;// 注册/忘记密码界面跳转返回
	/**
	 * Request code for the Bind screen started by startMainPage; on return, onActivityResult
	 * checks whether the user is now logged in.
	 */
	private static final int FORBIND = 10001;// 登录后没绑定跳转返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login);
		
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		title = (TextView) findViewById(R.id.title);
		mIntent = getIntent();
		// A missing extra defaults to false, which means user login mode.
		isAdminLogin = mIntent.getBooleanExtra("isAdminLogin", false);
		
		aController = new AnimationController(this);
		mUserManager = new UserManager();
		changeSize = new ChangeSize(this);
		mDBUserList = new ArrayList<UserInfo>();
		
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new loginOnClick());
		
		accountEdit = (EditText) findViewById(R.id.account);
		accountList = (ListView) findViewById(R.id.account_dropdown);
		accountListLayout = (LinearLayout) findViewById(R.id.account_dropdown_layout);
		accountListLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDropDown();
			}
		});
		// The watchers and focus listeners use accountDeleteBtn and pwdDeleteBtn, which are only
		// looked up later in onCreate, so no text or focus change may reach them before those
		// assignments.
		accountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				accountEditLength = s.length();
				setLoginBackground();
				// An empty field always hides its clear button; a non-empty field shows it only
				// while that field has focus.
				if (accountEditLength == 0) {
					accountDeleteBtn.setVisibility(View.GONE);
				} else {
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
		
		// 焦点监听
		accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus; it also hides the password clear button,
				// so focus moving into the account field leaves only its own clear button visible.
				if (accountEditLength != 0) {
					accountDeleteBtn.setVisibility(View.VISIBLE);
				}
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});
		
		accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the account also empties the password; both watchers then record length
				// 0, which disables login.
				accountEdit.setText("");
				pwdEdit.setText("");
			}
		});
		
		accountMoreBtn = (ImageButton) findViewById(R.id.account_more_btn);
		accountMoreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
		// The saved-account drop-down is filled only in user mode; admin mode hides the account
		// row.
		if (!isAdminLogin) {
			initAccountList(accountList);
		}
		
		
		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setLoginBackground();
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
				
			}
		});
		
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdEditLength != 0) {
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				accountDeleteBtn.setVisibility(View.GONE);
			}
		});
		
		pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwdEdit.setText("");
			}
		});
		
		openPwd = (CheckBox) findViewById(R.id.open_pwd);
		openPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 显示为普通文本
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// The input type change is followed by moving the caret back to the end of the
				// password text.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		loginChangeBtn = (TextView) findViewById(R.id.login_change_btn);
		
		loginChangeLayout = (RelativeLayout) findViewById(R.id.login_change_layout);
		loginChangeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarts this same activity with the mode flag flipped, then clears the cache
				// folder and finishes this instance through DataCache.
				Intent intent = new Intent(FirstLogin.this,FirstLogin.class);
				if(isAdminLogin){
					intent.putExtra("isAdminLogin", false);
				}else{
					intent.putExtra("isAdminLogin", true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				DataCache.getInstance().finishActivity(FirstLogin.this);
			}
		});
		registerBtn = (TextView) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstLogin.this, Register.class);
				startActivityForResult(intent, REGISTER);
			}
		});
		
		findPassword = (TextView) findViewById(R.id.find_password_btn);
		// Underlines the "find password" text so it looks like a link.
		findPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstLogin.this, FindPassword.class);
				// Passes the current account text along; any account returned comes back through
				// the REGISTER result.
				intent.putExtra("account", accountEdit.getText().toString());
				startActivityForResult(intent, REGISTER);
			}
		});
		
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		adminLoginTips = (TextView) findViewById(R.id.admin_login_tips);
		// Admin mode hides the account row, the register and find-password links, and shows the
		// admin tips; user mode does the reverse.
		if(isAdminLogin){
			title.setText(R.string.admin_login);
			loginChangeBtn.setText(R.string.login_by_skiwifi);
			accountLayout.setVisibility(View.GONE);
			registerBtn.setVisibility(View.GONE);
			pwdEdit.setHint(getResources().getString(R.string.admin_password_hint));
			findPassword.setVisibility(View.GONE);
			adminLoginTips.setVisibility(View.VISIBLE);
		}else{
			title.setText(R.string.skywifi_login);
			loginChangeBtn.setText(R.string.login_by_admin);
			accountLayout.setVisibility(View.VISIBLE);
			registerBtn.setVisibility(View.VISIBLE);
			pwdEdit.setHint(getResources().getString(R.string.skywifi_password_hint));
			findPassword.setVisibility(View.VISIBLE);
			adminLoginTips.setVisibility(View.GONE);
		}
		
		returnBtn = (ImageView) findViewById(R.id.return_img);
		returnBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 点击登录事件监听
	 */
	private class loginOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				// Taps are ignored until setLoginBackground has enabled login.
				if(canLogin){
					if (isAdminLogin) {
						String pw = pwdEdit.getText().toString();
						// Already logged in as an admin with the same password: open MainActivity
						// without sending a request.
						if (DataCache.getInstance().isLogin()&& DataCache.getInstance().getUserInfo().isAdmin()
								&& pw.equals(DataCache.getInstance().getUserInfo().getPassword())) {
							Intent intent = new Intent(FirstLogin.this, MainActivity.class);
							startActivity(intent);
							DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
							DataCache.getInstance().finishActivity(FirstLogin.this);
							return ; 
						}
						// 重新开始搜索，6秒后再进行管理员登录
						if(DataCache.getInstance().getDeviceinfo() == null){
							mLoading.start(R.string.loading_txt_login);
							DiscoveryService.getInstance().onConnectionOpened();
							Message msg = new Message();
							msg.what = 2000;
							mHandler.sendMessageDelayed(msg, 6 * 1000);
						}else{
							adminLogin(pw);
						}
					}else{
						skywifiUserLogin();
					}
					DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
				}
		}
		
		/** SkyWifi用户登录 **/
		private void skywifiUserLogin(){
				String pw = pwdEdit.getText().toString();
				String userName = accountEdit.getText().toString();
				// 检测账号是否是已登录账号
				if (DataCache.getInstance().isLogin() && userName.equals(DataCache.getInstance().getUserInfo().getAccount())
						&& pw.equals(DataCache.getInstance().getUserInfo().getPassword())) {
					Intent intent = new Intent(FirstLogin.this, MainActivity.class);
					startActivity(intent);
					DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
					DataCache.getInstance().finishActivity(FirstLogin.this);
				} else {
					// The return value only says whether the request was handed off; the actual
					// result arrives later as message 4 on mHandler.
					boolean isSuccess = mUserManager.login(mHandler, DataCache.getInstance().getMac(), userName, pw, Constants.TERMINAL_TYPE,
							Constants.OS_TYPE, Build.VERSION.RELEASE, Build.MANUFACTURER, DataCache.getInstance().getDeviceID());
					// 登录请求已发送至后台
					DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
					// Starting the loading indicator here is what lets handleLoginResponse act on
					// the reply, because it ignores replies while the indicator is hidden.
					if (isSuccess) {
						// 显示转圈
						mLoading.setLoadTxt(R.string.loading_txt_login);
						mLoading.start();
					} else {
						// 提示用户检查网络连接，稍后重试！
						Toast.makeText(FirstLogin.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
					}
				}
		}
		
		/** 管理员登录 **/
		private void adminLogin(String pw){
			// 管理员登录
			boolean isSuccess = mUserManager.login_p(mHandler, DataCache.getInstance().getMac(), pw,DataCache.getInstance().getDeviceID());
			DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
			// Same contract as the user login: true means the reply will come later as message 4,
			// false means nothing was sent.
			if (isSuccess) {
				// 显示转圈
				mLoading.setLoadTxt(R.string.loading_txt_login);
				mLoading.start();
			} else {
				// 提示用户检查网络连接，稍后重试！
				Toast.makeText(FirstLogin.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 读取数据库所有用户并关联帐号编辑框
	 */
	private void initAccountList(ListView list) {
		List<UserInfo> dbUserList = Database.getInstance().getUserInfo();
		ArrayList<UserInfo> uList = new ArrayList<UserInfo>();
		// Cleared first so a repeated call does not duplicate entries.
		mDBUserList.clear();
		for (UserInfo user : dbUserList) {
			if(!isAdminLogin && !user.isAdmin()){
				uList.add(user);
				mDBUserList.add(user);
			}
		}
		
		if (uList.size() == 0) {
			// With no saved users, the drop-down button is shrunk to zero width so it cannot be
			// tapped.
			changeSize.changeViewWidth(accountMoreBtn, 0);
		}
		
		dropdownAdapter adapter = new dropdownAdapter(this);
		if (!uList.isEmpty()) {
			for (int i = 0; i < uList.size(); i++) {
				adapter.add(uList.get(i));
			}
		}
		list.setAdapter(adapter);
	}
	
	public void showDropDown(){
		// Cancels any running fade before starting a new one; visibility changes at once, and only
		// the animation plays out.
		accountListLayout.clearAnimation();
		aController.setFade_in();
		accountListLayout.startAnimation(aController.getFade_in());
		accountListLayout.setVisibility(View.VISIBLE);
	}
	
	public void dismissDropDown(){
		accountListLayout.clearAnimation();
		aController.setFade_out();
		accountListLayout.startAnimation(aController.getFade_out());
		accountListLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 判断帐号编辑框和密码编辑框的长度，设置登录按钮背景
	 */
	private void setLoginBackground(){
		// Admin mode needs only a password; user mode needs both fields. Example: account "abc"
		// (length 3) with an empty password gives canLogin false and the btn_off background.
		if(isAdminLogin){
			if(pwdEditLength == 0){
				canLogin = false;
				loginBtn.setBackgroundResource(R.drawable.btn_off);
			}else{
				canLogin = true;
				loginBtn.setBackgroundResource(R.drawable.login_btn_press);
			}
		}else{
			if(accountEditLength == 0 || pwdEditLength == 0){
				canLogin = false;
				loginBtn.setBackgroundResource(R.drawable.btn_off);
			}else{
				canLogin = true;
				loginBtn.setBackgroundResource(R.drawable.login_btn_press);
			}
		}
	}
	
	/**
	 * 管理员登录定时结束后执行登录
	 */
	private void deviceFoundAdminLogin(){
		// Called six seconds after discovery restarted. If there is still no device, the loading
		// indicator ends and DataCache reports it. Otherwise the admin request is sent; if sending
		// fails, loading ends with a network toast, and if it succeeds, loading stays up until
		// message 4 arrives.
		if(DataCache.getInstance().getDeviceinfo() == null){
			mLoading.end();
			DataCache.getInstance().deviceIsNull(this);
		}else{
			String pw = pwdEdit.getText().toString();
			if (!mUserManager.login_p(mHandler, DataCache.getInstance().getMac(), pw, DataCache.getInstance().getDeviceID())) {
				mLoading.end();
				Toast.makeText(this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any non-empty "register" extra replaces the account text.
		if (requestCode == REGISTER) {
			if (data != null) {
				String account = data.getStringExtra("register");
				if (account != null && !account.equals("")) {
					accountEdit.setText(account);
				}
			}

		} else if(requestCode == FORBIND){
			// Goes on to MainActivity only if Bind has left DataCache in a logged-in state;
			// otherwise this screen stays.
			if( DataCache.getInstance().isLogin()){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				DataCache.getInstance().finishActivity(this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so messages delivered after that, such as a pending
			// 2000, are dropped.
			if (mHandler != null) {
				switch (msg.what) {
				// Message 4 carries the login reply from UserManager; 2000 is the delayed admin
				// retry posted by the login click.
				case 4:
					handleLoginResponse(msg);
					break;
					// 管理员登录等待六秒后执行
				case 2000:
					deviceFoundAdminLogin();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 处理登录反馈
	 */
	private void handleLoginResponse(Message msg) {
		// A reply that arrives after the back key has ended the loading indicator is discarded.
		if (mLoading.isShow()) {
			mLoading.end();
			// A null reply means a network error. Status 200 leads to startMainPage, and any other
			// status shows its error code through Constants.
			if(msg.obj == null){
				Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}else{
				// 请求成功
				LoginResponse objResponse = (LoginResponse) msg.obj;
				if (objResponse.getStatusCode() == 200) {
					startMainPage();
				} else {
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
		}
	}

	/**
	 * 跳转到主页面
	 */
	public void startMainPage() { 
		// userType 1 sends the user to Bind for the FORBIND result and keeps this activity alive
		// to receive it; any other type opens MainActivity and finishes this screen.
		if (DataCache.getInstance().userType() == 1) { // 如果未绑定跳转到绑定界面
			Toast.makeText(this, R.string.no_bind_tips, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, Bind.class);
			startActivityForResult(intent, FORBIND);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
			DataCache.getInstance().finishActivity(this);
		}
	}
	
	private class dropdownAdapter extends ArrayAdapter<UserInfo>{
		private Context context;

		public dropdownAdapter(Context context) {
			// The layout passed here is not used for display, because getView inflates
			// login_dropdown for every row and ignores convertView.
			super(context, android.R.layout.simple_dropdown_item_1line);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.login_dropdown, parent, false);
			final TextView dropdownAccount = (TextView) v.findViewById(R.id.dropdown_account);
			final ImageButton dropdownDeleteBtn = (ImageButton) v.findViewById(R.id.dropdown_delete);
			final UserInfo user = getItem(position);
			dropdownAccount.setText(user.getAccount());
			dropdownDeleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the account from the database and from the visible list; mDBUserList
					// is left unchanged.
					Database.getInstance().deleteUserInfo(user.getAccount());
					dropdownAdapter.this.remove(user);
				}
			});
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fills the account field and puts the caret at its end. The password comes
					// from the tapped entry, and is set only when its account is also found in
					// mDBUserList.
					accountEdit.setText(user.getAccount());
					accountEdit.setSelection(accountEdit.getText().length());
					for(UserInfo userInfo : mDBUserList){
						if(userInfo.getAccount().equals(user.getAccount())){
							pwdEdit.setText(user.getPassword());
						}
					}
					dismissDropDown();
				}
			});
			return v;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While loading, Back cancels the pending admin retry and ends the indicator, which also
		// makes any later reply be ignored; otherwise it removes this activity from DataCache and
		// exits the process. Back returns false either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading.isShow()) {
				mHandler.removeMessages(2000);
				mLoading.end();
			} else {
				DataCache.getInstance().removeActivity(this);
				System.exit(0);	
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the handler makes handleMessage skip late messages; a blank layout is set before
		// the activity is torn down.
		mHandler = null;
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
