/*
 * Runs the router's first-time setup as a series of pages in one screen. The pages are a WAN
 * check, an optional dial-up account, Wi-Fi name and password, and router name and admin password.
 * Each page is a layout that is shown or hidden with a slide animation. Text watchers keep
 * per-field lengths and "can go next" flags current, and the Next buttons read them. The Next
 * buttons then submit through RouterManager.routerInitConfig. Replies come back as messages to
 * mHandler, which then either reconnects the phone to the new Wi-Fi (local) or polls the router
 * status (remote) before finishing the activity.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.common.WifiConnect.WifiCipherType;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.Deviceinfo;

/**
 * 首次配置界面
 * 
 */
@SuppressLint("HandlerLeak")
public class Guide extends Activity {

    private TextView title;
    private ImageView returnBtn;
    private TextView noNeedDial;// 无需拨号
    private ImageView bigSet, smallSet;// 设置路由器界面的齿轮动画
    private View guideView_1, guideView_2;// 当WAN口无连接时的第一布
    private LinearLayout wifiLayout, internetLayout, routerLayout, SettingLayout, setFailLayout;// wifi上网路由器设置，主页，设置中详情页
    private EditText wifiName, wifiPwd, internetAccount, internetPwd, routerName, adminPwd;
    private CheckBox wifiEye, internetEye, routerEye;// 显示明文密码
    private Button wifiNext, routerNext;
    private Button retryBtn, skipBtn, dialBtn, noDialBtn, manualBtn, wan_retryBtn;// 设置完成页面的尝试路由器或者稍候操作按钮
    private Button routerBack, internetNext, wifiBack;// 返回按钮
    private EditTextLimit editTextLimit;// 检测输入的参数是否合法
    private Loading mLoading;
    /**
     * Set only by the text watchers from the cached lengths below; the Next click handlers read
     * them instead of re-measuring the fields.
     */
    private boolean wifiCanNext, internetCanNext, routerCanNext;// 页面的下一步按钮是否能（以登时变色）
    private TextView settingTips;
    /**
     * Each watcher sees only its own field's text, so these cached lengths let one field's watcher
     * decide Next using its partner field's length.
     */
    private int wifiNameLength;// wifi名称的字符长度
    private int wifiPwdLength;// wifi密码的字符长度
    private int routerNameLength;// 路由器名称的字符长度
    private int adminPwdLength;// 管理员密码的字符长度
    private int internetAccountLength;// 拨号用户的字符长度
    private int internetPwdLength;// 拨号密码的字符长度
    private ImageButton wifiNameDelete, wifiPwdDelete, routerNameDelete, adminPwdDelete, internetAccountDelete, internetPwdDelete;// wifi信息的删除按钮
    /**
     * Rewritten by the dial-up watchers: "0" only while both account and password are non-empty,
     * otherwise "1"; sent unchanged as the network type at submit.
     */
    private String network_type = "1";// 0使用PPPoE拨号上网, 1无需拨号
    private RouterManager mRouterManager;
    private AnimationController aController;
    /**
     * Read from DataCache at submit time; handleRouterInitConfigRes compares it with "_5G" to
     * choose which SSID the phone reconnects to.
     */
    private String wifiType = null;
    // The admin password that the last submit set on the router, before its MD5.
    private String adminPassword;
    // 是否有wan口，没有wan口时跳过上网设置
    private boolean has_wan = true;
    // 已获取配置信息的次数
    private int getConfigCount = 0;

    /**
     * Distinct from the other what codes the handler switches on (47, 306, 350, 5000), so a
     * polling message is never taken for a reply.
     */
    private static final int GET_ROUTER_CONFIG = 10000;

