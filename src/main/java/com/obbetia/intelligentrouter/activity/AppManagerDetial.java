/*
 * Shows the details of one router app, chosen by the "app_id" intent extra and read from
 * DataCache. From this screen the user can launch or fetch the app's phone client, change its
 * upload and download limits, toggle auto-install, uninstall it and run an upgrade. Each router
 * request goes through RouterManager with mHandler, and each reply comes back as a message whose
 * what code picks a handle method. refreshApp rebuilds the screen from the cached AppInfo and runs
 * after most replies. An upgrade is a chain: a download request, progress polls two seconds apart
 * through a self-posted message, an install request once the percent reaches 100, then more polls
 * until the router reports completion.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.AppInfo;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;
import com.obbetia.intelligentrouter.http.message.AppDownloadResponse;
import com.obbetia.intelligentrouter.http.message.AppSetupProgressResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;


/**
 * Activity whose fields are the views bound once in onCreate plus the upgrade chain's state:
 * mPkgpath from the download reply, mSetupCancelled for discarding late progress replies, and
 * appInfo, which refreshApp replaces on each call.
 */
@SuppressLint("HandlerLeak")
public class AppManagerDetial extends Activity {

    private ImageButton returnBtn;
    private TextView title;

    // 下载进度
    private View appSetupView;
    /**
     * Label in the upgrade panel: the downloading text followed by a percent such as ":45%", later
     * replaced by the installing text.
     */
    private TextView appSetupProgress;
    private Button appSetupCancel;
    /**
     * Supplies the push-up and push-down animations used when the upgrade panel opens and closes.
     */
    private AnimationController aController;

    private Context mContext;
    /**
     * Overlay started before most requests; the reply handlers or the Back key end it.
     */
    private Loading mLoading;
    private RouterManager mRouterManager;

    /**
     * Snapshot taken from DataCache by refreshApp; when the cache has no entry for app_id it is
     * null, refreshApp leaves the views as they are, and the click paths that check it do nothing.
     */
    private AppInfo appInfo;
    /**
     * Key for the DataCache lookup and for every RouterManager request; the handler's poll step is
     * skipped while it is null.
     */
    private String app_id;

    private TextView appName;
    private TextView appdetails;
    private LinearLayout appdetailsLayout;

    private TextView startAppTxt;
    private RelativeLayout upgradeAppLayout;
    private ImageButton upgradeAppBtn; //升级apk

    private TextView isStarTxt;

    private Button uninstallAppImg; //卸载

    private TextView runningTime; //运行时间

    private TextView cpu;
    private TextView memory;

    /**
     * Set from a successful download reply and passed to appSetup when the download percent
     * reaches 100; a null or empty value stops the chain before polling starts.
     */
    private String mPkgpath; // 下载标识符

    private TextView threadCount;
    private TextView appVersion;

    private ImageView appIcon;
    private TextView appNew;

    private TextView uploadSpeed;
    private TextView downloadSpeed;

    private EditText upSpeedEdit;
    private TextView upSpeedTxt; //上行限速
    private TextView upSpeedKB;
    private Button upSpeedConfirmBtn;
    private ImageButton upSpeedEditImg;

    private EditText downSpeedEdit;
    private TextView downSpeedTxt; //下行限速
    private TextView downSpeedKB;
    private Button downSpeedConfirmBtn;
    private ImageButton downSpeedEditImg;

    private LinearLayout limitSpeedLayout;
    private LinearLayout wanLayout;

    /**
     * what code of the self-posted poll message; the router reply codes handled in mHandler all
     * lie between 57 and 94, so this value does not collide with them.
     */
    private static final int QUERY_TASK_PROGRESS = 10001;
    /**
     * Request code for the details screen; onActivityResult matches it to decide whether to close
     * after an upgrade started there.
     */
    private static final int ACTION_APPINFOMATION_RESULT = 10002;

    private ViewGroup autoUpgradeLayout;// 自动更新
    private MySwitch autoSwitch;

