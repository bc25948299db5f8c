/*
 * Login screen with two modes, chosen by the isAdminLogin intent extra: an account-and-password
 * login and a password-only admin login. The mode switch restarts this same activity with the flag
 * flipped. Text watchers keep length counters, and setLoginBackground turns them into canLogin,
 * which gates loginOnClick. A login first checks whether DataCache already holds the same
 * logged-in user and, if so, just closes; otherwise UserManager is given mHandler, and message 4
 * reaches handleLoginResponse, which on status 200 calls startMainPage. Saved non-admin accounts
 * from Database feed a dropdown that fills both fields or deletes an entry.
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

@SuppressLint("HandlerLeak")
public class Login extends Activity {
	/**
	 * Request code for both the register and find-password screens; onActivityResult reads an
	 * account from the "register" extra of either result.
	 */
	private static final int REGISTER = 1000;
	/**
	 * Request code for the Bind screen opened by startMainPage; its result closes this screen only
	 * if DataCache then reports a login.
	 */
	private static final int FORBIND = 1001;
	/**
	 * Handles message 4, the login reply, and message 2000, the delayed admin-login retry this
	 * class posts after starting discovery. The null check makes messages that arrive after
	 * onDestroy, which clears mHandler, do nothing.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mHandler != null){
				switch(msg.what){
				case 4:
					handleLoginResponse(msg);
					break;
				case 2000:
					deviceFoundAdminLogin();
					break;
				}
			super.handleMessage(msg);
			}
		};
	};
	private TextView loginChangeBtn;
	/**
	 * Read from the intent in onCreate; decides which views show, which rule setLoginBackground
	 * applies and which login path runs.
	 */
	private boolean isAdminLogin = false;
	private EditText accountEdit,pwdEdit;
	private Button loginBtn;
	private TextView registerBtn,findPassword;		
	private CheckBox openPwd;
	private RelativeLayout loginChangeLayout;
	private TextView title;
	private ImageButton accountDeleteBtn,pwdDeleteBtn,returnBtn;
	private LinearLayout accountListLayout;
	private ListView accountList;
	private RelativeLayout accountLayout;
	private TextView adminLoginTips;
	private ImageButton accountMoreBtn;
	/**
	 * Written only by setLoginBackground; loginOnClick ignores taps while it is false.
	 */
	private boolean canLogin;
	private Intent mIntent;
	private Loading mLoading;
	/**
	 * Current text lengths kept by the text watchers, so focus listeners and setLoginBackground
	 * need not read the fields.
	 */
	private int accountEditLength,pwdEditLength;
	private UserManager mUserManager;
	private AnimationController aController;
    private ChangeSize changeSize;
    /**
     * Non-admin accounts loaded from Database; a dropdown click searches it for the saved password
     * of the picked account.
     */
    private ArrayList<UserInfo> mDBUserList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login);
		// The activity is registered with DataCache, whose finishActivity is what closes this
		// screen on each exit path below.
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mLoading.setLoadTxt(R.string.loading_txt_login);
		title = (TextView)findViewById(R.id.title);
		mIntent = getIntent();
		// With the extra absent, the account login is used.
		isAdminLogin = mIntent.getBooleanExtra("isAdminLogin", false);
		
		aController = new AnimationController(this);
		mUserManager = new UserManager();
        changeSize = new ChangeSize(this);
        mDBUserList = new ArrayList<UserInfo>();
		
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new loginOnClick());
		accountEdit = (EditText) findViewById(R.id.account);
		accountList = (ListView)findViewById(R.id.account_dropdown);
		accountListLayout = (LinearLayout)findViewById(R.id.account_dropdown_layout);
		accountListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDropDown();
			}
		});
		accountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit updates the length and canLogin, then shows the clear button only
				// while the field has text and focus.
				accountEditLength = s.length();
				setLoginBackground();
				if(accountEditLength == 0){
					accountDeleteBtn.setVisibility(View.GONE);
				}else if(accountEdit.hasFocus()){
					accountDeleteBtn.setVisibility(View.VISIBLE);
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
		accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is ignored, so the same happens on gaining and losing focus: this
				// field's clear button shows if it has text, and the password one hides.
				if(accountEditLength != 0){
					accountDeleteBtn.setVisibility(View.VISIBLE);					
				}
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});
		accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are emptied, which through the watchers hides both clear buttons and
				// makes canLogin false.
				accountEdit.setText("");
				pwdEdit.setText("");
			}
		});
		accountMoreBtn = (ImageButton)findViewById(R.id.account_more_btn);
		accountMoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
		// The dropdown is filled only in account mode; admin mode hides the account row below.
		if(!isAdminLogin){
			initAccountList(accountList);
		}
		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setLoginBackground();
				if(pwdEditLength == 0){
					pwdDeleteBtn.setVisibility(View.GONE);
				}else if(pwdEdit.hasFocus()){
					pwdDeleteBtn.setVisibility(View.VISIBLE);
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
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Mirror of the account focus listener: shows this field's clear button if it has
				// text and hides the account one.
				if(pwdEditLength != 0){
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				accountDeleteBtn.setVisibility(View.GONE);
			}
		});
		pwdDeleteBtn = (ImageButton)findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdEdit.setText("");
			}
		});
		openPwd = (CheckBox)findViewById(R.id.open_pwd);
		openPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// When checked, the password shows as plain text, using the visible-password
					// variation.
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor back at the end of the text after the input type change.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		

		loginChangeBtn = (TextView) findViewById(R.id.login_change_btn);
		loginChangeLayout = (RelativeLayout) findViewById(R.id.login_change_layout);
		loginChangeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching mode starts a new instance of this activity with the opposite flag,
				// then closes this one.
				Intent intent = new Intent(Login.this, Login.class);
				if(isAdminLogin){
					intent.putExtra("isAdminLogin", false);
				}else{
					intent.putExtra("isAdminLogin", true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				DataCache.getInstance().finishActivity(Login.this);
			}
		});
		
		registerBtn = (TextView) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Register.class);
				startActivityForResult(intent, REGISTER);
			}
		});
		
		findPassword = (TextView)findViewById(R.id.find_password_btn);
		// setFlags replaces the paint flags with the underline flag alone.
		findPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,FindPassword.class);
				// Passes the typed account, possibly empty, to the find-password screen.
				intent.putExtra("account", accountEdit.getText().toString());
				startActivityForResult(intent, REGISTER);
			}
		});
		
		accountLayout = (RelativeLayout)findViewById(R.id.account_layout);
		adminLoginTips = (TextView)findViewById(R.id.admin_login_tips);
		// Admin mode hides the account row, register link and find-password link and shows the
		// admin tips; account mode does the reverse.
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
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				DataCache.getInstance().finishActivity(Login.this);
			}
		});
	}
	
	/**
	 * Keeps only non-admin accounts from Database, copying them into both the adapter and
	 * mDBUserList. When none remain, the more button is given width 0 through ChangeSize.
	 */
	private void initAccountList(ListView list) {
        List<UserInfo> dbUserList = Database.getInstance().getUserInfo();
        ArrayList<UserInfo> uList = new ArrayList<UserInfo>();
        mDBUserList.clear();
        for (UserInfo user : dbUserList) {
            if (isAdminLogin == false) {
                if (user.isAdmin() == false) {
                    uList.add(user);
                    mDBUserList.add(user);
                }
            }
        }
        
        if(uList.size() == 0){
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

    /**
     * Builds a fresh login_dropdown row for every position, without reusing convertView; each row
     * shows the account, a delete button and a click handler that fills the form.
     */
    private class dropdownAdapter extends ArrayAdapter<UserInfo> {

        private Context context;

        public dropdownAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.login_dropdown, parent, false);
            TextView dropdownAccount = (TextView) view.findViewById(R.id.dropdown_account);
            ImageButton dropdownDeleteBtn = (ImageButton) view.findViewById(R.id.dropdown_delete);
            final UserInfo user = getItem(position);
            dropdownAccount.setText(user.getAccount());
            dropdownDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the account from Database and from this adapter, which updates the
                    // shown list.
                    Database.getInstance().deleteUserInfo(user.getAccount());
                    remove(user);
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	accountEdit.setText(user.getAccount());
                	accountEdit.setSelection(accountEdit.getText().length());
                	// Searches mDBUserList for the clicked account; each match sets the password
                	// field to the clicked user's password.
                	for(UserInfo userInfo:mDBUserList){
                		if(userInfo.getAccount().equals(user.getAccount())){
                				pwdEdit.setText(user.getPassword());
                		}
                	}
                	dismissDropDown();
                }
            });
            return view;
        }
    }

    public void showDropDown() {
        // Any running animation is cleared first so the fade starts fresh before the list is
        // shown.
        accountListLayout.clearAnimation();
        aController.setFade_in();
        accountListLayout.startAnimation(aController.getFade_in());
        accountListLayout.setVisibility(View.VISIBLE);
    }

    public void dismissDropDown() {
        // Same as showDropDown but fades out and hides the list.
        accountListLayout.clearAnimation();
        aController.setFade_out();
        accountListLayout.startAnimation(aController.getFade_out());
        accountListLayout.setVisibility(View.GONE);
    }
    
    /**
     * Admin mode needs only a password; account mode needs both fields. For example, account
     * length 5 and password length 0 give canLogin false and the btn_off background.
     */
    private void setLoginBackground(){
    	if(isAdminLogin){
			   if(pwdEditLength != 0){
					 canLogin = true;
					 loginBtn.setBackgroundResource(R.drawable.login_btn_press);
			   }else{
					 canLogin = false;
					 loginBtn.setBackgroundResource(R.drawable.btn_off);			
			   }
		}else{
			   if(accountEditLength != 0 && pwdEditLength != 0){
					 canLogin = true;
					 loginBtn.setBackgroundResource(R.drawable.login_btn_press);
			   }else{
					 canLogin = false;
					 loginBtn.setBackgroundResource(R.drawable.btn_off);				
			   }
		}
    }
	
	/**
	 * Runs 6000 ms after discovery was started for an admin login. With still no device info,
	 * loading ends and DataCache.deviceIsNull handles it; otherwise the admin request is sent, and
	 * a false return ends loading with a network tip.
	 */
	private void deviceFoundAdminLogin(){
	    if(DataCache.getInstance().getDeviceinfo() == null){
	    	mLoading.end();
	    	DataCache.getInstance().deviceIsNull(Login.this);	    	   
	    }else{
	        String pw = pwdEdit.getText().toString();
	   		if(!mUserManager.login_p(mHandler,DataCache.getInstance().getMac(), pw,DataCache.getInstance().getDeviceID())){
	   			mLoading.end();
	   			Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
	   		}
	   	}
	}
	
	private class loginOnClick implements OnClickListener {
		
		
		@Override
		public void onClick(View v) {
			// Taps do nothing until setLoginBackground has seen the required fields filled.
			if(canLogin){
				if(isAdminLogin){
					String pw = pwdEdit.getText().toString();
					if(DataCache.getInstance().isLogin() && DataCache.getInstance().getUserInfo().isAdmin()
					&& pw.equals(DataCache.getInstance().getUserInfo().getPassword())){//此处需判断是否已admin登陆且密码是否一致
						DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
						DataCache.getInstance().finishActivity(Login.this);
						return;
					}else{
						   if(DataCache.getInstance().getDeviceinfo() == null){
							   // 设备未发现时先启动发现，6秒后再尝试管理员登录
							   mLoading.start();
							   DiscoveryService.getInstance().onConnectionOpened();
							   Message msg = new Message();
							   msg.what = 2000;
							   // Loading stays shown while waiting, so Back in onKeyDown can
							   // cancel this pending 2000 message.
							   mHandler.sendMessageDelayed(msg, 6000);
							   									
						   }else{
						       adminLogin(pw);
						   }
					}
				}else{
				    skywifiUserLogin();
				}
				// Reached by every path except the early return for an already logged-in admin.
				DataCache.getInstance().hideInputMethodManager(Login.this);
			}
		}
		
		/**
		 * Closes the screen when DataCache already has this account logged in with the same
		 * password; otherwise sends the login. A true return starts the loading view, which
		 * handleLoginResponse requires before it acts on message 4; a false return shows a network
		 * tip.
		 */
		private void skywifiUserLogin(){
	           boolean isSuccess = false;
	           String pw = pwdEdit.getText().toString();
               String userName = accountEdit.getText().toString();
               if(DataCache.getInstance().isLogin() && userName.equals(DataCache.getInstance().getUserInfo().getAccount())
            		   && pw.equals(DataCache.getInstance().getUserInfo().getPassword())){//此处需判断是否已以该账号登陆且密码是否一致
                       DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
             		   DataCache.getInstance().finishActivity(Login.this);
            	   
               }else{
                   isSuccess = mUserManager.login(mHandler,DataCache.getInstance().getMac(),userName,pw,Constants.TERMINAL_TYPE,Constants.OS_TYPE,Build.VERSION.RELEASE,Build.MANUFACTURER,DataCache.getInstance().getDeviceID());
                   DataCache.getInstance().hideInputMethodManager(Login.this);
	               if(isSuccess){
		               mLoading.start();
	               }else{
	                   Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
	               }
                }				
		}
		
		/**
		 * Same pattern for the admin password: true starts loading to await message 4, false shows
		 * the network tip.
		 */
		private void adminLogin(String pw){
			boolean isSuccess = mUserManager.login_p(mHandler, DataCache.getInstance().getMac(), pw,DataCache.getInstance().getDeviceID());
		    DataCache.getInstance().hideInputMethodManager(Login.this);
		    if(isSuccess){
		        mLoading.start();
		    }else{
		        Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
		    }
		}
	}	
	
	
	/**
	 * userType 1 shows a tip and opens Bind for a result; any other value closes the login screen.
	 */
	public void startMainPage(){
	    if(DataCache.getInstance().userType() == 1){
	        Toast.makeText(this, R.string.no_bind_tips, Toast.LENGTH_SHORT).show();
		    Intent intent = new Intent(this, com.obbetia.intelligentrouter.activity.Bind.class);
		    startActivityForResult(intent, FORBIND);
		}else{
	        DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		    DataCache.getInstance().finishActivity(this);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned intent with a non-empty "register" extra
        // fills the account field.
        if(requestCode == REGISTER){
            if(data != null){
                String account = data.getStringExtra("register");
                if(account != null && !account.equals("")){
                    accountEdit.setText(account);
                }
            }
        }else if(requestCode == FORBIND){
            // Closes only when a login exists in DataCache after Bind returns; otherwise the user
            // stays here.
            if(DataCache.getInstance().isLogin()){
                DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                DataCache.getInstance().finishActivity(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Acts only while loading shows, so a reply arriving after Back ended the loading is dropped.
	 * A null obj gives a network error; status 200 goes on to startMainPage, and any other status
	 * passes its error code to Constants.showErrowCode.
	 */
	private void handleLoginResponse(Message msg){
		if(mLoading.isShow()){
			mLoading.end();
			if(msg.obj == null){
				Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}else{
				LoginResponse objResponse = (LoginResponse)msg.obj;
				if(objResponse.getStatusCode() == 200){
				    startMainPage();
				}else{
					Constants.showErrowCode(this,objResponse.getError_code());
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while loading cancels any pending 2000 retry, ends loading and returns false
		// without the default handling; otherwise the screen closes through DataCache before the
		// default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mLoading.isShow()){
				mHandler.removeMessages(2000);
				mLoading.end();
				return false;
			}else{
				DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// With mHandler null, the handler's check drops any message still queued, such as a
		// pending 2000 retry.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