    /**
     * Created during field setup, so it is bound to the main thread's looper and every reply below
     * runs on the UI thread. The mHandler null checks skip work for messages that arrive after
     * onDestroy cleared the field.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 47:
                if (mHandler != null) {
                    // handleRouterInitConfigRes casts obj to NoBodyResponse, or treats null as
                    // failure.
                    handleRouterInitConfigRes(msg);
                }
                break;
            case 306:// 获取网络类型是否无网络或者DHCP连接成功 
                handleGetNetTypeDetect(msg);
                break;

            // Remote-mode poll. It reschedules itself every 5 s until the cached router status
            // shows configured and reachable. Starting from getConfigCount 0, the count test lets
            // 16 reschedules happen (0 through 15), so the 17th unsuccessful check gives up and
            // finishes. That is about 85 s after the first poll.
            case Guide.GET_ROUTER_CONFIG:
                if (mHandler != null) {
                    if (DataCache.getInstance().getmRouterStatus().isHas_config()
                            && !DataCache.getInstance().getmRouterStatus().isIs_router_unreachable()) {
                        // Shows the success text, then finishes the guide one second later through
                        // case 5000.
                        mHandler.sendEmptyMessageDelayed(5000, 1000);
                        mLoading.startSet(R.string.loading_txt_initialization_data_succeed);
                        DataCache.getInstance().getmRouterStatus().setHas_config(true);
                    } else {
                        if (getConfigCount <= 15) {
                            getConfigCount++;
                            mHandler.sendEmptyMessageDelayed(GET_ROUTER_CONFIG, 5000);
                        } else {
                            DataCache.getInstance().finishActivity(Guide.this, editTextLimit);
                        }
                    }
                }
                break;

            case 5000:
                // 延迟结束引导页面
                DataCache.getInstance().finishActivity(Guide.this, editTextLimit);
                break;
            case 350:
                if (mHandler != null) {
                    // The success flag is read as a Boolean from msg.obj.
                    wifiConnectSuccess(msg);
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.guide);

        // Registers with DataCache, which later closes this screen through finishActivity.
        DataCache.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.guide_internet_set);
        returnBtn = (ImageView) findViewById(R.id.return_img);
        aController = new AnimationController(this);
        aController.setSlide_right_in();
        aController.setSlide_left_in();
        aController.setClockwise_rotate();
        aController.setAnticlockwise_rotate();

        mRouterManager = new RouterManager();
        editTextLimit = new EditTextLimit(this);
        mLoading = new Loading(this, R.id.loading);
        returnBtn.setVisibility(View.GONE);
        // All four init methods must run before the setText calls below, because those calls fire
        // the text watchers, which touch the delete and Next buttons that the init methods look
        // up.
        initFirstView();
        initInternet();
        initWifi();
        initRouter();
        Deviceinfo deviceinfo = DataCache.getInstance().getDeviceinfo();
        // Remote mode takes the names and WAN flag from the cached router status; locally they
        // come from Deviceinfo, where only the string "1" means a WAN port. If neither source is
        // available, has_wan stays true.
        if (DataCache.getInstance().isRemote()) {
            routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
            wifiName.setText(DataCache.getInstance().getmRouterStatus().getName());
            has_wan = DataCache.getInstance().getmRouterStatus().isHas_wan();
        } else if (deviceinfo != null) {
            wifiName.setText(deviceinfo.getRouter_name());
            routerName.setText(deviceinfo.getRouter_name());
            has_wan = ("1").equals(deviceinfo.getHas_wan());
        }
        if (!has_wan) {
            // Without a WAN port the dial-up page is never reachable, so the Wi-Fi page's Back
            // button is hidden.
            wifiBack.setVisibility(View.GONE);
        }
        // Puts the cursor after the prefilled text.
        routerName.setSelection(routerName.getText().toString().length());
        wifiName.setSelection(wifiName.getText().toString().length());

        SettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        smallSet = (ImageView) findViewById(R.id.small_set);
        bigSet = (ImageView) findViewById(R.id.big_set);
        settingTips = (TextView) findViewById(R.id.guide_sys_seting_tips);

        // 设置失败时的布局
        setFailLayout = (LinearLayout) findViewById(R.id.setting_fail_layout);
        retryBtn = (Button) findViewById(R.id.retry);
        // From the failure layout, goes back to the Wi-Fi page so the user can edit and submit
        // again.
        retryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                title.setText(R.string.guide_wifi_set);
                wifiLayout.setVisibility(View.VISIBLE);
                routerLayout.setVisibility(View.GONE);
                setFailLayout.setVisibility(View.GONE);
            }
        });
        skipBtn = (Button) findViewById(R.id.skip);
        skipBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(Guide.this, editTextLimit);
            }
        });
        // A caller may pass the already detected network type. If it is present, the matching
        // guide view is chosen at once without a request. A type other than disconnected or DHCP
        // leaves both views as the layout defines them.
        String netType = getIntent().getStringExtra("netType");
        // 没有wan口时不检测网络类型，直接进入wifi设置

        if (has_wan) {
            if (netType != null && !netType.equals("")) {
                if (GetNetTypeDetectResponse.NETTYPE_DISCONNECT.equals(netType)) {
                    guideView_1.setVisibility(View.VISIBLE);
                    guideView_2.setVisibility(View.GONE);
                } else if (GetNetTypeDetectResponse.NETTYPE_DHCP.equals(netType)) {

                    guideView_2.setVisibility(View.VISIBLE);
                    title.setText(R.string.guide_wan_check);
                    guideView_1.setVisibility(View.GONE);
                }
            } else {
                // The loading indicator is shown only when the request was actually sent;
                // handleGetNetTypeDetect ends it.
                if (mRouterManager.getNetTypeDetect(mHandler)) {
                    mLoading.onlyStart();
                }
            }
        } else {
            // No WAN port: skips network detection and the dial-up page, sliding straight to the
            // Wi-Fi page.
            internetLayoutNext();
        }

    }

    private void initFirstView() {
        guideView_1 = findViewById(R.id.guide_1);
        wan_retryBtn = (Button) findViewById(R.id.guide_1_retry);
        manualBtn = (Button) findViewById(R.id.guide_1_manual_set);
        // Repeats WAN detection; a false return from getNetTypeDetect means no request was sent,
        // so only a toast appears.
        wan_retryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRouterManager.getNetTypeDetect(mHandler)) {
                    mLoading.onlyStart();
                } else {
                    Toast.makeText(Guide.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        manualBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 手动设置
                guideView_1.setVisibility(View.GONE);
            }
        });

        guideView_2 = findViewById(R.id.guide_2);
        dialBtn = (Button) findViewById(R.id.dial_btn);
        noDialBtn = (Button) findViewById(R.id.no_dial_btn);
        // Dial-up chosen: hides the prompt so the dial-up account page under it stays in use.
        dialBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                guideView_2.setVisibility(View.GONE);
            }
        });
        // No dial-up: goes straight to Wi-Fi and hides its Back button, so Back cannot return to
        // the dial-up page.
        noDialBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                guideView_2.setVisibility(View.GONE);
                internetLayoutNext();
                wifiBack.setVisibility(View.GONE);
            }
        });
    }

    /**
     * WIFI信息填写页面
     */
    public void initWifi() {
        wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
        wifiName = (EditText) findViewById(R.id.wifi_name);
        // Next is enabled only with a non-empty name and a password of at least 8 characters. For
        // example, name "Home" with a 7-character password leaves it off, and typing an 8th
        // character turns it on.
        wifiName.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                wifiNameLength = s.length();
                if (wifiNameLength == 0) {
                    wifiNameDelete.setVisibility(View.GONE);
                    wifiCanNext = false;
                    wifiNext.setBackgroundResource(R.drawable.btn_off);
                } else {
                    if (wifiName.hasFocus()) {
                        wifiNameDelete.setVisibility(View.VISIBLE);
                    }
                    if (wifiPwdLength > 7) {
                        wifiCanNext = true;
                        wifiNext.setBackgroundResource(R.drawable.login_btn_press);
                    } else {
                        wifiCanNext = false;
                        wifiNext.setBackgroundResource(R.drawable.btn_off);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // selectionStart > 0 is required because the character before the cursor, the one
                // just typed, is passed to the limit check; with the cursor at 0 there is none.
                // The name limit is 28, against 32 for the other fields.
                selectionStart = wifiName.getSelectionStart();
                selectionEnd = wifiName.getSelectionEnd();
                if (s != null && s.length() != 0) {
                    editTextLimit.setMsg("");
                    if (selectionStart > 0) {
                        editTextLimit.wifiNameLimit(s, s.charAt(selectionStart - 1), s.length(), 28, selectionStart,
                                selectionEnd);
                    }
                }
            }
        });
        wifiName.setOnFocusChangeListener(new OnFocusChangeImpl());

