/*
 * Shows the router's current and available firmware versions and runs the firmware upgrade. On
 * creation it asks the router for firmware info, and the reply fills the version labels, the
 * change log and the style of the operate button. Confirming the hint dialog starts a firmware
 * download. On success, progress is polled every 2 seconds through delayed messages to the shared
 * handler until the percent is exactly "100", and then the upgrade is requested. All network
 * replies come back as messages on mHandler and are dispatched by their what code. needConnect and
 * wifiType are captured at 100% and decide how the later upgrade reply is shown and whether the
 * phone reconnects to the cached Wi-Fi.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.RouterOperateLoading;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.http.message.FWDownloadProgressResponse;
import com.obbetia.intelligentrouter.http.message.GetFirmwareInfoResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * 路由器系统升级
 */
@SuppressLint("HandlerLeak")
public class RouterSysUpdate extends Activity {
    /**
     * Its label and look switch between check-for-update and go-to-upgrade in
     * setRouterOperateBtnStatus. Its click either queries firmware info again or opens the confirm
     * dialog.
     */
    private Button routerOperate;
    /**
     * Full-screen loading used only on the reconnect path after 100%. While it shows, onKeyDown
     * swallows the back key.
     */
    private RouterOperateLoading mLoadingView;

    /**
     * Panel holding the download percent and the cancel button. The handler only passes progress
     * replies to refreshDownloadProgress while this panel is visible.
     */
    private View romDownloadView;
    private TextView romDownloadProgress;
    private Button romDownloadCancel;
    /**
     * Each open or close first sets the wanted animation on this helper and then fetches it to
     * start.
     */
    private AnimationController aController;

    private ImageButton mainReturnBtn, returnBtn;
    /**
     * Change log panel. It opens from the new-version row only when that row shows a version
     * different from the old one.
     */
    private View logView;
    private TextView mCurrentV, mNewV, mFunction;
    private RelativeLayout newVLayout;
    private ImageView turnRightImg;
    /**
     * Band suffix read from DataCache when the download reaches 100%. "_5G" picks the 5G name and
     * password for the reconnect; any other value picks the 2.4G credentials.
     */
    private String wifiType = null;
    /**
     * Set to true at 100% when DataCache is not remote. A successful upgrade then starts a Wi-Fi
     * reconnect instead of only a toast, and failures end mLoadingView instead of closing the
     * download panel.
     */
    private boolean needConnect = false;
    private RouterManager mRouterManager;
    /**
     * Overlay for the firmware info, download start and cancel requests. Each matching reply
     * handler ends it.
     */
    private Loading mLoading;
    /**
     * Status object taken from DataCache. ResponseGetFirmwareInfo writes a newly reported version
     * into it, and progress polling and the upgrade request read that version.
     */
    private RouterMainStatus mRouterStatus;
    /**
     * Stays true for the automatic query on creation, so a non-200 reply shows no error dialog. A
     * manual check clears it so that its errors are reported.
     */
    private boolean isFirstGetInfo = true;

