/*
 * Runs a two-step password reset screen: the first page takes an account plus an image captcha and
 * asks the server for a verification code, and the second page takes that code and a new password.
 * Captcha images are downloaded on background threads and handed to mHandler, which runs on the
 * main thread and also receives the UserManager replies (message what 16 for the code request, 18
 * for the reset). Text watchers keep the cached field lengths and the canGetCode/canRegister flags
 * current, and the button handlers check those flags. A successful reset shows a message, waits
 * one second through a delayed message, then returns the account to the caller and finishes.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

//找回密码界面
@SuppressLint("HandlerLeak")
public class FindPassword extends Activity {

    /**
     * Message what for a downloaded captcha, kept apart from the 16, 18 and 5000 codes that
     * mHandler also dispatches on.
     */
    private static final int GET_CODE_IMG = 4000;

    private TextView title;
    private ImageButton pwdDeleteBtn, returnBtn;
    private ImageButton accountDeleteBtn;

    private EditText accountEdit, pwdEdit, pictureCodeEdit, codeEdit;
    private Button findPasswordBtn, getCodeBtn;
    private CheckBox cBox;
    private Loading mLoadingView;
    private UserManager mUserManager;
    /**
     * Lengths cached by the text watchers so the two button-state methods can check all fields
     * without reading each EditText again.
     */
    private int pwdEditLength, codeEditLength, accountEditLength, pictureCodeLength;
    private EditTextLimit editTextLimit;
    /**
     * Set only by setRegisterBackground and setGetCodeBtnground; the click handlers return early
     * or show a hint when they are false.
     */
    private boolean canRegister, canGetCode;
    private ViewGroup getCodePage, registerPage;
    private ImageView codeImg;
    private Bitmap codeBitmap;
    /**
     * ID of the captcha image on screen, set on the main thread when a GET_CODE_IMG message is
     * handled; it stays null until the first download is delivered.
     */
    private String getCodeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.findpassword);
        DataCache.getInstance().addActivity(this);

        mUserManager = new UserManager();
        mLoadingView = new Loading(this, R.id.firstlogin_layout_loading);

        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.skywifi_find_password);

        editTextLimit = new EditTextLimit(this);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(FindPassword.this, editTextLimit);
            }
        });

        getCodePage = (ViewGroup) findViewById(R.id.first_page);
        registerPage = (ViewGroup) findViewById(R.id.second_page);
        codeImg = (ImageView) findViewById(R.id.code_img);
        // The first captcha is fetched at once, and tapping the image starts a new download, which
        // also replaces getCodeID.
        new Thread(new getCodePicTask()).start();
        codeImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new getCodePicTask()).start();
            }
        });

        accountEdit = (EditText) findViewById(R.id.account);

        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountEditLength = s.length();
                setGetCodeBtnground();
                // The delete button shows only while the field holds text and has focus, so
                // filling the field from code does not show it on an unfocused field.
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

        // hasFocus is not checked, so this runs both when the field gains focus and when it loses
        // it.
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (accountEditLength != 0) {
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                }
                pwdDeleteBtn.setVisibility(View.INVISIBLE);

            }
        });

        accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);

        accountDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");

            }
        });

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
        
        pictureCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdDeleteBtn.setVisibility(View.GONE);
                accountDeleteBtn.setVisibility(View.GONE);
                
            }
        });

        getCodeBtn = (Button) findViewById(R.id.get_code_btn);
        getCodeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns without feedback while the account or captcha field is empty.
                if (!canGetCode) {
                    return;
                }
                String userName = accountEdit.getText().toString();
                String pictureCode = pictureCodeEdit.getText().toString();
                if (isInputInvalid(userName)) {
                    return;
                }
                DataCache.getInstance().hideInputMethodManager(FindPassword.this);
                // getMessageCode returns false when the request can't be sent; in that case no
                // loading view is started and the reply on message 16 is not expected. The captcha
                // text and getCodeID go in together, so a new download before the tap changes
                // which ID is sent.
                if (mUserManager.getMessageCode(mHandler, userName, pictureCode, getCodeID, "findpwd")) {
                    mLoadingView.start();
                } else {
                    Toast.makeText(FindPassword.this, R.string.error_network_error, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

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

        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdDeleteBtn.setVisibility(View.INVISIBLE);
                accountDeleteBtn.setVisibility(View.INVISIBLE);
            }
        });

        pwdEdit = (EditText) findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            // Cursor range read after each edit and handed to EditTextLimit with the text.
            private int selectionStart, selectionEnd;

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
                // The selection is read after the edit, so selectionStart - 1 is the index of the
                // character just before the cursor, usually the one just typed.
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();
                if (s == null || s.length() == 0) {
                    return;
                } else {

                    editTextLimit.setMsg(getResources().getString(R.string.tips_user_password));
                    // The guard keeps charAt from being called with -1 when the cursor is at the
                    // start. 32 is the same upper bound that the length hint in
                    // findPasswordOnClick uses.
                    if (selectionStart > 0) {
                        editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(),
                                32, selectionStart, selectionEnd);
                    }
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pwdEditLength != 0) {
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                accountDeleteBtn.setVisibility(View.INVISIBLE);
            }
        });

        pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);

        pwdDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });

        findPasswordBtn = (Button) findViewById(R.id.find_password_btn);
        findPasswordBtn.setOnClickListener(new findPasswordOnClick());

        cBox = (CheckBox) findViewById(R.id.open_pwd);
        cBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            /**
             * 当CheckBox选中状态发生改变时，调用此方法
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // Masks the password again.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                // setInputType can move the cursor, so it is put back at the end of the text each
                // time visibility is toggled.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });

        // Runs after all listeners are attached, so the account watcher updates accountEditLength
        // and the get-code button state, and the next line puts the cursor at the end.
        accountEdit.setText(getIntent().getStringExtra("account"));
        accountEdit.setSelection(accountEditLength);

    }

    /**
     * In English locale only an email counts as valid; otherwise a phone number or an email
     * counts. Returns true for invalid input and shows a centered toast in that case, so callers
     * only need to return.
     */
    private boolean isInputInvalid(String userName) {
        boolean isInputInvalid;
        if (DataCache.getInstance().isEnglish()) {
            isInputInvalid = !DataCache.getInstance().isEmail(userName);
        } else {
            isInputInvalid = !DataCache.getInstance().isPhoneNumber(userName)
                    && !DataCache.getInstance().isEmail(userName);
        }
        if (isInputInvalid) {
            Toast toast = Toast.makeText(FindPassword.this, R.string.tips_phone_or_email_invalid,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return isInputInvalid;
    }

    /**
     * Sends the reset only when canRegister is true and the account passes isInputInvalid; the
     * password is encoded by BqsPwdEnc before it is passed to UserManager.
     */
    private class findPasswordOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            Toast toast;
            if (canRegister) {
                String pwd = pwdEdit.getText().toString();
                String userName = accountEdit.getText().toString();
                // Despite the local's name, this is the text of codeEdit, the verification code
                // from the second page.
                String pictureCode = codeEdit.getText().toString();
                if (!isInputInvalid(userName)) {
                    pwd = BqsPwdEnc.enc(pwd);
                    if (mUserManager.findPassword(mHandler, userName, pictureCode, pwd)) {
                        mLoadingView.start(R.string.loading_txt_find_password);
                        DataCache.getInstance().hideInputMethodManager(FindPassword.this);
                    } else {
                        Toast.makeText(FindPassword.this, R.string.error_network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (pwdEditLength < 6 || pwdEditLength > 32) {
                // Reached only when canRegister is false and the password length is outside 6 to
                // 32; with a valid password but an empty account or code field, no hint appears.
                // Each "1" in the template becomes 6 and each "2" becomes 32.
                String tips = getString(R.string.tips_pwd_length_limit).replace("1", "6")
                        .replace("2", "32");
                toast = Toast.makeText(FindPassword.this, tips, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

    /**
     * Needs a non-empty account, a password of at least 6 characters and a non-empty code; the
     * upper bound of 32 is not checked here.
     */
    private void setRegisterBackground() {
        if (accountEditLength != 0 && pwdEditLength >= 6 && codeEditLength != 0) {
            canRegister = true;
            findPasswordBtn.setBackgroundResource(R.drawable.login_btn_press);
        } else {
            canRegister = false;
            findPasswordBtn.setBackgroundResource(R.drawable.btn_off);
        }

    }

    /**
     * Needs only a non-empty account and captcha text; the account format is checked later by
     * isInputInvalid when the button is tapped.
     */
    private void setGetCodeBtnground() {
        if (accountEditLength != 0 && pictureCodeLength != 0) {
            canGetCode = true;
            getCodeBtn.setBackgroundResource(R.drawable.login_btn_press);
        } else {
            canGetCode = false;
            getCodeBtn.setBackgroundResource(R.drawable.btn_off);
        }

    }

    /**
     * A null msg.obj means no response came back. On status 200 the loading view switches to a
     * success message and finishPasswordFinish runs about 1000 ms later through message 5000.
     */
    private void handleFindPasswordResponse(Message msg) {
        mLoadingView.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                // Delayed message 5000 leads to findPasswordFinish; if the activity is destroyed
                // first, mHandler is null and handleMessage drops it.
                mHandler.sendEmptyMessageDelayed(5000, 1000);
                mLoadingView.startSet(R.string.loading_txt_find_password_success);
            } else {
                Constants.showErrowCode(this, objResponse.getError_code());

            }
        }
    }

    /**
     * Returns result code 0 with the current account text under "register", then closes the screen
     * through DataCache together with editTextLimit.
     */
    public void findPasswordFinish() {
        Intent intent = new Intent();
        intent.putExtra("register", accountEdit.getText().toString());
        setResult(0, intent);
        DataCache.getInstance().finishActivity(FindPassword.this, editTextLimit);
    }

    /**
     * Created on the main thread, so each branch here, including the captcha update sent from a
     * worker thread, runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // onDestroy sets mHandler to null, so messages still queued afterwards, such as a late
            // captcha or the delayed 5000, are ignored.
            if (mHandler != null) {
                switch (msg.what) {
                    case 16:
                        handleGetMessageCodeResponse(msg);
                        break;
                    case 18:
                        handleFindPasswordResponse(msg);
                        break;
                    case 5000:
                        findPasswordFinish();
                        break;
                    case GET_CODE_IMG:
                        // The ID is stored even when the download returned null, so it always
                        // matches the most recent attempt.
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
                    default:
                        break;
                }

            }
        };
    };

    /**
     * Run on a plain Thread, not scheduled on a Timer. Each run builds a 32-character hex ID by
     * removing the four hyphens from a random UUID and downloads the matching image.
     */
    private class getCodePicTask extends TimerTask {

        @Override
        public void run() {
            // Example: a UUID of 36 characters with four hyphens becomes 32 hex characters.
            String codeID = UUID.randomUUID().toString().replaceAll("-", "");
            Bitmap bitmap = VCodePictureDownload.getCodeBitmap(codeID);
            codeBitmap = bitmap;
            Message msg = new Message();
            msg.obj = bitmap;
            msg.what = GET_CODE_IMG;
            Bundle data = new Bundle();
            data.putString("codeID", codeID);
            msg.setData(data);
            // Copied into a local so a null set by onDestroy between the check and the send can't
            // make the send use null.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * On success the page switches from the captcha form to the code and password form. The toast
     * depends on whether the account contains "@", treated here as an email.
     */
    public void handleGetMessageCodeResponse(Message msg) {
        mLoadingView.end();
        if (msg.obj == null) {
            // After a failure a new captcha is downloaded and the old answer is cleared, so the
            // next request uses a new ID and answer pair.
            new Thread(new getCodePicTask()).start();
            pictureCodeEdit.setText("");
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse obj = (NoBodyResponse) msg.obj;
            String userName = accountEdit.getText().toString();
            int tips;
            if (obj.getStatusCode() == 200) {
                if (userName.contains("@")) {
                    tips = R.string.get_mail_code_success;
                } else {
                    tips = R.string.get_message_code_success;
                }
                Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                getCodePage.setVisibility(View.GONE);
                registerPage.setVisibility(View.VISIBLE);
            } else {
                new Thread(new getCodePicTask()).start();
                pictureCodeEdit.setText("");
                // These two error codes get their own texts, picked by the same "@" test; any
                // other code goes to Constants.showErrowCode.
                if ("31209".equals(obj.getError_code())) {
                    if (userName.contains("@")) {
                        tips = R.string.get_message_code_fail_2;
                    } else {
                        tips = R.string.get_message_code_fail_1;
                    }
                    Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                } else if ("31220".equals(obj.getError_code())) {
                    if (userName.contains("@")) {
                        tips = R.string.errorcode_31220_2;
                    } else {
                        tips = R.string.errorcode_31220_1;
                    }
                    Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                } else {

                    Constants.showErrowCode(this, obj.getError_code());
                }
            }
        }

    }

    /**
     * Back while the loading view is showing only closes that view; otherwise DataCache closes the
     * screen before the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning false here skips super.onKeyDown, so this press does not reach the
                // default back handling.
                if (mLoadingView.isShow()) {
                    mLoadingView.end();
                    return false;
                }
                DataCache.getInstance().finishActivity(this, editTextLimit);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // Must come first so replies and delayed messages that arrive after this point are dropped
        // by the null checks in handleMessage and getCodePicTask.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

}