        wifiPwd = (EditText) findViewById(R.id.wifi_pwd);
        wifiPwd.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                wifiPwdLength = s.length();
                if (wifiPwdLength == 0) {
                    wifiPwdDelete.setVisibility(View.GONE);
                } else {
                    if (wifiPwd.hasFocus()) {
                        wifiPwdDelete.setVisibility(View.VISIBLE);
                    }
                }
                // Re-evaluates Next here too, because typing in the password never fires the name
                // watcher.
                if (wifiNameLength != 0 && wifiPwdLength > 7) {
                    wifiCanNext = true;
                    wifiNext.setBackgroundResource(R.drawable.login_btn_press);
                } else {
                    wifiCanNext = false;
                    wifiNext.setBackgroundResource(R.drawable.btn_off);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = wifiPwd.getSelectionStart();
                selectionEnd = wifiPwd.getSelectionEnd();
                if (s != null && s.length() != 0) {
                    // The message is set just before the check so that EditTextLimit holds the
                    // password tip.
                    editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
                    if (selectionStart > 0) {
                        editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,
                                selectionEnd);
                    }
                }
            }
        });
        wifiPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

        wifiNameDelete = (ImageButton) findViewById(R.id.wifi_name_delete);
        wifiPwdDelete = (ImageButton) findViewById(R.id.wifi_pwd_delete);

        wifiEye = (CheckBox) findViewById(R.id.wifi_open_pwd);
        wifiEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

        wifiNameDelete.setOnClickListener(new OnDeleteClick());
        wifiPwdDelete.setOnClickListener(new OnDeleteClick());

        wifiBack = (Button) findViewById(R.id.wifi_set_back_btn);
        wifiBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiLayoutBack();
            }
        });
        wifiNext = (Button) findViewById(R.id.wifi_set_next_btn);
        // The name rule is checked first with the name tip loaded. When Next is still disabled,
        // only a too-short password (under 8) gets a toast; an empty name stays silent.
        wifiNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextLimit.setMsg(getString(R.string.tips_wifi_name));
                // 必须以字母或者数字开头，不能以空格结尾
                if (editTextLimit.startWithLetterAndNumber(wifiName.getText().toString())
                        && !editTextLimit.endWidthSpace(wifiName.getText().toString())) {
                    if (!wifiCanNext) {
                        if (wifiPwdLength < 8) {
                            Toast toast = Toast.makeText(Guide.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0); // 此处设置居中
                            toast.show();
                        }
                    } else {
                        String account = internetAccount.getText().toString();
                        String i_password = internetPwd.getText().toString();
                        String name = wifiName.getText().toString();
                        String w_password = wifiPwd.getText().toString();
                        // From this page the router name and admin password are copied from the
                        // Wi-Fi name and Wi-Fi password. The plain password is kept in
                        // adminPassword, and only its MD5 is sent.
                        String router_name = name;
                        String admin_password = w_password;
                        adminPassword = admin_password;
                        admin_password = MD5.md5(admin_password);

                        // 获取wifi网络类型，2.4G或5G
                        wifiType = DataCache.getInstance().getWifiType();

                        // The 5 GHz network gets the same password and the name with "_5G"
                        // appended. The progress screen appears only when routerInitConfig returns
                        // true; otherwise the page stays unchanged.
                        boolean isSuccess = mRouterManager.routerInitConfig(mHandler, router_name, account, i_password,
                                network_type, null, null, null, null, name, w_password, name + "_5G", w_password,
                                admin_password);
                        if (isSuccess) {

                            if (DataCache.getInstance().isRemote()) {
                                settingTips.setText(R.string.guide_sys_remote_setting_tips);
                            } else {
                                settingTips.setText(R.string.guide_sys_setting_tips);
                            }

                            startSetting();
                        }
                    }
                }
            }
        });
    }

    public void initRouter() {
        routerLayout = (LinearLayout) findViewById(R.id.router_layout);

        routerName = (EditText) findViewById(R.id.router_name);
        // Here Next needs a non-empty router name and an admin password of at least 6 characters.
        routerName.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                routerNameLength = s.length();
                if (routerNameLength == 0) {
                    routerNameDelete.setVisibility(View.GONE);
                    routerCanNext = false;
                    routerNext.setBackgroundResource(R.drawable.btn_off);
                } else {
                    if (routerName.hasFocus()) {
                        routerNameDelete.setVisibility(View.VISIBLE);
                    }
                    if (adminPwdLength > 5) {
                        routerCanNext = true;
                        routerNext.setBackgroundResource(R.drawable.login_btn_press);
                    } else {
                        routerCanNext = false;
                        routerNext.setBackgroundResource(R.drawable.btn_off);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = routerName.getSelectionStart();
                selectionEnd = routerName.getSelectionEnd();
                if (s != null && s.length() != 0) {
                    editTextLimit.setMsg(getString(R.string.tips_router_name));
                    if (selectionStart > 0) {
                        editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,
                                selectionEnd);
                    }
                }
            }
        });

        adminPwd = (EditText) findViewById(R.id.admin_pwd);
        adminPwd.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adminPwdLength = s.length();
                // Unlike the name watcher, this one evaluates Next before updating the delete
                // button, but both keep the same rule.
                if (routerNameLength != 0 && adminPwdLength > 5) {
                    routerCanNext = true;
                    routerNext.setBackgroundResource(R.drawable.login_btn_press);
                } else {
                    routerCanNext = false;
                    routerNext.setBackgroundResource(R.drawable.btn_off);
                }
                if (adminPwdLength == 0) {
                    adminPwdDelete.setVisibility(View.GONE);
                } else {
                    if (adminPwd.hasFocus()) {
                        adminPwdDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = adminPwd.getSelectionStart();
                selectionEnd = adminPwd.getSelectionEnd();
                if (s != null && s.length() != 0) {
                    editTextLimit.setMsg(getString(R.string.tips_admin_password));
                    if (selectionStart > 0) {
                        editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,
                                selectionEnd);
                    }
                }
            }
        });
        routerName.setOnFocusChangeListener(new OnFocusChangeImpl());
        adminPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

        routerNameDelete = (ImageButton) findViewById(R.id.router_name_delete);
        adminPwdDelete = (ImageButton) findViewById(R.id.admin_pwd_delete);
        routerNameDelete.setOnClickListener(new OnDeleteClick());
        adminPwdDelete.setOnClickListener(new OnDeleteClick());

        routerEye = (CheckBox) findViewById(R.id.router_open_pwd);
        routerEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

        routerBack = (Button) findViewById(R.id.router_set_back_btn);
        routerBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                routerLayoutBack();
            }
        });

        routerNext = (Button) findViewById(R.id.router_set_next_btn);
        routerNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!routerCanNext) {
                    // The tip text has every "1" replaced with "6" and then every "2" with "32". A
                    // tip holding "1" and "2" as its bounds therefore reads 6 and 32, matching the
                    // 6-character minimum above and the 32 limit in the watcher.
                    if (adminPwdLength < 6) {
                        String tips = getString(R.string.tips_pwd_length_limit);
                        tips = tips.replace("1", "6");
                        tips = tips.replace("2", "32");
                        Toast toast = Toast.makeText(Guide.this, tips, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0); // 此处设置居中
                        toast.show();
                    }
                } else {
                    // Unlike the Wi-Fi page, this page sends the router name and admin password
                    // the user typed separately. The Wi-Fi values and dial-up values still come
                    // from their own pages.
                    String router_name = routerName.getText().toString();
                    String admin_password = adminPwd.getText().toString();
                    adminPassword = admin_password;
                    admin_password = MD5.md5(admin_password);

                    String account = internetAccount.getText().toString();
                    String i_password = internetPwd.getText().toString();

                    String name = wifiName.getText().toString();
                    String w_password = wifiPwd.getText().toString();

                    // 获取wifi网络类型，2.4G或5G
                    wifiType = DataCache.getInstance().getWifiType();

                    editTextLimit.setMsg(getString(R.string.tips_router_name));
                    // The router name is validated only after Next is enabled, using the
                    // router-name tip; a failing name submits nothing.
                    if (editTextLimit.startWithLetterAndNumber(router_name)
                            && !editTextLimit.endWidthSpace(router_name)) {
                        boolean isSuccess = mRouterManager.routerInitConfig(mHandler, router_name, account, i_password,
                                network_type, null, null, null, null, name, w_password, name + "_5G", w_password,
                                admin_password);
                        if (isSuccess) {

                            if (DataCache.getInstance().isRemote()) {
                                settingTips.setText(R.string.guide_sys_remote_setting_tips);
                            } else {
                                settingTips.setText(R.string.guide_sys_setting_tips);
                            }

                            startSetting();
                        }
                    }
                }
            }
        });
    }

    /**
     * 键入上网账号信息界面
     */
    public void initInternet() {
        internetLayout = (LinearLayout) findViewById(R.id.internet_layout);
        internetAccount = (EditText) findViewById(R.id.internet_account);
        internetAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                internetAccountLength = s.length();

                if (internetAccountLength == 0) {
                    internetAccountDelete.setVisibility(View.GONE);
                } else {
                    if (internetAccount.hasFocus()) {
                        internetAccountDelete.setVisibility(View.VISIBLE);
                    }
                }
                // Filling both fields switches the network type to "0"; clearing either reverts it
                // to "1". The same rule is repeated in the password watcher.
                if (internetPwdLength != 0 && internetAccountLength != 0) {
                    internetCanNext = true;
                    network_type = "0";
                    internetNext.setBackgroundResource(R.drawable.login_btn_press);
                } else {
                    internetCanNext = false;
                    network_type = "1";
                    internetNext.setBackgroundResource(R.drawable.btn_off);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        internetAccount.setOnFocusChangeListener(new OnFocusChangeImpl());

        internetPwd = (EditText) findViewById(R.id.internet_pwd);
        internetPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                internetPwdLength = s.length();
                if (internetPwdLength == 0) {
                    internetPwdDelete.setVisibility(View.GONE);
                } else {
                    if (internetPwd.hasFocus()) {
                        internetPwdDelete.setVisibility(View.VISIBLE);
                    }
                }
                if (internetPwdLength != 0 && internetAccountLength != 0) {
                    internetCanNext = true;
                    network_type = "0";
                    internetNext.setBackgroundResource(R.drawable.login_btn_press);
                } else {
                    internetCanNext = false;
                    network_type = "1";
                    internetNext.setBackgroundResource(R.drawable.btn_off);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        internetPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

        internetAccountDelete = (ImageButton) findViewById(R.id.internet_account_delete);
        internetPwdDelete = (ImageButton) findViewById(R.id.internet_pwd_delete);
        internetAccountDelete.setOnClickListener(new OnDeleteClick());
        internetPwdDelete.setOnClickListener(new OnDeleteClick());

        internetEye = (CheckBox) findViewById(R.id.internet_open_pwd);
        internetEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

        noNeedDial = (TextView) findViewById(R.id.no_need_dial);
        noNeedDial.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the two fields fires their watchers, which also reset network_type to
                // "1" and disable this page's Next, before the slide to Wi-Fi.
                network_type = "1";
                internetAccount.setText("");
                internetPwd.setText("");
                internetLayoutNext();
            }
        });

        internetNext = (Button) findViewById(R.id.internet_set_next_btn);
        internetNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A disabled Next does nothing and shows no tip.
                if (internetCanNext) {
                    internetLayoutNext();
                }
            }
        });
    }

    /**
     * 布局界面切换
     * 
     * @param bIn
     * @param bOut
     * @param txt
     * @param an
     */
    public void layoutSlide(ViewGroup bIn, ViewGroup bOut, int txt, Animation an) {
        bIn.clearAnimation();
        bIn.startAnimation(an);
        title.setText(txt);
        bIn.setVisibility(View.VISIBLE);
        bOut.setVisibility(View.GONE);
    }

    public void routerLayoutBack() {
        layoutSlide(wifiLayout, routerLayout, R.string.guide_wifi_set, aController.getSlide_left_in());
    }

    /**
     * Slides Wi-Fi in from the dial-up page; the other three slide helpers pair pages the same way
     * with their own title and direction.
     */
    public void internetLayoutNext() {
        layoutSlide(wifiLayout, internetLayout, R.string.guide_wifi_set, aController.getSlide_right_in());
    }

    public void wifiLayoutBack() {
        layoutSlide(internetLayout, wifiLayout, R.string.guide_internet_set, aController.getSlide_left_in());
    }

    public void wifiLayoutNext() {
        layoutSlide(routerLayout, wifiLayout, R.string.guide_router_set, aController.getSlide_right_in());
    }

    /**
     * Switches to the progress view with two gears rotating in opposite directions. Only
     * wifiLayout is hidden here.
     */
    public void startSetting() {
        title.setText(R.string.guide_sys_set);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the focused view to close the keyboard.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        smallSet.clearAnimation();
        bigSet.clearAnimation();
        smallSet.startAnimation(aController.getClockwise_rotate());
        bigSet.startAnimation(aController.getAnticlockwise_rotate());
        SettingLayout.setVisibility(View.VISIBLE);
        wifiLayout.setVisibility(View.GONE);

    }

    /**
     * Called on every failure path so the gears stop spinning behind the failure layout.
     */
    public void hideSetting() {
        SettingLayout.setVisibility(View.GONE);
        smallSet.clearAnimation();
        bigSet.clearAnimation();
    }

    /**
     * Shows btn1, the delete button of the field that fired, only when that field has text, and
     * always hides btn2, the partner field's delete button. Because the listener ignores hasFocus,
     * the same call runs on focus gain and loss, so the final state depends on which field's
     * callback runs last.
     */
    public void OnFocusChange(int i, ImageButton btn1, ImageButton btn2) {
        if (i != 0) {
            btn1.setVisibility(View.VISIBLE);
        }
        btn2.setVisibility(View.GONE);
    }

    /**
     * 切换密码输入框的明文/密文显示
     */
    public class OnCheckChangeImpl implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // adminPwd is the fallback if the id matches none of the cases.
            EditText edit = adminPwd;
            switch (buttonView.getId()) {
            case R.id.router_open_pwd:
                edit = adminPwd;
                break;
            case R.id.wifi_open_pwd:
                edit = wifiPwd;
                break;
            case R.id.internet_open_pwd:
                edit = internetPwd;
                break;
            }
            if (isChecked) {
                // Visible-password shows the text in clear; the password variation masks it.
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type moves the cursor, so it is put back at the end.
            edit.setSelection(edit.getText().toString().length());
        }

    }

    /**
     * Each clear fires that field's watcher, which hides this delete button and recomputes Next.
     */
    public class OnDeleteClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.router_name_delete:
                routerName.setText("");
                break;
            case R.id.admin_pwd_delete:
                adminPwd.setText("");
                break;
            case R.id.wifi_name_delete:
                wifiName.setText("");
                break;
            case R.id.wifi_pwd_delete:
                wifiPwd.setText("");
                break;
            case R.id.internet_account_delete:
                internetAccount.setText("");
                break;
            case R.id.internet_pwd_delete:
                internetPwd.setText("");
                break;
            }
        }
    }

    private class OnFocusChangeImpl implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.router_name:
                OnFocusChange(routerNameLength, routerNameDelete, adminPwdDelete);
                break;
            case R.id.wifi_name:
                OnFocusChange(wifiNameLength, wifiNameDelete, wifiPwdDelete);
                break;
            case R.id.wifi_pwd:
                OnFocusChange(wifiPwdLength, wifiPwdDelete, wifiNameDelete);
                break;
            case R.id.admin_pwd:
                OnFocusChange(adminPwdLength, adminPwdDelete, routerNameDelete);
                break;
            case R.id.internet_account:
                OnFocusChange(internetAccountLength, internetAccountDelete, internetPwdDelete);
                break;
            case R.id.internet_pwd:
                OnFocusChange(internetPwdLength, internetPwdDelete, internetAccountDelete);
                break;

            }
        }

    }

    /**
     * 初始化路由器完成
     * 
     * @param msg
     */
    public void handleRouterInitConfigRes(Message msg) {

        // A null reply means the request produced no response: the failure layout is shown and the
        // gears stop.
        if (msg.obj == null) {
            setFailLayout.setVisibility(View.VISIBLE);
            hideSetting();
        } else {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                if (DataCache.getInstance().getUserInfo() != null && DataCache.getInstance().getUserInfo().isAdmin()) {
                    // Only an admin user's stored password is replaced. It is replaced with the
                    // plain text of the password that the submit set, not its MD5.
                    DataCache.getInstance().getUserInfo().setPassword(adminPassword);
                }
                // Remote: restarts the poll counter so a new submit gets the full number of
                // GET_ROUTER_CONFIG checks.
                if (DataCache.getInstance().isRemote()) {
                    getConfigCount = 0;
                    mHandler.sendEmptyMessageDelayed(GET_ROUTER_CONFIG, 5000);
                } else {
                    // Local: the phone rejoins the network it was on before. For example, if
                    // wifiType is "_5G" and the name is "Home", it connects to "Home_5G" with the
                    // same password; the result comes back to mHandler.
                    String name = wifiName.getText().toString();
                    String pwd = wifiPwd.getText().toString();
                    if (wifiType.equals("_5G")) {
                        name += "_5G";
                    }
                    WifiConnect wifiConnect = new WifiConnect(this, mHandler);
                    wifiConnect.setDefaultDelayTime(20000);
                    wifiConnect.Connect(name, pwd, WifiCipherType.WIFICIPHER_WPA);
                }
            } else {
                setFailLayout.setVisibility(View.VISIBLE);
                // A non-200 status marks the router unconfigured in the cache, so the remote poll
                // condition stays false.
                DataCache.getInstance().getmRouterStatus().setHas_config(false);
                hideSetting();
            }
        }
    }

    /**
     * 处理获取网络状态返回
     * 
     * @param msg
     */
    public void handleGetNetTypeDetect(Message msg) {

        // The loading indicator is ended first, for any reply. A null reply or a non-200 status
        // changes nothing else, so the current page stays as it was.
        mLoading.end();
        if (msg.obj != null) {
            GetNetTypeDetectResponse obj = (GetNetTypeDetectResponse) msg.obj;
            if (obj.getStatusCode() == 200) {
                if (GetNetTypeDetectResponse.NETTYPE_DISCONNECT.equals(obj.getNetType())) {
                    guideView_1.setVisibility(View.VISIBLE);
                    guideView_2.setVisibility(View.GONE);
                } else if (GetNetTypeDetectResponse.NETTYPE_DHCP.equals(obj.getNetType())) {

                    guideView_2.setVisibility(View.VISIBLE);
                    title.setText(R.string.guide_wan_check);
                    guideView_1.setVisibility(View.GONE);
                } else {
                    guideView_1.setVisibility(View.GONE);
                    guideView_2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * wifi连接返回消息
     */
    private void wifiConnectSuccess(Message msg) {

        // 判断是否连接成功
        boolean isSuccess = (Boolean) msg.obj;
        // 标志已经配置过
        DataCache.getInstance().getmRouterStatus().setHas_config(true);
        if (isSuccess) {
            mHandler.sendEmptyMessageDelayed(5000, 1000);
            mLoading.startSet(R.string.loading_txt_initialization_data_succeed);
        } else {
            // On failure, the toast joins the success text with the connect-failure text, and the
            // screen closes at once with no delay.
            Toast.makeText(
                    this,
                    getResources().getString(R.string.loading_txt_initialization_data_succeed)
                            + getResources().getString(R.string.tips_wifi_connect_fail), Toast.LENGTH_SHORT).show();
            DataCache.getInstance().finishActivity(Guide.this, editTextLimit);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back moves Wi-Fi to dial-up only while the Wi-Fi Back button is shown, and router to
        // Wi-Fi. On any other page it asks before exiting. flag stays false for the back key, and
        // super.onKeyDown is not called for it, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wifiLayout.getVisibility() == View.VISIBLE && wifiBack.getVisibility() == View.VISIBLE) {
                wifiLayoutBack();
            } else if (routerLayout.getVisibility() == View.VISIBLE) {
                routerLayoutBack();
            } else {
                onCreateExitDialog().show();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 提示退出
     * 
     * @return
     */
    public Dialog onCreateExitDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.tips_guide_not_complete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming leaves the whole app through DataCache rather than just
                        // closing this screen.
                        DataCache.getInstance().exitApp();
                        dialog.dismiss();
                    }
                });
        return customBuilder.create();
    };

    @Override
    protected void onDestroy() {
        // Queued delayed messages still reach the handler object. Clearing the field makes the
        // guarded cases (47, GET_ROUTER_CONFIG, 350) skip their work, which also stops the poll
        // from rescheduling.
        mHandler = null;
        // Swaps in a different layout before destruction.
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