    /**
     * What code for the self-posted delayed poll messages. cancelQueryTaskProgress removes pending
     * messages by this code.
     */
    private static final int QUERY_TASK_PROGRESS = 5000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.router_sys_upgrade);

        // Registering here lets DataCache.finishActivity close this screen later.
        DataCache.getInstance().addActivity(this);

        mRouterManager = new RouterManager();
        mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);
        mLoading = new Loading(this, R.id.loading);

        mainReturnBtn = (ImageButton) findViewById(R.id.main_return_btn);
        mainReturnBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(RouterSysUpdate.this);
            }});

        mRouterStatus = DataCache.getInstance().getmRouterStatus();
        mCurrentV = (TextView) findViewById(R.id.current_version);
        mNewV = (TextView) findViewById(R.id.new_version);
        mFunction = (TextView) findViewById(R.id.new_function);

        mCurrentV.setText(getString(R.string.router_current_version) + " "
                + mRouterStatus.getOld_version());

        // An empty new version means none is known, so the label shows the old version. With old
        // "1.0.2" and new "", the label reads "1.0.2" and the button click re-queries instead of
        // opening the dialog.
        if (mRouterStatus.getNew_version().equals("")) {
            mNewV.setText(mRouterStatus.getOld_version());
        } else {
            mNewV.setText(mRouterStatus.getNew_version());
        }

        routerOperate = (Button) findViewById(R.id.router_operate_btn);
        routerOperate.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                // A label equal to the old version means no newer firmware is shown. The click
                // then re-queries with isFirstGetInfo cleared so that errors are reported;
                // otherwise the click asks for confirmation before downloading.
                if (mNewV.getText().toString().equals(mRouterStatus.getOld_version())) {
                    isFirstGetInfo = false;
                    getFirmwareInfo();
                } else {
                    onHintDialog().show();
                }
            }
        });

        // The first query runs while isFirstGetInfo is still true.
        getFirmwareInfo();

        newVLayout = (RelativeLayout) findViewById(R.id.router_new_version_layout);
        newVLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!mNewV.getText().toString().equals(mRouterStatus.getOld_version())) {
                    openLogViewLayout();
                }
            }
        });
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeLogViewLayout();
            }
        });

        turnRightImg=(ImageView)findViewById(R.id.turn_right_img);
        initUI();
        // Runs after turnRightImg is looked up, because it sets that image's visibility.
        setRouterOperateBtnStatus();
    }

    private void getFirmwareInfo() {
        // A false result means the request was not sent. The toast appears at once and no loading
        // is started.
        boolean b = mRouterManager.getFirmwareInfo(mHandler);
        if (b) {
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        } else {
            Toast.makeText(this, R.string.error_network_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initUI() {
        romDownloadView = findViewById(R.id.rom_download_progress_view);
        romDownloadProgress = (TextView) findViewById(R.id.progress);
        romDownloadCancel = (Button) findViewById(R.id.load_cancel);
        aController = new AnimationController(this);
        logView = findViewById(R.id.log_view);

        // 取消下载
        romDownloadCancel.setOnClickListener(new View.OnClickListener() {
            // Polling is cancelled first so no further progress query gets posted. Hiding the
            // panel also makes the handler ignore any progress reply still in flight.
            @Override
            public void onClick(View arg0) {
                cancelQueryTaskProgress();
                mRouterManager.fwDownloadCancel(mHandler);
                closeDownloadLayout();
            }
        });
    }

    public void opendownloadLayout() {
        // Clearing any running animation first keeps an open and a close from overlapping on the
        // same view.
        romDownloadView.clearAnimation();
        aController.setPush_up_in();
        romDownloadView.startAnimation(aController.getPush_up_in());
        // The panel is reused for every download, so the text is reset to 0%.
        romDownloadProgress.setText(getString(R.string.downloading_rom) + ":"
                + "0%");
        romDownloadCancel.setVisibility(View.VISIBLE);
        romDownloadView.setVisibility(View.VISIBLE);
    }

    public void closeDownloadLayout() {
        romDownloadView.clearAnimation();
        aController.setPush_down_out();
        romDownloadView.startAnimation(aController.getPush_down_out());
        romDownloadView.setVisibility(View.GONE);
    }

    public void openLogViewLayout() {
        logView.clearAnimation();
        aController.setSlide_right_in();
        logView.startAnimation(aController.getSlide_right_in());
        logView.setVisibility(View.VISIBLE);
    }

    public void closeLogViewLayout() {
        logView.clearAnimation();
        aController.setSlide_right_out();
        logView.startAnimation(aController.getSlide_right_out());
        logView.setVisibility(View.GONE);
    }

    public Dialog onHintDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_warm_prompt)
                .setMessage(R.string.tips_router_sys_upgrade_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {

                        // The reply goes to handleFMDownloadResponse, which starts polling on
                        // status 200. The dialog is dismissed whether or not the request was sent.
                        boolean b = mRouterManager.fwDownload(mHandler);
                        if (b) {
                            mLoading.setLoadTxt(R.string.apk_upgrade);
                            mLoading.start();
                        } else {
                            Toast.makeText(RouterSysUpdate.this, R.string.error_network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });

        return customBuilder.create();
    }

    /** 设置升级按钮的显示和背景 */
    private void setRouterOperateBtnStatus() {
        // A compare result of zero or below is treated as no newer version. With new "1.0.3" and
        // old "1.0.2", a positive result gives the green go-to-upgrade style and shows the arrow.
        if (Util.CompareApkVersion.compare(mRouterStatus.getNew_version(), mRouterStatus.getOld_version()) <= 0) {
            routerOperate.setText(R.string.check_update);
            turnRightImg.setVisibility(View.INVISIBLE);
            routerOperate.setBackgroundResource(R.drawable.white_btn_bg);
            routerOperate.setTextColor(getResources().getColor(R.color.router_app_update_txtColor));

        } else {
            routerOperate.setText(R.string.tips_go_to_upgrade);
            turnRightImg.setVisibility(View.VISIBLE);
            routerOperate.setBackgroundResource(R.drawable.green_btn_press);
            routerOperate.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void ResponseGetFirmwareInfo(Message msg) {
        mLoading.end();
        // A null obj means the request failed. The button style is left as it was in this case.
        if (msg.obj == null) {
            //请求失败，阅读升级说明文案不变，这句话是硬编码,无需更改
            mFunction.setText(R.string.router_app_update_tips);
            Toast.makeText(this, R.string.error_network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            GetFirmwareInfoResponse objResponse = (GetFirmwareInfoResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {

                // Only a non-empty version overwrites the label and the shared status, so later
                // polling and the upgrade use the reported version.
                if (objResponse.getVersion() != null
                        && !objResponse.getVersion().equals("")) {
                    mNewV.setText(objResponse.getVersion());
                    mRouterStatus.setNew_version(objResponse.getVersion());
                }

                if (objResponse.getChange_log() != null
                        && !objResponse.getChange_log().equals("")) {
                    // 阅读升级说明替换文案
                    mFunction.setText(objResponse.getChange_log());
                } else {
                    //请求成功，但说明内容为空时，显示默认提示
                    mFunction.setText(R.string.router_app_update_tips);
                }

                // Even a successful reply whose version is not newer shows the "31056" message,
                // whatever isFirstGetInfo is.
                if (Util.CompareApkVersion.compare(mRouterStatus.getNew_version(), mRouterStatus.getOld_version()) <= 0) {
                    Constants.showErrowCode(this, "31056");
                }

            } else {
                mFunction.setText(R.string.router_app_update_tips);

                // For error "31056", the label goes back to the old version (or "" when that is
                // null), which turns the button click back into a re-query.
                if (objResponse.getError_code() != null && objResponse.getError_code().equals("31056")) {
                    mNewV.setText(mRouterStatus.getOld_version() != null ? mRouterStatus.getOld_version() : "");
                }
                // On the automatic first query, errors only reset the text silently.
                if (!isFirstGetInfo) {
                    Constants.showErrowCode(this, objResponse.getError_code());
                }
            }
            setRouterOperateBtnStatus();
        }
    }

    public void ResponseUpgradeMethod(Message msg) {
        // A null reply hides whichever progress UI the path chosen at 100% left showing.
        if (msg.obj == null) {
            if (!needConnect) {
                closeDownloadLayout();
            } else {
                mLoadingView.end();
            }
            Toast.makeText(this, R.string.router_sys_update_fail, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                // On the remote path the panel closes with a toast and the activity stays open.
                if (!needConnect) {
                    closeDownloadLayout();
                    Toast.makeText(this, R.string.router_sys_update_success_tips,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The reconnect result reaches the handler and ends in wifiConnectSuccess. The
                    // count 31 and the delay 50000 are passed to the helper as they are.
                    WifiConnect wifiConnect = new WifiConnect(this, mHandler);
                    wifiConnect.setMaxCount(31);
                    wifiConnect.setDefaultDelayTime(50000);
                    // The stored 5G name already ends in "_5G"; any other wifiType uses the 2.4G
                    // name.
                    if (wifiType.equals("_5G")) {
                        wifiConnect
                                .Connect(
                                        DataCache.getInstance().getCurrentWiFi()
                                                .getName5g(),
                                        DataCache.getInstance().getCurrentWiFi()
                                                .getPassword5g(),
                                        WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                    } else {
                        wifiConnect.Connect(DataCache.getInstance()
                                        .getCurrentWiFi().getName24g(),
                                DataCache.getInstance().getCurrentWiFi()
                                        .getPassword24g(),
                                WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                    }
                }
            } else {
                if (!needConnect) {
                    closeDownloadLayout();
                } else {
                    mLoadingView.end();
                }
                Constants.showErrowCode(this, objResponse.getError_code());
            }
        }
    }

    /**
     * Expects msg.obj to be a Boolean. Both outcomes report the upgrade as done; a failed
     * reconnect adds the Wi-Fi failure text. The activity is finished in either case.
     */
    public void wifiConnectSuccess(Message msg) {
        mLoadingView.end();
        boolean isSuccess = (Boolean) msg.obj;
        if (isSuccess) {
            Toast.makeText(this, R.string.router_sys_update_success,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,
                    getString(R.string.router_sys_update_success)
                            + getString(R.string.tips_wifi_connect_fail),
                    Toast.LENGTH_LONG).show();
        }

        DataCache.getInstance().finishActivity(this);
    }

    private void handleFMDownloadResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse obj = (NoBodyResponse) msg.obj;
            // On 200, polling is scheduled before the panel opens. The first progress query goes
            // out 2 seconds later.
            if (obj.getStatusCode() == 200) {

                queryTaskProgress();
                opendownloadLayout();
            } else {
                Constants.showErrowCode(this, obj.getError_code());
            }
        }
    }

    /** 2秒去查询一次 */
    public void queryTaskProgress() {
        Message msg = new Message();
        msg.what = QUERY_TASK_PROGRESS;

        // Delay in milliseconds for sendMessageDelayed, so each poll follows the previous reply by
        // 2 seconds.
        int queryTime = 2000;
        // mHandler is null after onDestroy, so no poll is scheduled then.
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, queryTime);
        }
    }

    public void cancelQueryTaskProgress() {
        Message msg = new Message();
        msg.what = QUERY_TASK_PROGRESS;
        // Removes only queued poll messages that have not been delivered yet. A progress request
        // already sent still replies.
        mHandler.removeMessages(msg.what);
    }

    /** 刷新下载进度 */
    public void refreshDownloadProgress(Message msg) {

        // Polling never starts mLoading, but ending it here also covers a download started from
        // the confirm dialog.
        mLoading.end();
        if (msg.obj == null) {
            closeDownloadLayout();
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {

            FWDownloadProgressResponse objResponse = (FWDownloadProgressResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {

                // Example: "0" polls again and leaves the "0%" text; "45" shows "…:45%" and polls
                // again; "100" requests the upgrade. Percent values are compared as strings, so
                // only exactly "100" finishes.
                if ("0".equals(objResponse.getPercent())) {
                    queryTaskProgress();
                } else {
                    romDownloadProgress
                            .setText(getString(R.string.downloading_rom) + ":"
                                    + objResponse.getPercent() + "%");

                    if (objResponse.getPercent().equals("100")) {
                        // Both values are captured now because ResponseUpgradeMethod branches on
                        // them when the upgrade reply arrives.
                        wifiType = DataCache.getInstance().getWifiType();
                        needConnect = !DataCache.getInstance().isRemote();
                        boolean b = mRouterManager.upgrade(mHandler, mRouterStatus.getNew_version());
                        if (b) {
                            // On the reconnect path the panel closes, so later progress replies
                            // are ignored and the full-screen loading takes over.
                            if (needConnect) {
                                mLoadingView.setText(R.string.start_update_router_needconnect);
                                mLoadingView.start();
                                closeDownloadLayout();
                            } else {
                                // On the remote path the panel stays open showing the start text
                                // until the upgrade reply closes it.
                                romDownloadProgress.setText(getString(R.string.start_update_router));
                            }
                        } else {
                            closeDownloadLayout();
                            Toast.makeText(this, R.string.error_network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Clears any queued poll, so polling stops once 100 is reached.
                        cancelQueryTaskProgress();
                    } else {
                        queryTaskProgress();
                    }
                }
            } else {
                closeDownloadLayout();
                Constants.showErrowCode(this, objResponse.getError_code());
            }
        }
    }

    /**
     * Handles the cancel reply. The panel is already closed by the cancel button, and a null obj
     * only ends the loading.
     */
    private void HandlerCancelAppSetup(Message msg) {
        mLoading.end();
        if (msg.obj != null) {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                Toast.makeText(this, R.string.downloading_rom_cancel,
                        Toast.LENGTH_SHORT).show();
            } else {
                Constants.showErrowCode(this, objResponse.getError_code());
            }
        }
    }

    /**
     * Created during construction on the main thread, so replies run on the UI thread. The
     * mHandler null checks drop replies that arrive after onDestroy has cleared the field.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 70:
                    if (mHandler != null) {
                        ResponseGetFirmwareInfo(msg);
                    }
                    break;

                case 31:
                    if (mHandler != null) {
                        ResponseUpgradeMethod(msg);
                    }
                    break;

                case 350:
                    wifiConnectSuccess(msg);
                    break;

                case 96:
                    if (mHandler != null) {
                        handleFMDownloadResponse(msg);
                    }
                    break;

                case QUERY_TASK_PROGRESS:
                    // Sends one progress request for the stored version. refreshDownloadProgress
                    // decides whether the next poll is posted.
                    if (mRouterStatus.getNew_version() != null) {
                        mRouterManager.fwDownloadProgress(mHandler, mRouterStatus.getNew_version());
                    }
                    break;

                case 300:
                    // Progress replies are skipped once the panel is hidden by cancel, by a
                    // failure or by the reconnect path.
                    if (mHandler != null && romDownloadView.getVisibility() == View.VISIBLE) {
                        refreshDownloadProgress(msg);
                    }
                    break;

                case 98:

                    if (mHandler != null) {
                        HandlerCancelAppSetup(msg);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super leaves the screen open while the reconnect
            // loading shows.
            if (mLoadingView.isShow()) {
                return false;
            } else {
                // With the log panel open, back only closes that panel.
                if (logView.getVisibility() == View.VISIBLE) {
                    closeLogViewLayout();
                    return false;
                } else {
                    DataCache.getInstance().finishActivity(this);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // Clearing the field stops queryTaskProgress from posting and makes the handler's checks
        // drop late replies. Messages already queued are not removed.
        mHandler = null;
        // Swapping to an empty layout drops this screen's view hierarchy before destruction.
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