    /**
     * Set by the Cancel button and cleared when a new download reply starts polling; while true,
     * refreshSetupProgress discards replies so a poll already in flight cannot advance the chain.
     */
    private boolean mSetupCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.app_manager_detial);
        mContext = this;

        // Registers with DataCache so that its finishActivity calls, used throughout instead of
        // finish(), can close this screen.
        DataCache.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_manager_detial);

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(AppManagerDetial.this);
            }
        });

        /** 进度条 **/
        appSetupView = findViewById(R.id.app_setup_progress_layout);
        appSetupProgress = (TextView) findViewById(R.id.progress);
        appSetupCancel = (Button) findViewById(R.id.load_cancel);
        aController = new AnimationController(this);

        mLoading = new Loading(this, R.id.loading);
        mRouterManager = new RouterManager();
        app_id = getIntent().getStringExtra("app_id");
        appName = (TextView) findViewById(R.id.app_name);
        appdetails = (TextView) findViewById(R.id.app_details);
        appdetailsLayout = (LinearLayout) findViewById(R.id.app_detail_btn_layout);
        // Every clickable view gets its own OnClickListenerImpl, but all of them share one switch
        // on the view id, so a new clickable view also needs a case there.
        appdetailsLayout.setOnClickListener(new OnClickListenerImpl());
        startAppTxt = (TextView) findViewById(R.id.install_txt);

        upgradeAppLayout = (RelativeLayout) findViewById(R.id.app_upgrade_layout);
        upgradeAppBtn = (ImageButton) findViewById(R.id.app_upgrade_btn);
        upgradeAppBtn.setOnClickListener(new OnClickListenerImpl());

        isStarTxt = (TextView) findViewById(R.id.app_star_or_install);
        isStarTxt.setOnClickListener(new OnClickListenerImpl());

        startAppTxt.setText(R.string.fast_upgrade);
        // The underline flag makes the details text look like a link.
        appdetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        appdetails.setTextColor(mContext.getResources().getColor(R.color.router_app_details_txtcolor));

        uninstallAppImg = (Button) findViewById(R.id.app_operate_btn);
        uninstallAppImg.setOnClickListener(new OnClickListenerImpl());

        runningTime = (TextView) findViewById(R.id.total_running_time);
        cpu = (TextView) findViewById(R.id.cpu);
        memory = (TextView) findViewById(R.id.memory);
        threadCount = (TextView) findViewById(R.id.thread_count);
        appVersion = (TextView) findViewById(R.id.app_version);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appNew = (TextView) findViewById(R.id.app_new);

        uploadSpeed = (TextView) findViewById(R.id.upload_speed);
        downloadSpeed = (TextView) findViewById(R.id.download_speed);

        upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
        upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
        upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);

        downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
        downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
        downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);

        upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
        upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
        upSpeedEditImg.setOnClickListener(new OnClickListenerImpl());
        upSpeedConfirmBtn.setOnClickListener(new OnClickListenerImpl());

        downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
        downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
        downSpeedEditImg.setOnClickListener(new OnClickListenerImpl());
        downSpeedConfirmBtn.setOnClickListener(new OnClickListenerImpl());

        limitSpeedLayout = (LinearLayout) findViewById(R.id.limit_speed_layout);
        wanLayout = (LinearLayout) findViewById(R.id.wan_layout);

        autoUpgradeLayout = (ViewGroup) findViewById(R.id.auto_upgrade_layout);
        autoSwitch = (MySwitch) findViewById(R.id.auto_upgrade);

        // Must stay last because refreshApp writes to every view found above.
        refreshApp();
    }

    /**
     * Splits the text returned by Util.LimitKBTranform at commas, putting the first part in the
     * value view and the second in the unit view, so that helper's result must contain at least
     * one comma.
     */
    public void resetSpeed(String Speed, TextView speedTxt, TextView speedKB) {
        String[] speed = Util.LimitKBTranform(Speed).split(",");
        speedTxt.setText(speed[0]);
        speedKB.setText(speed[1]);
    }

    @Override
    protected void onDestroy() {
        // With the field cleared, handleMessage drops replies that arrive after destruction and
        // queryTaskProgress posts no new polls.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    /* 重置UI */
    public void returnEditUpSpeed() {
        // 复位点击上行按钮布局
        resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
        // Puts the cached limit back in the edit box, so the next edit starts from the saved value
        // rather than the last typed text.
        upSpeedEdit.setText(appInfo.getLimit_upload());
        upSpeedEdit.setVisibility(View.GONE);
        upSpeedTxt.setVisibility(View.VISIBLE);
        upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        upSpeedEditImg.setVisibility(View.VISIBLE);
    }

    /* 重置UI */
    public void returnEditDownSpeed() {
        // Same restore as for the upload row: the cached download limit goes back into the label,
        // the unit and the edit box, and the edit controls are hidden.
        downSpeedEdit.setVisibility(View.GONE);
        downSpeedTxt.setVisibility(View.VISIBLE);
        resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
        downSpeedEdit.setText(appInfo.getLimit_download());
        downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        downSpeedEditImg.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads appInfo from DataCache and sets every view from it. Flags are strings compared with
     * "0" and "1", and several checks treat a null flag as the visible case. Listeners are set
     * again on each call, and setOnClickListener replaces the previous one rather than adding
     * another.
     */
    public void refreshApp() {
        appInfo = DataCache.getInstance().getApp(app_id);
        if (appInfo != null) {
            appName.setText(appInfo.getName());
            // 如果自定义应用，不显示应用详情
            appVersion.setText(appInfo.getApp_version());

            // A user-installed package never shows the details link; any other package shows it
            // only when a summary exists, the same test the click handler applies before opening
            // AppInfomation.
            if ("1".equals(appInfo.getIs_user_ipk())) { // 自定义应用
                appdetails.setVisibility(View.GONE);
            } else {
                String str = appInfo.getSummary();
                if (str == null || str.equals("")) {
                    appdetails.setVisibility(View.GONE);
                } else {
                    appdetails.setVisibility(View.VISIBLE);
                }
            }

            // qierouter always gets the experience label. has_android_client "0" or an empty
            // package name from Constants hides the button. Otherwise the label reads experience
            // when the phone client has a launch intent and download when it does not.
            if ("qierouter".equals(app_id)) { // 腾讯路由器 应用立即体验
                isStarTxt.setVisibility(View.VISIBLE);
                isStarTxt.setText(R.string.app_immediately_experience);
            } else if (appInfo.getHas_android_client() != null && appInfo.getHas_android_client().equals("0")) { // 不检测android客户端，直接隐藏
                isStarTxt.setVisibility(View.GONE);
            } else if (Constants.getAppPackageName(app_id).equals("")) {
                isStarTxt.setVisibility(View.GONE);
            } else {
                isStarTxt.setVisibility(View.VISIBLE);
                if (isInstallByread(Constants.getAppPackageName(app_id))) {
                    isStarTxt.setText(R.string.app_immediately_experience);
                } else {
                    isStarTxt.setText(R.string.app_download_app);
                }
            }

            // When DataCache has no bitmap for this logo, falls back to the user icon for
            // user-installed packages and to the default icon for the rest.
            Bitmap appBitmap = DataCache.getInstance().getAppIconbitBitmap(appInfo.getLogo_uid(), appInfo.getApp_id());
            if (appBitmap != null) {
                appIcon.setImageBitmap(appBitmap);
            } else {
                if ("1".equals(appInfo.getIs_user_ipk())) {
                    appIcon.setImageResource(R.drawable.app_user_icon);
                } else {
                    appIcon.setImageResource(R.drawable.app_default_icon);
                }
            }

            // Only an explicit "0" hides the new badge and the upgrade row; null or any other
            // value shows both.
            if (appInfo.getIsNew() != null && appInfo.getIsNew().equals("0")) {
                appNew.setVisibility(View.GONE);
                upgradeAppLayout.setVisibility(View.GONE);
            } else {
                appNew.setVisibility(View.VISIBLE);
                upgradeAppLayout.setVisibility(View.VISIBLE);
            }

            // cpu and memory pass through Double.valueOf, so "3" shows as "3.0%" and "12.5" as
            // "12.5%"; a stopped app shows fixed zeros instead of the cached figures.
            if (appInfo.getRunning().equals("1")) {
                cpu.setText(Double.valueOf(appInfo.getCpu()) + "%");
                memory.setText(Double.valueOf(appInfo.getMemory()) + "%");

                uploadSpeed.setText(Util.KBTranform(appInfo.getUpload_speed()));
                downloadSpeed.setText(Util.KBTranform(appInfo.getDownload_speed()));
            } else {
                cpu.setText("0.0%");
                memory.setText("0.0%");
                uploadSpeed.setText("0KB/s");
                downloadSpeed.setText("0KB/s");
            }

            isStarTxt.setOnClickListener(new OnClickListenerImpl());
            // Reloads both edit boxes and both labels, so unsaved typing is replaced on every
            // refresh, including the one after each control reply.
            upSpeedEdit.setText(appInfo.getLimit_upload());
            downSpeedEdit.setText(appInfo.getLimit_download());
            resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
            resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
            // run_time has to be a whole-number string, because Long.parseLong throws on anything
            // else.
            runningTime.setText(Util.minutesToString(Long.parseLong(appInfo.getRun_time())));
            threadCount.setText(appInfo.getThread());

            // can_limit "0" hides the speed-limit row; any other value shows it.
            if (appInfo.getCan_limit().equals("0")) {//不可限速
                limitSpeedLayout.setVisibility(View.GONE);
            } else {
                limitSpeedLayout.setVisibility(View.VISIBLE);
            }

            if (appInfo.getHas_wan() != null && appInfo.getHas_wan().equals("0")) {
                wanLayout.setVisibility(View.GONE);
            } else {
                wanLayout.setVisibility(View.VISIBLE);
            }

            // can_uninstall "0" hides the uninstall button; appUninstall separately requires "1"
            // before it sends a request.
            if ("0".equals(appInfo.getCan_uninstall())) {
                uninstallAppImg.setVisibility(View.GONE);
            } else {
                uninstallAppImg.setVisibility(View.VISIBLE);
            }

            // Cancel sets the flag first so that replies to polls already sent are discarded. It
            // then asks the router to cancel this version, closes the panel and removes pending
            // polls; the cancel reply arrives as what 90.
            appSetupCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSetupCancelled = true;
                    mRouterManager.cancelAppSetup(mHandler, app_id, appInfo.getVersion());
                    closeDownLayout(appSetupView);
                    cancelQueryTaskProgress();
                }
            });

            //自动更新功能
            if (appInfo.getAutoinstall() != null && !appInfo.getAutoinstall().equals("")) {
                // A null or empty autoinstall hides this row; otherwise the switch starts checked
                // only for "1".
                autoUpgradeLayout.setVisibility(View.VISIBLE);
                autoSwitch.setChecked("1".equals(appInfo.getAutoinstall()));
                // Both the plain click listener and the MySwitch callback route to setAutoInstall.
                autoSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setAutoInstall();
                    }
                });
                autoSwitch.setMySwitchImpl(new MySwitchImpl() {

                    @Override
                    public void switchClick(View v) {
                        setAutoInstall();
                    }
                });
            } else {
                autoUpgradeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends "autoinstall" when the switch reads checked and "manualinstall" otherwise, with both
     * speed arguments null. A true return from appControl shows the overlay until the what-57
     * reply; a false return only shows the network error toast.
     */
    private void setAutoInstall() {
        if (autoSwitch.isMyChecked()) {
            if (mRouterManager.appControl(mHandler, app_id, null, null, "autoinstall")) {
                mLoading.onlyStart();
            } else {
                Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mRouterManager.appControl(mHandler, app_id, null, null, "manualinstall")) {
                mLoading.onlyStart();
            } else {
                Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Treats a package as installed when the PackageManager has a launch intent for it.
     */
    private boolean isInstallByread(String packageName) {
        return getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    private void launchApp(String packageName) {
        // Launches only when the installed check passes; otherwise the tap does nothing.
        if (isInstallByread(packageName)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        }
    }

    /**
     * One handler for the details link, upgrade, launch-or-install, uninstall and both speed rows'
     * edit and confirm buttons, chosen by view id.
     */
    private class OnClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Built on every click but used only by the details and qierouter cases.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.app_operate_btn: // 卸载
                    appUninstall();
                    break;

                // Opens AppInfomation for a result only for packages that are not user-installed
                // and have a summary; that result can also close this screen.
                case R.id.app_detail_btn_layout:
                    if (appInfo != null) {
                        if ("0".equals(appInfo.getIs_user_ipk())) {
                            String str = appInfo.getSummary();
                            if (str != null && !str.equals("")) {
                                intent.setClass(AppManagerDetial.this, AppInfomation.class);
                                intent.putExtra("app_id", app_id);
                                startActivityForResult(intent, ACTION_APPINFOMATION_RESULT); //应用详情

                            }
                        }
                    }
                    break;

                case R.id.app_upgrade_btn:  //点击升级应用
                    appDownload();
                    break;

                case R.id.app_star_or_install:
                    if ("qierouter".equals(app_id)) {    // 腾讯路由器做简单介绍,不需要在这里下载
                        intent.setClass(AppManagerDetial.this, AppTencentDetail.class);
                        startActivity(intent);
                    } else {  // 安装应用
                        appInstall();
                    }

                    break;

                // Puts the upload row in edit mode: edit box and confirm shown, label and pencil
                // hidden, and the unit reset to plain KB, because resetSpeed may have written a
                // different unit there.
                case R.id.up_speed_edit_img: //点击上行编辑图片
                    upSpeedEdit.setVisibility(View.VISIBLE);
                    upSpeedKB.setText(R.string.KB);
                    upSpeedTxt.setVisibility(View.GONE);
                    upSpeedConfirmBtn.setVisibility(View.VISIBLE);
                    upSpeedEditImg.setVisibility(View.INVISIBLE);
                    break;

                case R.id.up_speed_edit_confirm: // 上行确定按钮
                    upSpeedLimit(); // 上行限速
                    break;

                // Same edit-mode switch as the upload case, for the download row.
                case R.id.down_speed_edit_img: //点击下行编辑图片
                    downSpeedEdit.setVisibility(View.VISIBLE);
                    downSpeedKB.setText(R.string.KB);
                    downSpeedTxt.setVisibility(View.GONE);
                    downSpeedConfirmBtn.setVisibility(View.VISIBLE);
                    downSpeedEditImg.setVisibility(View.INVISIBLE);
                    break;

                case R.id.down_speed_edit_confirm: // 下行确定按钮
                    downSpeedLimit(); // 下行限速
                    break;
            }
        }

    }

    /**
     * Handles what 57, the reply to speed, uninstall and auto-install requests. It ends the
     * overlay and refreshes from the cache before reading the reply, then branches on the control
     * name echoed back. Any other control name is treated as a speed change, so both speed rows
     * return to read-only.
     */
    private void handleAppControlResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            refreshApp();

            AppControlResponse objResponse = (AppControlResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                if ("uninstall".equals(objResponse.getControl())) {

                    // 删除卸载数据
                    DataCache.getInstance().getAppList().remove(appInfo.getApp_id());

                    mLoading.startSet(R.string.uninstall_successfull);

                    // 卸载成功后 退回到应用列表
                    DataCache.getInstance().finishActivity(AppManagerDetial.this);

                } else if ("autoinstall".equals(objResponse.getControl())) {
                    mLoading.startSet(R.string.tips_success);
                } else if ("manualinstall".equals(objResponse.getControl())) {
                    mLoading.startSet(R.string.tips_success);
                } else {
                    returnEditDownSpeed();
                    returnEditUpSpeed();
                }
            } else {
                // A non-200 status hands the error code to Constants.showErrowCode, with no
                // refresh of the speed rows.
                Constants.showErrowCode(AppManagerDetial.this, objResponse.getError_code());
            }
        }
    }

    /**
     * Handles what 86, the reply to the install request sent at 100 percent. Success restarts
     * polling, which was stopped at that point, so the final progress "1" can arrive. Failure
     * closes the panel; error code "31031" gets the upgrade-failed toast and other codes go to
     * Constants.showErrowCode.
     */
    private void handleAppSetupResponse(Message msg) {
        if (msg.obj == null) {
            closeDownLayout(appSetupView);
            Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                queryTaskProgress();
            } else {
                closeDownLayout(appSetupView);
                if (objResponse.getError_code().equals("31031")) {
                    Toast.makeText(AppManagerDetial.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.showErrowCode(AppManagerDetial.this, objResponse.getError_code());
                }
            }
        }
    }

    /**
     * Handles what 94, the reply to appDownload. It ends the overlay and, on status 200, needs a
     * non-empty pkgpath to begin the polling chain; an empty one shows the 31031 message instead.
     */
    private void handleAppDownloadResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            AppDownloadResponse objResponse = (AppDownloadResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                mPkgpath = objResponse.getPkgpath();
                if (mPkgpath == null || mPkgpath.equals("")) {
                    Toast.makeText(AppManagerDetial.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
                } else {
                    // Clears any flag left by an earlier cancel so this chain's replies are not
                    // discarded, schedules the first poll two seconds out and opens the panel.
                    mSetupCancelled = false;
                    queryTaskProgress();
                    openUpLayout(appSetupView);
                }
            } else if (objResponse.getError_code().equals("31031")) {
                Toast.makeText(AppManagerDetial.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
            } else {
                Constants.showErrowCode(AppManagerDetial.this, objResponse.getError_code());
            }
        }
    }

    /**
     * Handles what 88, a progress reply. It ends the overlay first, then returns at once if the
     * user cancelled, so a reply already in flight does nothing.
     */
    public void refreshSetupProgress(Message msg) {
        mLoading.end();
        if (mSetupCancelled) {
            return;
        }
        if (msg.obj == null) {
            closeDownLayout(appSetupView);
            Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            AppSetupProgressResponse objResponse = (AppSetupProgressResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                // Progress "0" with percent "0" only polls again. Percent "45" sets the label to
                // the downloading text plus ":45%" and falls through to the check below, which
                // polls again. Percent "100" sends appSetup with mPkgpath, shows the installing
                // text, hides Cancel and removes pending polls, leaving the what-86 reply to
                // resume them.
                if (objResponse.getProgress().equals("0")) {
                    if ("0".equals(objResponse.getPercent())) { // 下载进度
                        queryTaskProgress();
                        return;
                    }
                    appSetupProgress.setText(new StringBuilder(mContext.getString(R.string.apk_downloading)).append(":")
                            .append(objResponse.getPercent()).append("%").toString());
                    if (objResponse.getPercent().equals("100")) {
                        // A false return shows a toast and returns without scheduling another
                        // poll.
                        if (!mRouterManager.appSetup(mHandler, mPkgpath)) {
                            Toast.makeText(AppManagerDetial.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //apk安装中
                        appSetupProgress.setText(getString(R.string.apk_install));
                        appSetupCancel.setVisibility(View.GONE);
                        cancelQueryTaskProgress();
                        return;
                    }
                }
                // Only percent "100" together with progress "1" ends the chain: upgrade row
                // hidden, panel closed, polls removed and the screen closed. Every other
                // combination reaching this point polls again.
                if (objResponse.getPercent().equals("100") && objResponse.getProgress().equals("1")) { // 升级完成
                    upgradeAppLayout.setVisibility(View.GONE);
                    closeDownLayout(appSetupView);
                    cancelQueryTaskProgress();
                    DataCache.getInstance().finishActivity(AppManagerDetial.this);
                } else { // 继续查询进度
                    queryTaskProgress();
                }
            } else {
                closeDownLayout(appSetupView);
                Constants.showErrowCode(AppManagerDetial.this, objResponse.getError_code());
            }
            // Runs after each path that does not return early, so the details track the cache
            // after every progress reply.
            refreshApp();
        }
    }

    /**
     * Handles what 90, the cancel reply; with no reply object it does nothing, not even a refresh.
     */
    private void HandlerCancelAppSetup(Message msg) {
        if (msg.obj != null) {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                Toast.makeText(AppManagerDetial.this, R.string.app_install_cancel, Toast.LENGTH_SHORT).show();
            } else {
                Constants.showErrowCode(AppManagerDetial.this, objResponse.getError_code());
            }

            refreshApp();
        }
    }

    /**
     * Posts one QUERY_TASK_PROGRESS message two seconds out; mHandler turns it into a
     * queryAppSetupProgress request, whose what-88 reply decides whether to post again. Each call
     * adds another pending message, so the chain depends on each reply posting at most once.
     */
    public void queryTaskProgress() {
        Message msg = new Message();
        msg.what = QUERY_TASK_PROGRESS;
        int queryTime = 2000;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, queryTime);
        }
    }

    /**
     * Removes every pending poll message with this what code; the Message itself only carries the
     * code and is never sent. A request already sent still gets its reply, which is why
     * refreshSetupProgress checks mSetupCancelled.
     */
    public void cancelQueryTaskProgress() {
        Message msg = new Message();
        msg.what = QUERY_TASK_PROGRESS;
        mHandler.removeMessages(msg.what);
    }

    /**
     * Slides the upgrade panel in after clearing any running animation on it.
     */
    public void openUpLayout(View view) {
        view.clearAnimation();
        aController.setPush_up_in();
        view.startAnimation(aController.getPush_up_in());

        // Starts the label at 0% and shows Cancel again, since the install step hides it.
        appSetupProgress.setText(new StringBuilder(mContext.getString(R.string.apk_downloading)).append(":").append("0%")
                .toString());
        appSetupCancel.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any running animation, attaches the push-down one and hides the panel.
     */
    public void closeDownLayout(View view) {
        view.clearAnimation();
        aController.setPush_down_out();
        view.setAnimation(aController.getPush_down_out());
        view.setVisibility(View.GONE);
    }

    /**
     * 安装应用
     */
    private void appInstall() {
        // Looks up the phone package name for app_id in Constants. An installed client is
        // launched, a known but missing one opens XunleiStart with the app id, and an empty name
        // does nothing.
        if (isInstallByread(Constants.getAppPackageName(app_id))) {
            launchApp(Constants.getAppPackageName(app_id)); //启动应用
        } else if (!Constants.getAppPackageName(app_id).equals("")) {
            Intent intent = new Intent(this, XunleiStart.class);
            intent.putExtra("app_id", app_id);
            // Request code 0 matches no check in onActivityResult, which then only refreshes.
            startActivityForResult(intent, 0);// 安装
        }
    }

    /**
     * 下载应用apk
     */
    private void appDownload() {
        // Asks the router to download this app's version by its download uid. The reply comes as
        // what 94, and the overlay stays up until handleAppDownloadResponse ends it.
        if (appInfo != null) {
            if (mRouterManager.appDownload(mHandler, app_id, appInfo.getVersion(), appInfo.getApp_download_uid())) {
                mLoading.setLoadTxt(R.string.apk_upgrade);
                mLoading.start();
            } else {
                Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 卸载应用
     */
    private void appUninstall() {
        if (appInfo != null) {
            // Sends the uninstall control only when can_uninstall is "1"; the reply arrives as
            // what 57.
            if (appInfo.getCan_uninstall().equals("1")) {
                if (mRouterManager.appControl(mHandler, app_id, null, null, "uninstall")) {
                    mLoading.setLoadTxt(R.string.loading_txt_uninstall);
                    mLoading.start();
                } else {
                    Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AppManagerDetial.this, R.string.app_can_not_uninstall, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 下行限速
     */
    private void downSpeedLimit() {
        // Checks the typed download limit before sending. Empty text, a value above 10000, or a
        // value equal to the cached limit each stop with a toast, and the last case also restores
        // the read-only row. For example, 500 against a cached 200 is sent as the download
        // argument of appControl, with upload and control name null.
        String limit_download = downSpeedEdit.getText().toString();
        if (limit_download.equals("")) {
            Toast.makeText(AppManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT).show();
        } else {
            long limit = Long.valueOf(limit_download);
            if (limit > 10000) {
                Toast.makeText(AppManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
            } else {
                if (limit != Long.valueOf(appInfo.getLimit_download())) {
                    if (mRouterManager.appControl(mHandler, app_id, null, String.valueOf(limit), null)) {
                        mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
                        mLoading.start();
                        // The keyboard is hidden only once the request has been sent.
                        DataCache.getInstance().hideInputMethodManager(this);
                    } else {
                        Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppManagerDetial.this, R.string.tips_limit_downSpeed_repeat, Toast.LENGTH_SHORT).show();
                    returnEditDownSpeed();
                }
            }
        }
    }

    /**
     * 上行限速
     */
    private void upSpeedLimit() {
        // Same checks as downSpeedLimit for the upload limit, with the value passed as
        // appControl's upload argument instead.
        String limit_upload = upSpeedEdit.getText().toString();

        if (limit_upload.equals("")) {
            Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT).show();
        } else {
            long limit = Long.valueOf(limit_upload);
            if (limit > 10000) {
                Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
            } else {
                if (limit != Long.valueOf(appInfo.getLimit_upload())) {
                    if (mRouterManager.appControl(mHandler, app_id, String.valueOf(limit), null, null)) {
                        mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
                        mLoading.start();
                        DataCache.getInstance().hideInputMethodManager(this);
                    } else {
                        Toast.makeText(AppManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppManagerDetial.this, R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
                    returnEditUpSpeed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当从应用详情界面，点击更新按钮，回调到这里，自动退出
        if ((requestCode == ACTION_APPINFOMATION_RESULT) && (data != null)) {
            // isUpgrade true from the details screen closes this screen; the refresh below still
            // runs either way.
            if (data.getBooleanExtra("isUpgrade", false)) {
                DataCache.getInstance().finishActivity(AppManagerDetial.this);
            }
        }

        refreshApp();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes router replies and the local poll message by what code. The null check pairs with
     * onDestroy clearing the field, so messages delivered after destruction are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler != null) {
                switch (msg.what) {
                    case 57: { //应用控制（限速、卸载、自动更新）
                        handleAppControlResponse(msg);
                    }
                    break;

                    case 86: { //应用apk安装
                        handleAppSetupResponse(msg);
                    }
                    break;

                    case 94: {  // 应用apk下载
                        handleAppDownloadResponse(msg);
                    }
                    break;

                    case 88: {//查询apk下载进度
                        refreshSetupProgress(msg);
                    }
                    break;

                    case 90: {//取消应用安装
                        HandlerCancelAppSetup(msg);
                    }
                    break;

                    case QUERY_TASK_PROGRESS: {//10001查询apk进度
                        if (app_id != null && mRouterManager != null) {
                            // Sends the progress query for the cached app version; its reply
                            // returns as what 88.
                            mRouterManager.queryAppSetupProgress(mHandler, app_id, appInfo.getVersion());
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Back first closes the overlay, then takes both speed rows out of edit mode, and only after
     * that closes the screen. In the first two cases it returns false without calling super, so
     * the default Back action does not start.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else {
                if (upSpeedConfirmBtn.getVisibility() == View.VISIBLE
                        || downSpeedConfirmBtn.getVisibility() == View.VISIBLE) {
                    returnEditUpSpeed();
                    returnEditDownSpeed();
                    return false;
                } else {
                    // Closes through DataCache, then still passes the key on to super.
                    DataCache.getInstance().finishActivity(AppManagerDetial.this);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
