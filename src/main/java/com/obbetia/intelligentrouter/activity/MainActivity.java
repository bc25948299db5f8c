/*
 * Runs the router dashboard screen. It shows the logged-in user, the router's speeds, uptime and
 * device count, one warning banner and a slide-out settings panel, and sends taps to the matching
 * screen, often after a login, setup, bind or wake step. Two loops keep it current: a
 * java.util.Timer task fires every five seconds on its own thread and, while logged in, asks
 * RouterManager for status and, on local login, Wi-Fi info. A self-reposting REFRESH_UI handler
 * message then reruns checkLoginState and refreshContent on the UI thread every two seconds, using
 * whatever DataCache holds. refreshContent resets bugCount and runs the fault checks in a fixed
 * order; each failing check writes its code to warnPlace and rewrites the banner, so the last
 * failure decides what the warning icon and gate methods such as startLogin do. onCreate must bind
 * every view and create mUserManager before the first REFRESH_UI, and timerCancel stops both
 * loops.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.BitMapUtil;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.CheckApkVersion;
import com.obbetia.intelligentrouter.common.CircularImage;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.MyToast;
import com.obbetia.intelligentrouter.common.NetworkStatus;
import com.obbetia.intelligentrouter.common.RightSliderLayout;
import com.obbetia.intelligentrouter.common.RouterIconDownload;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.fileexplorer.FileSizeHelper;
import com.obbetia.intelligentrouter.http.client.FmsAbstractHttpClient;
import com.obbetia.intelligentrouter.http.message.GetWifiInfoResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.Deviceinfo;
import com.obbetia.intelligentrouter.service.DownloadIconService;
import com.obbetia.intelligentrouter.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity
{
    private static final int ONE_CIRCEL_REFRESH_TIME = 5;//刷新时长，单位——秒
    /**
     * Counts five-second timer ticks since the last status request. refreshTask sets it to 0 when
     * it sends a request and then increments it, so right after a request it reads 1. Remote login
     * uses it to space requests 30 or 60 seconds apart.
     */
    private int mRefreshCount = 0;//刷新时间
    /**
     * Timer ticks since the last Wi-Fi info request (local login only). None has been made yet, so
     * it starts past 12 and the first tick asks.
     */
    private int mGetWifiMessageCount = 13;// 无线接口信息刷新时间
    /**
     * Request code for child screens whose return should trigger an immediate refreshContent, a
     * status query and a reset feedback badge in onActivityResult; the resultCode is not checked.
     */
    private static final int REFRESH_INTERFACE = 500;
    /**
     * Self-reposting message: each time it is handled, checkLoginState runs and the next one is
     * queued 2000 ms later. The dashboard is therefore redrawn from DataCache every two seconds
     * until timerCancel removes the pending message.
     */
    private static final int REFRESH_UI = 501;
    /**
     * Sent 1000 ms after Login is launched, so the settings slider closes while the login screen
     * is showing.
     */
    private static final int CLOSE_RIGHT_MENU = 502;
    /**
     * Handled by openRightSlider, which recomputes the cache-size label and fetches the unread
     * feedback count again.
     */
    public static final int OPEN_RIGHT_SLIDER_LAYOUT = 509;
    
    /**
     * Request code for Login; its result triggers a status query and drops the cached portrait so
     * the new account's picture is decoded.
     */
    private static final int LOGIN_ACTIVITY_RESULT = 510;

    /**
     * The checks also write 0 for WAN link down, 1 for network error, 2, 6, 9, 11 and 12 for
     * storage states, 3 for Wi-Fi password, 8 for Wi-Fi closed, 10 for network setup unfinished
     * and -2 for router sleeping. Each failing check overwrites it, so after refreshContent it
     * holds the code of the last one. The warning icon, routerHasNoConfig, noBindUser and
     * startLogin all read it.
     */
    private String warnPlace = "-1"; // 警笛提示所在功能条目：4(Router_unreachable)5(Router_without_bind)-1(normal)7(Router_noconfig)

    /**
     * Created in initRouterOne just before the timer starts, because the first tick runs at delay
     * 0 and may call searchRouter.
     */
    private RouterManager mRouterManager;
    /**
     * Created in initSet. It is used by refreshContent's forced logout, by the logout dialog and
     * by the unread-feedback queries, so initSet must run before the first refreshContent.
     */
    private UserManager mUserManager;

    private MyToast myToast;
    private ChangeSize changeSize;
    /**
     * Loading overlay; while it is showing, the back key only ends it.
     */
    private Loading mLoading;
    /**
     * Runs refreshTask; timerCancel cancels it, and a cancelled Timer cannot schedule again.
     */
    private Timer oneCirceltimer;
    private TimerTask oneCirceltask;

    private RightSliderLayout rightSliderLayout;
    private View SetView;

    // 左侧用户控制部分控件
    private CircularImage userIcon;// 用户头像
    private TextView userName;// 用户名
    private TextView userBind;//用户是否绑定
    /**
     * Static, so the decoded portrait outlives this activity instance. clearUserBitmap recycles it
     * and sets it to null on logout and after every login result, so the next account's portrait
     * is decoded again.
     */
    public static Bitmap userBitmap = null;// 用户头像解析后
    private ViewGroup userLayout;
    private TextView remoteSymbol;// 远程在线标志，仅在远程登录成功后显示

    // 底层的一键控制部分控件
    private ImageView internetBtn;
    private ImageView centerView;
    private ImageView routerBtn;
    private ImageView terminalBtn;
    private ImageView terminalCountImg;
    private TextView routerName;
    private TextView upSpeed;
    private TextView upSpeedKB;
    private TextView downSpeed;
    private TextView downSpeedKB;
    private TextView terminalCount;
    private TextView runDay;
    private TextView runHours;
    private TextView runMin;
    private View upLine;
    private View downLine;
    private View leftLine;
    private View rightLine;
    private ImageView outsideCircle;
    private RelativeLayout centerLayout;
    private ViewGroup upSpeedLayout;
    private ViewGroup downSpeedLayout;
    private TextView warnTips;
    private ImageView routerWarnImg;

    // 右侧二键控制部分控件
    private ImageView setBtn;
    private ImageView appBtn;
    private ImageView routerTerminalBtn;
    private ImageView toolBtn;
    private TextView setUpImg;

    // 右侧设置控制部分控件
    private LinearLayout firstSetLayout;
    private RelativeLayout wifiSet;
    private RelativeLayout intentSet;
    private RelativeLayout homeAccount;
    private RelativeLayout modifyAPwd;
    private RelativeLayout routerSysUP;
    private RelativeLayout phoneUP;
    private RelativeLayout userFeedback;
    private TextView haveFeedbackReply;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout about;
    private TextView routerSysUpImg;
    private TextView routerAppUpImg;
    private TextView clearCacheLength;
    private Button logoutBtn;

    /**
     * Number of failing checks in the current refreshContent pass. It is reset to 0 before the
     * checks, and normalScene restores the healthy look only when it is still 0 at the end.
     */
    private int bugCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_manager_main);
        DataCache.getInstance().addActivity(this);
        myToast = new MyToast(getWindow().getDecorView());
        changeSize = new ChangeSize(this);
        mLoading = new Loading(this, R.id.loading);

        rightSliderLayout = (RightSliderLayout) findViewById(R.id.main_slider_layout);

        SetView = findViewById(R.id.router_manager_main_below);

        SetView.setPadding(rightSliderLayout.getRightPadding(), 0, 0, 0);
        // Gives the slider the same handler that services OPEN_RIGHT_SLIDER_LAYOUT and
        // CLOSE_RIGHT_MENU.
        rightSliderLayout.setmHandler(mHandler);

        userIcon = (CircularImage) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        userBind=(TextView) findViewById(R.id.user_bind);
        userLayout = (ViewGroup) findViewById(R.id.left_layout);
        userLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Non-admin users open their account details; logged-out users go to Login; admin
                // logins get no action.
                UserstartActivity();
            }
        });
        remoteSymbol = (TextView) findViewById(R.id.remote_symbol);
        // initRouterOne also starts the status timer, and initSet binds the settings views and
        // creates mUserManager. Both must finish before the REFRESH_UI below, because
        // refreshContent touches those views and mUserManager.
        initRouterOne();
        initRouterTwo();
        initSet();

        // Handled at once on the main looper; the first pass paints the dashboard and starts the
        // two-second REFRESH_UI loop.
        mHandler.sendEmptyMessage(REFRESH_UI);
    }
    
    /**
     * Called from every REFRESH_UI pass and from onRestart. It paints the user header for the
     * current login state and then always calls refreshContent, so the dashboard is redrawn even
     * when logged out.
     */
    public void checkLoginState()
    {
        if(DataCache.getInstance().isLogin())
        {
            String strAccountName = DataCache.getInstance().getUserInfo().getAccount();

            // Admin logins get a fixed icon and the account name, with no bind label and no
            // portrait lookup.
            if(DataCache.getInstance().getUserInfo().isAdmin())
            {
            	userBind.setVisibility(View.GONE);
                userIcon.setImageResource(R.drawable.login_on);
                userName.setText(strAccountName);
            }
            else
            {
            	userBind.setVisibility(View.VISIBLE);
            	// userType 1 shows the not-bound label; the same value makes refreshNoBind raise
            	// warning 5.
            	if(DataCache.getInstance().userType()==1){
            		userBind.setText(R.string.no_bind);
            	}else{
            		userBind.setText(R.string.already_bind);
            	}
                String strNickName = DataCache.getInstance().getUserInfo().getNickName();
                // Spaces are removed only to test for a blank nickname. " Bob " is shown as "Bob",
                // while null or "   " falls back to the account name.
                String nickNameFilter = strNickName == null ? "" : strNickName.replace(" ", "");

                if(!nickNameFilter.equals(""))
                {
                    userName.setText(strNickName.trim());
                }
                else
                {
                    userName.setText(strAccountName);
                }

                setUploadBitMap();
            }

            // Logout is offered only while logged in; the remote badge follows DataCache.isRemote
            // on every pass.
            logoutBtn.setVisibility(View.VISIBLE);
            if(DataCache.getInstance().isRemote())
            {
                remoteSymbol.setVisibility(View.VISIBLE);
            }
            else
            {
                remoteSymbol.setVisibility(View.GONE);
            }
        }
        else
        {
            // Logged out: the cached portrait is recycled and the header, logout button and both
            // badges return to defaults.
            clearUserBitmap();
            userIcon.setImageResource(R.drawable.login_off);
            userName.setText(R.string.login_off);
            logoutBtn.setVisibility(View.GONE);
            userBind.setVisibility(View.GONE);
            remoteSymbol.setVisibility(View.GONE);
        }

        refreshContent();
    }

    /**
     * Runs on the timer thread on every tick after the first. A version check starts only when
     * logged in, the router reports a working network, and the cached APK version entry either has
     * no URL yet or was fetched for a language other than the device's current one. Otherwise the
     * cached entry is reused.
     */
    public void CheckNewApp()
    {
        if(DataCache.getInstance().isLogin())
        {
            String language = Locale.getDefault().getLanguage();
            if((DataCache.getInstance().getmApkVersionItem().url.equals("") || !DataCache.getInstance().getmApkVersionItem().language.equals(language)) && DataCache.getInstance().getmRouterStatus().isIs_network_status_ok())
            {
                CheckApkVersion.toCheckApkVersion();
            }
        }
    }
    
    // 刷新用户头像
    public void setUploadBitMap()
    {
        // Uses the cached static bitmap when there is one. If not, it shows the default icon and
        // decodes the portrait file, or asks for a download when the file is missing.
        if(userBitmap != null)
        {
            userIcon.setImageBitmap(userBitmap);
        }
        else
        {
            userIcon.setImageResource(R.drawable.login_on);
            File file = new File(DataCache.getInstance().portraitPath());
            if(file.exists())
            {
                try
                {
                    // An out-of-memory decode is caught, which leaves userBitmap null and the
                    // default icon on screen. checkLoginState calls this every two seconds for
                    // non-admin users, so the decode is retried on later passes.
                    userBitmap = BitmapFactory.decodeFile(DataCache.getInstance().portraitPath());
                }
                catch(OutOfMemoryError e)
                { }
                if(userBitmap != null)
                {
                    userIcon.setImageBitmap(userBitmap);
                }
            }
            else
            {
                // No local file yet: DownloadIconService is asked for this account's portrait by
                // portrait id. Later passes decode the file once it exists at portraitPath.
                DownloadIconService.getInstance().submitPortraitTask(DataCache.getInstance().getUserInfo().getAccount(), DataCache.getInstance().getUserInfo().getPortrait_id());
            }
        }
    }

    private void UserstartActivity()
    {
        // 跳转至账户信息（账户管理条目）
        if(DataCache.getInstance().isLogin())
        {
            // Admin accounts have no details screen, so the header tap does nothing for them.
            if(!DataCache.getInstance().getUserInfo().isAdmin())
            {
                Intent userInfoIntent = new Intent(this, UserInfoDetails.class);
                startActivityForResult(userInfoIntent, REFRESH_INTERFACE);
            }
        }
        else
        {
            turnToLogin();
        }
    }

    /**
     * 开始登陆
     */
    public void turnToLogin()
    {
        // Replaces the cached user with a fresh logged-out UserInfo before Login opens.
        // onActivityResult handles LOGIN_ACTIVITY_RESULT when Login returns.
        DataCache.getInstance().setUserInfo(new UserInfo(false));
        Intent intent = new Intent(MainActivity.this, Login.class);
        startActivityForResult(intent, LOGIN_ACTIVITY_RESULT);
        // The delay lets the slider close behind the login screen, not before it opens.
        mHandler.sendEmptyMessageDelayed(CLOSE_RIGHT_MENU, 1000);
    }

    /**
     * The bitmap is recycled before the reference is dropped so its pixel memory is freed at once.
     * Setting it to null makes setUploadBitMap decode again, and the null check makes repeat calls
     * do nothing.
     */
    public static void clearUserBitmap()
    {
        if(userBitmap != null)
        {
            userBitmap.recycle();
            userBitmap = null;
        }
    }

    /**
     * Binds the dashboard views, wires the four dashboard icons to ONEOnClickListenerImpl, sizes
     * them through ChangeSize and starts the five-second status timer.
     */
    public void initRouterOne()
    {
        internetBtn = (ImageView) findViewById(R.id.internet);
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout);
        centerView = (ImageView) findViewById(R.id.center_view);
        routerBtn = (ImageView) findViewById(R.id.router);
        terminalBtn = (ImageView) findViewById(R.id.terminal);
        terminalCountImg = (ImageView) findViewById(R.id.terminal_count_img);
        // The internet, router, devices and warning icons share ONEOnClickListenerImpl, which
        // dispatches on the view id.
        internetBtn.setOnClickListener(new ONEOnClickListenerImpl());
        routerBtn.setOnClickListener(new ONEOnClickListenerImpl());
        terminalBtn.setOnClickListener(new ONEOnClickListenerImpl());

        routerName = (TextView) findViewById(R.id.router_name);
        upSpeed = (TextView) findViewById(R.id.up_speed);
        upSpeedKB = (TextView) findViewById(R.id.up_kbs);
        downSpeed = (TextView) findViewById(R.id.down_speed);
        downSpeedKB = (TextView) findViewById(R.id.down_kbs);
        terminalCount = (TextView) findViewById(R.id.terminal_count);

        upLine = findViewById(R.id.up_lines);
        downLine = findViewById(R.id.down_lines);
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);

        outsideCircle = (ImageView) findViewById(R.id.outside_circle_img);

        upSpeedLayout = (ViewGroup) findViewById(R.id.upspeed_layout);
        downSpeedLayout = (ViewGroup) findViewById(R.id.downspeed_layout);
        warnTips = (TextView) findViewById(R.id.warn_tips);
        routerWarnImg = (ImageView) findViewById(R.id.router_warn_img);

        routerWarnImg.setOnClickListener(new ONEOnClickListenerImpl());

        // Change All Size
        changeSize.changeViewWidthByP(routerName, 450);
        // The numbers are sizes passed to ChangeSize; the value it returns for the device-count
        // badge is reused as that badge's text size.
        changeSize.setLayoutParams(internetBtn, 86);
        changeSize.setLayoutParams(centerLayout, 355);
        changeSize.setLayoutParams(routerBtn, 145);
        changeSize.setLayoutParams(centerView, 145);
        changeSize.setLayoutParams(terminalBtn, 86);
        int textSize = changeSize.setLayoutParams(terminalCountImg, 32);
        terminalCount.setTextSize(textSize);
        changeSize.setLayoutParams(upLine, 41);
        changeSize.setLayoutParams(downLine, 41);

        // 路由器的运行时间
        runDay = (TextView) findViewById(R.id.day);
        runHours = (TextView) findViewById(R.id.hours);
        runMin = (TextView) findViewById(R.id.minutes);

        mRouterManager = new RouterManager();
        // The task is scheduled with delay 0 and period ONE_CIRCEL_REFRESH_TIME * 1000 = 5000 ms.
        // It runs on the Timer's thread, not the UI thread.
        oneCirceltimer = new Timer();
        oneCirceltask = new refreshTask();
        // 开始定时器
        oneCirceltimer.schedule(oneCirceltask, 0, ONE_CIRCEL_REFRESH_TIME * 1000);
    }

    public void searchRouter()
    {
        // Sends a status request with mHandler only when logged in. The null check covers calls
        // made before initRouterOne has created the manager.
        if(mRouterManager != null)
        {
            if(DataCache.getInstance().isLogin())
            {
                mRouterManager.routerStatus(mHandler);
            }
        }
    }

    /** 刷新主界面内容及各功能点的状态 **/
    public void refreshContent()
    {
        // Rebuilds the dashboard from DataCache's router status in a fixed order: the error-code
        // logout, the router-change notice, the name and figures, the update badges, the settings
        // layout, then the fault checks that decide the banner. Nothing is drawn while the cached
        // status is null.
        RouterMainStatus routerStatus = DataCache.getInstance().getmRouterStatus();
        if(routerStatus != null)
        {
            // Error code 31221 while logged in shows its message and logs out through both
            // UserManager and DataCache; the rest of the dashboard is not updated on this pass.
            if(routerStatus.getErrorCode().equals("31221") && DataCache.getInstance().isLogin())
            {
                Toast.makeText(MainActivity.this, R.string.errorcode_31221, Toast.LENGTH_SHORT).show();
                mUserManager.logout();
                DataCache.getInstance().logOut();
            }
            else
            {
                // When the related router has changed, the flag is cleared first so the toast
                // appears only once. Base info and Wi-Fi info are then requested again.
                if(routerStatus.isChange_relate_router())
                {
                    Toast.makeText(MainActivity.this, getString(R.string.tips_relate_router_change) + routerStatus.getName(), Toast.LENGTH_LONG).show();
                    routerStatus.setChange_relate_router(false);
                    mRouterManager.routerBaseInfo(mHandler);
                    mRouterManager.getWifiInfo(mHandler);
                }

                // An empty name shows the default router label. Otherwise routerName is written
                // only when its text differs, so an unchanged name is not set again on every
                // two-second pass.
                if(routerStatus.getName().equals(""))
                {
                    routerName.setText(R.string.ObbeTia_Router);
                }
                else if(!routerName.getText().toString().equals(routerStatus.getName()))
                {
                    routerName.setText(routerStatus.getName());
                }

                // These values may be overwritten on the same pass: refreshNetworkBug replaces
                // both speeds with 0 kb/s when the network is down.
                upSpeed.setText(routerStatus.getUpload_speed());
                upSpeedKB.setText(routerStatus.getUpload_speed_unit());
                downSpeed.setText(routerStatus.getDownload_speed());
                downSpeedKB.setText(routerStatus.getDownload_speed_unit());
                terminalCount.setText(routerStatus.getConnect_terminal());

                runDay.setText(routerStatus.getRun_time().getDay());
                runHours.setText(routerStatus.getRun_time().getHour());
                runMin.setText(routerStatus.getRun_time().getMinute());

                // The system update badge shows only when the router's new_version compares above
                // its old_version.
                if(Util.CompareApkVersion.compare(routerStatus.getNew_version(), routerStatus.getOld_version()) > 0)
                {
                    routerSysUpImg.setVisibility(View.VISIBLE);
                }
                else
                {
                    routerSysUpImg.setVisibility(View.GONE);
                }

                // The app update badge compares the cached APK version with this app's version
                // name.
                if(Util.CompareApkVersion.compare(DataCache.getInstance().getmApkVersionItem().version, DataCache.getInstance().getVersionName()) > 0)
                {
                    // The upgrade dialog opens only on the pass where the app badge goes from
                    // hidden to visible, so it does not reopen every two seconds while an update
                    // is pending.
                    if(routerAppUpImg.getVisibility() != View.VISIBLE)
                    {
                        CheckApkVersion().show();
                    }
                    routerAppUpImg.setVisibility(View.VISIBLE);
                }
                else
                {
                    routerAppUpImg.setVisibility(View.GONE);
                }
                
                // The dot on the settings button reflects the three item badges, so it must be
                // computed after both update badges are set on this pass. The feedback badge is
                // set separately by HandleQueryFeedbacknoFirstReadNumRes and onActivityResult.
                if(routerSysUpImg.getVisibility() == View.GONE && routerAppUpImg.getVisibility() == View.GONE&&haveFeedbackReply.getVisibility() == View.GONE)
                {
                    setUpImg.setVisibility(View.GONE);
                }
                else
                {
                    setUpImg.setVisibility(View.VISIBLE);
                }
                
                // Passes the same status object that DataCache holds; the method reads the model
                // from DataCache again.
                reLoadAfterGetRouterBaseInfo(routerStatus);

                // Order matters. bugCount restarts at 0, and each failing check overwrites
                // warnPlace and the banner text, so the last failure wins. For example, a bad
                // Wi-Fi password (3) followed by an unbound router (5) leaves warnPlace at 5 with
                // the bind text. refreshWiFiClose runs first, so it is the only check that sees
                // bugCount equal to 1.
                bugCount = 0;
                refreshWiFiClose(routerStatus);
                refreshWiFiPasswordBug(routerStatus);
                refreshNetworkBug(routerStatus);

                refreshStoreStatusBug(routerStatus);

                refreshRouterSleepBug(routerStatus);

                refreshRouterUnReachable(routerStatus);

                refreshRouterConfig();

                refreshNoBind();

                normalScene();
            }
        }
    }
    
    // 刷新内网断线和网络异常
    public void refreshNetworkBug(RouterMainStatus routerStatus)
    {
        // A wan_link of 0 gives warning 0 and 2 gives 10; any other value, null included, gives 1.
        // The literal is the receiver of equals, so a null wan_link falls through to the last
        // branch. The internet icon and left line turn to warning colours either way.
        if(!routerStatus.isIs_network_status_ok())
        {
            BitMapUtil.setBitMap(internetBtn, R.drawable.internet_cicle_warn);
            leftLine.setBackgroundResource(R.color.connet_line_warn_color);
            bugCount++;

            // 根据特征判定故障是出在内网断线还是网络异常
            if("0".equals(routerStatus.getWan_link()))
            {
                // 内网断线
                warnPlace = 0 + "";
                warnScene(R.string.wan_break);
            }
            else if("2".equals(routerStatus.getWan_link()))
            {
                // 网络配置未完成
                warnPlace = 10 + "";
                warnScene(R.string.internet_config_bug);
            }
            else
            {
                // 其余情况均为网络异常
                warnPlace = 1 + "";
                warnScene(R.string.internet_bug);
            }

            // 网络异常时没有有效的网速 设置为0
            downSpeed.setText("0");
            downSpeedKB.setText("kb/s");
            upSpeed.setText("0");
            upSpeedKB.setText("kb/s");
        }
        else
        {
            BitMapUtil.setBitMap(internetBtn, R.drawable.internet_circle);
            leftLine.setBackgroundResource(R.color.connet_line_color);
        }
    }

    // 刷新路由器节能状态
    public void refreshRouterSleepBug(RouterMainStatus routerStatus)
    {
        // A sleeping router gives warning -2. Later checks can overwrite the code, but startLogin
        // reads isRoutersleep directly and still sends taps to RouterSleepOrWake.
        if(routerStatus.isRoutersleep())
        {
            bugCount++;
            warnPlace = -2 + "";
            warnScene(R.string.router_sleeping);
        }
    }

    //刷新wifi开关状态
    public void refreshWiFiClose(RouterMainStatus routerStatus)
    {
            // Closed Wi-Fi counts as a fault for bugCount, so normalScene stays off. It uses the
            // healthy look through healthyScence, not the warning look.
            if(routerStatus.isWiFiClosed())
            {
                bugCount++;
                healthyScence(R.string.healthy_wifi_closed);
                warnPlace = 8 + "";
            }
    }

    // 刷新存储状态
    public void refreshStoreStatusBug(RouterMainStatus routerStatus)
    {
        // Store status 0, 2, 4, 10 and 11 map to warnings 2, 6, 9, 11 and 12. Any other value,
        // such as 1, raises no storage warning.
        if(routerStatus.getStore_status().equals("0"))
        {
            warnPlace = 2 + "";
            bugCount++;
            warnScene(R.string.router_store_break);
        }
        else if(routerStatus.getStore_status().equals("2"))
        {
            warnPlace = 6 + "";
            bugCount++;
            warnScene(R.string.router_store_recover);
        }
        else if(routerStatus.getStore_status().equals("4"))
        {
            warnPlace = 9 + "";
            bugCount++;
            warnScene(R.string.errorcode_31026);
        }
        else if(routerStatus.getStore_status().equals("10"))
        {
            warnPlace = 11 + "";
            bugCount++;
            warnScene(R.string.router_external_write_protect);
        }
        else if(routerStatus.getStore_status().equals("11"))
        {
            warnPlace = 12 + "";
            bugCount++;
            warnScene(R.string.router_external_break);
        }
    }

    // 刷新wifi密码状态
    public void refreshWiFiPasswordBug(RouterMainStatus routerStatus)
    {
        // Fires unless both bands report a good password. If both are bad, the text is the general
        // one. If only 5G is bad, it is the 5G text. If only 2.4G is bad, the 5G test is false, so
        // the 2.4G text is chosen.
        if(!(routerStatus.isIs_24g_wifi_pwd_ok() && routerStatus.isIs_5g_wifi_pwd_ok()))
        {
            bugCount++;
            warnPlace = 3 + "";
            int warn = (!routerStatus.isIs_24g_wifi_pwd_ok() && !routerStatus.isIs_5g_wifi_pwd_ok()) ? R.string.wifi_password_bug : (!routerStatus.isIs_5g_wifi_pwd_ok() ? R.string.wifi_password_bug_5 : R.string.wifi_password_bug_2);
            warnScene(warn);
        }
    }

    // Router_noconfig
    public void refreshRouterConfig()
    {
        // The default is configured. Remote login trusts the router status flag, while local login
        // uses the device info found on the LAN.
        boolean isHasConfig = true;

        if(DataCache.getInstance().isRemote())
        {
            isHasConfig = DataCache.getInstance().getmRouterStatus().isHas_config();
        }
        else
        {
            // A missing Deviceinfo, or any has_config other than "0", counts as configured.
            Deviceinfo deviceinfo = DataCache.getInstance().getDeviceinfo();
            if(deviceinfo != null)
            {
                if("0".equals(deviceinfo.getHas_config()))
                {
                    isHasConfig = false;
                }
            }
        }

        if(!isHasConfig)
        {
            warnPlace = 7 + "";
            bugCount++;
            warnScene(R.string.router_no_config);
        }
    }

    // Router_unreachable
    public void refreshRouterUnReachable(RouterMainStatus routerStatus)
    {
        // 仅在远程登陆的状态下开启此检查
        if(routerStatus.isIs_router_unreachable() && DataCache.getInstance().isRemote())
        {
            // Unreachable counts only when logged in remotely; startLogin then answers taps on
            // router features with a toast and a new status request.
            warnPlace = 4 + "";
            bugCount++;
            warnScene(R.string.router_unreachable);
        }
    }

    // Router_without_bind
    public void refreshNoBind()
    {
        // The same userType value drives the not-bound label in checkLoginState.
        if(DataCache.getInstance().userType() == 1)
        {
            warnPlace = 5 + "";
            bugCount++;
            warnScene(R.string.router_no_bind);
        }
    }

    /**
     * Switches the circle and warning icon to the warning images and replaces the speed rows with
     * the given text. It changes neither bugCount nor warnPlace, so callers set both. Any
     * exception is caught here, so refreshContent goes on to the next check.
     */
    public void warnScene(int StringId)
    {
        try
        {
            BitMapUtil.setBitMap(routerWarnImg, R.drawable.router_warn_img);
            routerWarnImg.setVisibility(View.VISIBLE);
            BitMapUtil.setBitMap(outsideCircle, R.drawable.outside_circle_warn_img);

            upSpeedLayout.setVisibility(View.GONE);
            downSpeedLayout.setVisibility(View.GONE);
            warnTips.setVisibility(View.VISIBLE);
            warnTips.setText(StringId);
        }catch (Exception e){
        	
        }
        
    }

    /**
     * Runs last in refreshContent. With no failures it clears warnPlace to -1, shows the speed
     * rows and resets every icon and connecting line. With one or more failures it leaves whatever
     * the checks drew.
     */
    public void normalScene()
    {
        if(bugCount == 0)
        {
        	 try
             {
            	 warnPlace = -1 + "";
                 upSpeedLayout.setVisibility(View.VISIBLE);
                 downSpeedLayout.setVisibility(View.VISIBLE);
                 warnTips.setVisibility(View.GONE);
                 routerWarnImg.setVisibility(View.GONE);

                 BitMapUtil.setBitMap(internetBtn, R.drawable.internet_circle);
                 leftLine.setBackgroundResource(R.color.connet_line_color);
                 BitMapUtil.setBitMap(terminalBtn, R.drawable.terminal_circle);
                 BitMapUtil.setBitMap(terminalCountImg, R.drawable.terminal_count);
                 rightLine.setBackgroundResource(R.color.connet_line_color);
                 BitMapUtil.setBitMap(outsideCircle, R.drawable.outside_circle_img);
             }catch (Exception e){
             	
             }
        }
    }

    /**
     * Like warnScene, but it uses the healthy images, for a state that is reported rather than
     * treated as a failure.
     */
    public void healthyScence(int StringId)
    {
    	try
        {
    		BitMapUtil.setBitMap(routerWarnImg, R.drawable.router_healthy_img);
            routerWarnImg.setVisibility(View.VISIBLE);
            BitMapUtil.setBitMap(outsideCircle, R.drawable.outside_circle_heakthy_img);

            upSpeedLayout.setVisibility(View.GONE);
            downSpeedLayout.setVisibility(View.GONE);
            warnTips.setVisibility(View.VISIBLE);
            warnTips.setText(StringId);
            
            // bugCount is 1 here only when closed Wi-Fi is the first fault of the pass, which
            // holds because refreshWiFiClose runs first. The icons and lines are reset here
            // because normalScene skips its reset when bugCount is above 0.
            if(bugCount==1){
            	BitMapUtil.setBitMap(internetBtn, R.drawable.internet_circle);
                leftLine.setBackgroundResource(R.color.connet_line_color);
                BitMapUtil.setBitMap(terminalBtn, R.drawable.terminal_circle);
                BitMapUtil.setBitMap(terminalCountImg, R.drawable.terminal_count);
                rightLine.setBackgroundResource(R.color.connet_line_color);
            }
            
        }catch (Exception e){
        	
        }
    }

    /**
     * Binds the four bottom feature buttons to one TwoonClicklistenerImpl each; every one of them
     * is gated by startLogin.
     */
    public void initRouterTwo()
    {
        setBtn = (ImageView) findViewById(R.id.router_set_manager);
        appBtn = (ImageView) findViewById(R.id.router_app_manager);
        routerTerminalBtn = (ImageView) findViewById(R.id.router_terminal_manager);
        toolBtn = (ImageView) findViewById(R.id.router_tool);
        setUpImg = (TextView) findViewById(R.id.set_update_img);

        setBtn.setOnClickListener(new TwoonClicklistenerImpl());
        appBtn.setOnClickListener(new TwoonClicklistenerImpl());
        routerTerminalBtn.setOnClickListener(new TwoonClicklistenerImpl());
        toolBtn.setOnClickListener(new TwoonClicklistenerImpl());
    }

    private class ONEOnClickListenerImpl implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // While the slider is open, any tap on these icons only closes it.
            if(rightSliderOpen())
            {
                closeRightSlider();
            }
            else
            {
                // startLogin has already redirected for missing setup, logout, a missing binding,
                // sleep or unreachability. The switch runs only when it returns true.
                if(startLogin())
                {
                    Intent intent = new Intent();
                    switch(v.getId())
                    {
                        case R.id.router_warn_img:
                        	// startLogin has already handled codes 7, 5 and 4. Codes 0, 6 and 8 to
                        	// 12 show a toast; 1 opens Internet settings, 2 opens formatting for a
                        	// result, and 3 opens Wi-Fi settings. -1, -2 and any other code do
                        	// nothing.
                        	if(warnPlace.equals(0 + ""))
                            {
                                myToast.setText(R.string.wan_break_tips);
                                myToast.start();
                            }
                            else if(warnPlace.equals(1 + ""))
                            {
                                intent.setClass(MainActivity.this, InternetSet.class);
                                startActivity(intent);
                            }
                            else if(warnPlace.equals(6 + ""))
                            {
                                myToast.setText(R.string.router_store_recover);
                                myToast.start();
                            }
                            else if(warnPlace.equals(9 + ""))
                            {
                                myToast.setText(R.string.errorcode_31026);
                                myToast.start();
                            }
                            else if(warnPlace.equals(2 + ""))
                            {
                            	intent.setClass(MainActivity.this, RouterFormat.class);
                            	startActivityForResult(intent, REFRESH_INTERFACE);
                            }
                            else if(warnPlace.equals(3 + ""))
                            {
                            	intent.setClass(MainActivity.this, WiFiSet.class);
                            	startActivity(intent);
                            }
                            else if(warnPlace.equals(8 + ""))
                            {
                            	myToast.setText(R.string.tips_wifi_close_plan);
                            	myToast.start();
                            }
                            else if(warnPlace.equals(10 + ""))
                            {
                            	myToast.setText(R.string.internet_config_bug);
                            	myToast.start();
                            }
                            else if(warnPlace.equals(11 + ""))
                            {
                            	myToast.setText(R.string.router_external_write_protect);
                            	myToast.start();
                            }
                            else if(warnPlace.equals(12 + ""))
                            {
                            	myToast.setText(R.string.router_external_break);
                            	myToast.start();
                            }

                            break;
                        case R.id.router:
                        	intent.setClass(MainActivity.this, RouterStatus.class);
                            startActivityForResult(intent, REFRESH_INTERFACE);
                            break;
                        case R.id.internet:
                              // With a cached status that reports no WAN, the internet icon does
                              // nothing; a null status still opens InternetSet.
                              if(DataCache.getInstance().getmRouterStatus()!=null &&!DataCache.getInstance().getmRouterStatus().isHas_wan()){
                            	  break;
                              }else{
                                  intent.setClass(MainActivity.this, InternetSet.class);
                                  startActivityForResult(intent, REFRESH_INTERFACE);
                              }
                            break;
                        case R.id.terminal:
                            intent.setClass(MainActivity.this, TerminalManager.class);
                            startActivityForResult(intent, REFRESH_INTERFACE);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles the rows in the settings slider. Unlike the dashboard listeners, it does not close
     * the slider first, and each row has its own gate: full startLogin, login only, login plus
     * setup and binding, or none at all for app update, cache, about and logout.
     */
    private class OnClickListenerImpl implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            switch(v.getId())
            {
                case R.id.wifi_set_layout:
                    if(startLogin())
                    {
                        intent.setClass(MainActivity.this, WiFiSet.class);
                        startActivityForResult(intent, REFRESH_INTERFACE);
                    }
                    break;
                case R.id.intent_set_layout:
                    if(startLogin())
                    {
                        intent.setClass(MainActivity.this, InternetSet.class);
                        startActivityForResult(intent, REFRESH_INTERFACE);
                    }
                    break;
                case R.id.home_account_layout:
                    // Home account needs a login, then no warning 7 (which opens Guide instead),
                    // then no warning 5 (which offers binding instead).
                    if(startOnlyLogin())
                    {
                        if(routerHasNoConfig())
                        {
                            if(noBindUser())
                            {
                                intent.setClass(MainActivity.this, SkyAccount.class);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case R.id.modify_admin_pwd_layout:
                    if(startLogin())
                    {
                        intent.setClass(MainActivity.this, ModifyAdminPassword.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.sys_update_layout:
                    if(startLogin())
                    {
                        intent.setClass(MainActivity.this, RouterSysUpdate.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.phone_update_layout:
                    intent.setClass(MainActivity.this, RouterAppUpdate.class);
                    startActivity(intent);
                    break;
                case R.id.user_back_layout:
                    if(startOnlyLogin())
                    {
                        if(routerHasNoConfig())
                        {
                            intent.setClass(MainActivity.this, Feedback.class);
                            // The current badge text is passed on as "haveReply". On return,
                            // REFRESH_INTERFACE sets the badge to 0 and hides it.
                            intent.putExtra("haveReply", haveFeedbackReply.getText().toString());
                            startActivityForResult(intent, REFRESH_INTERFACE);
                        }
                    }
                    break;
                case R.id.delete_cache_layout:
                // Compares against the exact label written for an empty cache, with no space
                // before the parenthesis. openRightSlider puts a space before the size for
                // non-zero totals, so those labels never match here.
                if(clearCacheLength.getText().toString().equals(getString(R.string.tips_clear_cache) + "(0.0MB)"))
                {
                	myToast.setText(R.string.tips_no_cache);
                	myToast.start();
                }
                else
                {
                	clearCacheDialog().show();
                }
                break;
                case R.id.about_layout:
                	intent.setClass(MainActivity.this, About.class);
                	startActivity(intent);
                    break;
                case R.id.safe_logout:
                    onCreateSafeExitDialog(true).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the slider's settings rows to OnClickListenerImpl, creates mUserManager and sends the
     * first unread-feedback query.
     */
    public void initSet()
    {
        firstSetLayout = (LinearLayout) findViewById(R.id.first_set_layout);
        wifiSet = (RelativeLayout) findViewById(R.id.wifi_set_layout);
        intentSet = (RelativeLayout) findViewById(R.id.intent_set_layout);
        homeAccount = (RelativeLayout) findViewById(R.id.home_account_layout);
        modifyAPwd = (RelativeLayout) findViewById(R.id.modify_admin_pwd_layout);
        routerSysUP = (RelativeLayout) findViewById(R.id.sys_update_layout);
        routerSysUpImg = (TextView) findViewById(R.id.have_update_img);
        routerAppUpImg = (TextView) findViewById(R.id.have_phone_update_img);
        phoneUP = (RelativeLayout) findViewById(R.id.phone_update_layout);
        userFeedback = (RelativeLayout) findViewById(R.id.user_back_layout);
        haveFeedbackReply = (TextView)findViewById(R.id.have_reply_count);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.delete_cache_layout);
        clearCacheLength = (TextView) findViewById(R.id.clear_cache);
        about = (RelativeLayout) findViewById(R.id.about_layout);
        logoutBtn = (Button) findViewById(R.id.safe_logout);

        wifiSet.setOnClickListener(new OnClickListenerImpl());
        intentSet.setOnClickListener(new OnClickListenerImpl());
        homeAccount.setOnClickListener(new OnClickListenerImpl());
        modifyAPwd.setOnClickListener(new OnClickListenerImpl());
        routerSysUP.setOnClickListener(new OnClickListenerImpl());
        phoneUP.setOnClickListener(new OnClickListenerImpl());
        userFeedback.setOnClickListener(new OnClickListenerImpl());
        clearCacheLayout.setOnClickListener(new OnClickListenerImpl());
        about.setOnClickListener(new OnClickListenerImpl());
        logoutBtn.setOnClickListener(new OnClickListenerImpl());
        
        mUserManager = new UserManager();
        // The handler's case 205 treats its reply as a QueryFeedbackNoFirstReadNumResponse and
        // updates the haveFeedbackReply badge from it.
        mUserManager.queryNoFirstReadNum(mHandler);

    }

    public void reLoadAfterGetRouterBaseInfo(RouterMainStatus routerStutus)
    {
        // 动态显示是否显示设置中的接口管理
        if(routerStutus != null && routerStutus.isHas_wan())
        {
            // The first settings block holds Wi-Fi settings and, when the router has a WAN port,
            // the Internet row. Its height is two set_item_height units with the row and one
            // without it.
            changeSize.changeViewHeight(firstSetLayout, (int) getResources().getDimension(R.dimen.set_item_height) * 2);
            intentSet.setVisibility(View.VISIBLE);
        }
        else
        {
            changeSize.changeViewHeight(firstSetLayout, (int) getResources().getDimension(R.dimen.set_item_height));
            intentSet.setVisibility(View.GONE);
        }

        // 动态加载不同的路由器图片
        if("RN1".equals(DataCache.getInstance().getmRouterStatus().getModel()))
        {
            // Model "RN1" gets its own picture; every other model, including an empty one, gets
            // the generic router image.
            routerBtn.setImageResource(R.drawable.router_rn1);
        }
        else
        {
            routerBtn.setImageResource(R.drawable.router);
        }
    }

    /**
     * Runs when OPEN_RIGHT_SLIDER_LAYOUT is handled. It adds up the download and cache folder
     * sizes for the clear-cache label, then fetches the unread feedback count again.
     */
    public void openRightSlider()
    {
    	// With no default path configured, the size is not computed and the previous label stays.
    	if(DataCache.getInstance().getConfig().getDefaultPath()!=null){
            File DownloadFile = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath());
            File CacheFile = new File(DataCache.getInstance().getConfig().getCachePath());
            long size = 0;

            if(DownloadFile.exists())
            {
                size = FileSizeHelper.getFolderSize(DownloadFile);
            }

            if(CacheFile.exists())
            {
                size += FileSizeHelper.getFolderSize(CacheFile);
            }

            // A total of zero gets the fixed "(0.0MB)" suffix that the clear-cache click checks
            // for; any other total is formatted by FileTool.convertStorage.
            if(size != 0)
            {
                clearCacheLength.setText(getResources().getString(R.string.tips_clear_cache) + " (" + FileTool.convertStorage(size) + ")");
            }
            else
            {
                clearCacheLength.setText(getResources().getString(R.string.tips_clear_cache) + "(0.0MB)");
            }
            
    	}
        
        mUserManager.queryNoFirstReadNum(mHandler);
    }

    public boolean rightSliderOpen()
    {
        return rightSliderLayout.isOpen();
    }

    public void closeRightSlider()
    {
        rightSliderLayout.close();
    }

    /**
     * Returns false, after opening Guide for a result, when the last check pass left warning 7;
     * otherwise it returns true. True means the setup gate is passed.
     */
    public boolean routerHasNoConfig()
    {
        if(warnPlace.equals(7 + ""))
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, Guide.class);
            startActivityForResult(intent, REFRESH_INTERFACE);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns true unless warnPlace is 5. In that case it sends a status request and shows the
     * bind dialog when a Deviceinfo is cached, or a cannot-bind toast when none is, and returns
     * false.
     */
    public boolean noBindUser()
    {
        if(warnPlace.equals(5 + ""))
        {
            // Requests fresh status; the Deviceinfo check below still reads whatever DataCache
            // holds at this moment.
            searchRouter();
            if(DataCache.getInstance().getDeviceinfo() != null)
            {
                bindDialog().show();
            }
            else
            {
                myToast.setText(R.string.tips_no_can_bind_router);
                myToast.start();
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Gate for router features. It returns true only when warnings 7 and 5 are absent, the user is
     * logged in, the cached router is awake and warnPlace is not 4. Every false path has already
     * acted, opening Guide, Login, the bind dialog or RouterSleepOrWake, or showing the
     * unreachable toast.
     */
    public boolean startLogin()
    {
        Intent intent = new Intent();
        if(routerHasNoConfig())
        {
            if(!DataCache.getInstance().isLogin()) // 未登录进行登录
            {
                turnToLogin();
            }
            else
            {
                if(noBindUser())
                {
                   
                    // Example: logged in, bound and router asleep: RouterSleepOrWake opens for a
                    // result and the caller gets false, so the tapped feature does not open.
                    if(DataCache.getInstance().getmRouterStatus().isRoutersleep())
                    {
                        intent.setClass(MainActivity.this, RouterSleepOrWake.class);
                        startActivityForResult(intent, REFRESH_INTERFACE);
                    }
                    else if(warnPlace.equals(4 + ""))
                    {
                        searchRouter();
                        myToast.setText(R.string.router_unreachable);
                        myToast.start();
                    }
                    else
                    {
                        return true;
                    }
                    return false;
                }
                else
                {
                    return false;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks only the login, with no setup, binding or sleep gate; it is used by the home account
     * and feedback rows.
     */
    public boolean startOnlyLogin()
    {
        if(!DataCache.getInstance().isLogin()) // 未登录进行登录
        {
            turnToLogin();
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Opens Login with a slide transition; used after a logout from the confirmation dialog.
     */
    public void startLoginPage()
    {
        turnToLogin();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Confirmation dialog for clearing the cache; the click handler opens it only when the label
     * shows a non-zero size.
     */
    public Dialog clearCacheDialog()
    {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.tips_clear_cache_confirm).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes the same two folders that openRightSlider measures, then writes the zero
                // label directly instead of measuring again.
                FileTool.DeleteFile(DataCache.getInstance().getConfig().getCachePath());
                FileTool.DeleteFile(DataCache.getInstance().getConfig().getDefaultDownloadPath());
                Toast.makeText(MainActivity.this, R.string.tips_clear_cache_finish, Toast.LENGTH_SHORT).show();
                clearCacheLength.setText(getString(R.string.tips_clear_cache) + "(0.0MB)");
                dialog.dismiss();
            }
        });
        return customBuilder.create();
    }

    /**
     * true builds the logout confirmation and false the exit confirmation; only the titles,
     * messages and the confirm action differ.
     */
    public Dialog onCreateSafeExitDialog(final boolean isSafeExit)
    {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(isSafeExit ? R.string.tips_logout_account : R.string.tips_exit).setMessage(isSafeExit ? R.string.tips_logout_account_confirm : R.string.tips_exit_confirm).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if(isSafeExit)
                {
                    // Logout drops pending HTTP requests, ends the session through UserManager and
                    // DataCache and replaces the cached router status with an empty
                    // RouterMainStatus, so the dashboard no longer shows the previous router's
                    // data. Login then opens.
                    FmsAbstractHttpClient.removeALlPrevReq();
                    mUserManager.logout();
                    DataCache.getInstance().logOut();
                    DataCache.getInstance().setmRouterStatus(new RouterMainStatus());
                    startLoginPage();
                }
                else
                {
                    exitApp();
                }
                dialog.dismiss();
            }
        });
        return customBuilder.create();
    }

    /**
     * Stops both refresh loops through timerCancel, deletes the search file from the database,
     * then hands off to DataCache.exitApp.
     */
    public void exitApp()
    {
        timerCancel();
        Database.getInstance().deleteSearchFile();
        DataCache.getInstance().exitApp();
    }

    // APP升级提示对话框
    public Dialog CheckApkVersion()
    {
        // Upgrade prompt. A level of "0" in the cached version entry forces the upgrade:
        // confirming passes upgrade=true to RouterAppUpdate, Cancel exits the app, and the dialog
        // cannot be dismissed. Any other level offers a plain "not now".
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_update).setMessage(R.string.tips_update_confirm).setPositiveButton(R.string.tips_go_to_upgrade, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(MainActivity.this, RouterAppUpdate.class);
                if("0".equals(DataCache.getInstance().getmApkVersionItem().level))
                {
                    intent.putExtra("upgrade", true);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // The level is read when the dialog is built, so all three branches agree for one dialog.
        if("0".equals(DataCache.getInstance().getmApkVersionItem().level))
        {
            customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    exitApp();
                    dialog.dismiss();
                }
            });
        }
        else
        {
            customBuilder.setNegativeButton(R.string.tips_not_to_upgrade, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        Dialog dialog = customBuilder.create();
        if("0".equals(DataCache.getInstance().getmApkVersionItem().level))
        {
            dialog.setCancelable(false);
        }

        return dialog;
    }
    
    /**
     * Requires a cached Deviceinfo, which noBindUser checks before showing the dialog. Confirming
     * opens Bind; the router name replaces a placeholder token in tips_bind_confirm.
     */
    public Dialog bindDialog()
    {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        String msg=getString(R.string.tips_bind_confirm);
        msg=msg.replace("SkyRouterName",DataCache.getInstance().getDeviceinfo().getRouter_name());
        customBuilder.setTitle(R.string.tips_bind).setMessage(msg).setPositiveButton(R.string.bind, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(MainActivity.this,Bind.class);
                startActivity(intent);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.tips_bind_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        
        return customBuilder.create();
    }

    /**
     * Created during field initialisation on the main thread, so it runs on the UI looper. This
     * lets the timer thread and request callbacks reach the views safely through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case REFRESH_UI:
                {
                    checkLoginState();
                    // Re-queues itself on each pass; timerCancel removes the pending copy to end
                    // the loop.
                    mHandler.sendEmptyMessageDelayed(REFRESH_UI, 2000);
                    break;
                }
                case CLOSE_RIGHT_MENU:
                    closeRightSlider();
                    break;
                case OPEN_RIGHT_SLIDER_LAYOUT:
                	openRightSlider();
                	break;
                // Message 35's obj is treated as a GetWifiInfoResponse and message 205's as a
                // QueryFeedbackNoFirstReadNumResponse; other codes fall through to default.
                case 35:
					HandleGetWifiInfoRes(msg);
					break;
					
                case 205:
					HandleQueryFeedbacknoFirstReadNumRes(msg);
					break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 定时器
    private class refreshTask extends TimerTask
    {
        /**
         * Each tick runs the app version check from the second tick on, sends the status request
         * on the schedule for the login mode, and paces Wi-Fi info requests on local login. It
         * touches no views itself.
         */
        @Override
        public void run()
        {
            // Only the very first tick has mRefreshCount at 0. Every tick ends with an increment,
            // so from then on the check runs on every tick.
            if(mRefreshCount > 0)
            {
                CheckNewApp();
            }
            
            if(DataCache.getInstance().isLogin())
            {
                boolean canRefresh = false;

                if(DataCache.getInstance().isRemote())
                {
                    // Remote on Wi-Fi: a request goes out whenever the count is a multiple of 6,
                    // including tick 0; after a request the count reads 1, so the next one is 6
                    // ticks (30 s) later. Remote on mobile data: a request goes out at 12 or more,
                    // so every 12 ticks (60 s), with the first at tick 12.
                    if(NetworkStatus.isWifi(MainActivity.this) && mRefreshCount % 6 == 0)
                    {
                        canRefresh = true;
                    }
                    else if(mRefreshCount >= 12)
                    {
                        canRefresh = true;
                    }
                }
                else
                {
                    // Local login requests status on every tick, every 5 s.
                    canRefresh = true;
                    // Starting at 13 makes tick 0 ask. After a request the count is 0 and then 1,
                    // so the next request comes 13 ticks (65 s) later. While the router sleeps the
                    // count is not reset, so a request goes out on the first tick after it wakes.
                    if(mGetWifiMessageCount > 12)
                    {
                        if(!DataCache.getInstance().getmRouterStatus().isRoutersleep())
                        {
                            mRouterManager.getWifiInfo(mHandler);

                            // 重置
                            mGetWifiMessageCount = 0;
                        }
                    }
                }

                if(canRefresh)
                {
                    searchRouter();
                    mRefreshCount = 0;
                }
            }

            mRefreshCount++;
            mGetWifiMessageCount++;
            // Asks for a garbage collection after every tick.
            System.gc();
        }
    }

    /**
     * Only a 200 response replaces the cached current Wi-Fi; other statuses and null payloads are
     * ignored.
     */
    public void HandleGetWifiInfoRes(Message msg)
	{
		if(null!=msg.obj)
        {
			GetWifiInfoResponse objResponse = (GetWifiInfoResponse)msg.obj;
			
			if(200==objResponse.getStatusCode())
			{
				DataCache.getInstance().setCurrentWiFi(objResponse);
			}
        }
	}
    
    public void HandleQueryFeedbacknoFirstReadNumRes(Message msg)
	{
		if(null!=msg.obj)
        {
			QueryFeedbackNoFirstReadNumResponse objResponse = (QueryFeedbackNoFirstReadNumResponse)msg.obj;
			
			if(200==objResponse.getStatusCode())
			{
				// A null or "0" count hides the badge. Any other value, such as "3", is shown as
				// given, and refreshContent's next pass shows the settings dot.
				if(objResponse.getNoFirstReadNum()==null||objResponse.getNoFirstReadNum().equals("0"))
				{
					haveFeedbackReply.setVisibility(View.GONE);
				}
				else
				{
					haveFeedbackReply.setVisibility(View.VISIBLE);
					haveFeedbackReply.setText(objResponse.getNoFirstReadNum());
				}
				
			}
        }
	}
    /**
     * Dispatches on requestCode only and ignores resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case LOGIN_ACTIVITY_RESULT:
            {
                // 登陆后查询路由器状态
                searchRouter();
                // The portrait is dropped so the account that just logged in gets its own picture
                // decoded on the next pass.
                clearUserBitmap();
            }
                break;
            // Refreshes at once instead of waiting up to two seconds for the next REFRESH_UI, and
            // asks for fresh status. The feedback badge is cleared for every child screen that
            // used this request code.
            case REFRESH_INTERFACE:
                refreshContent();
                searchRouter();
                haveFeedbackReply.setText("0");
                haveFeedbackReply.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Back goes first to the loading overlay, then to the open slider; only when neither
            // applies does it open the exit confirmation.
            if(mLoading.isShow())
            {
                mLoading.end();
                return false;
            }
            if(rightSliderOpen())
            {
                closeRightSlider();
                return false;
            }
            onCreateSafeExitDialog(false).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class TwoonClicklistenerImpl implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(rightSliderOpen())
            {
                closeRightSlider();
            }
            else
            {
                Intent intent = new Intent();
                // The Intent is built before the gate and used only by the first three cases.
                if(startLogin())
                {
                    switch(v.getId())
                    {
                        case R.id.router_set_manager:
                        	intent.setClass(MainActivity.this, RouterSetting.class);
                            startActivity(intent);
                            break;
                        case R.id.router_app_manager:
                            intent.setClass(MainActivity.this, AppManager.class);
                            startActivity(intent);
                            break;
                        case R.id.router_terminal_manager:
                            intent.setClass(MainActivity.this, TerminalManager.class);
                            startActivityForResult(intent, REFRESH_INTERFACE);
                            break;
                        case R.id.router_tool:

                            Intent intent1 = new Intent(MainActivity.this, ToolActivity.class);
                            startActivity(intent1);

                            break;
                        default:

                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // On return the portrait is shown again and the whole dashboard redrawn without waiting
        // for the next REFRESH_UI.
        setUploadBitMap();
        checkLoginState();
    }

    @Override
    protected void onDestroy()
    {
        timerCancel();
        // Swaps in an empty layout after the timer and REFRESH_UI loop have stopped and before
        // super.onDestroy.
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
    
    @Override  
    protected void onPause() 
    {  
        // Analytics session tracking; onPause and onResume must stay paired.
        MobclickAgent.onPause(this);  
        super.onPause();  
    }
    
    @Override  
    protected void onResume()   
    {  
        super.onResume();  
        MobclickAgent.onResume(this);  
    }
    
    /**
     * Called from exitApp and onDestroy. The REFRESH_UI message is removed to end the two-second
     * loop, and the Timer is cancelled, after which it can never schedule refreshTask again for
     * this instance.
     */
    public void timerCancel()
    {
        mHandler.removeMessages(REFRESH_UI);
        if(oneCirceltimer != null)
        {
            oneCirceltimer.cancel();
        }
    }

    /**
     * A TimerTask that calls RouterIconDownload.download() on the timer thread and posts message
     * 21 to mHandler only when it returns true.
     */
    public class RouterIconDownloadTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(RouterIconDownload.download())
            {
                mHandler.sendEmptyMessage(21);
            }
        }
    }

}
