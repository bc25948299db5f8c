/*
 * Shows the details of one router app, looked up in DataCache by the "app_id" intent extra, and
 * lets the user install, upgrade or uninstall it through RouterManager requests. Each
 * RouterManager call is handed mHandler, and the replies come back as messages whose what code
 * picks the handler method. Installing or upgrading runs as a chain: appSetup requests a download,
 * then handleAppDownloadResponse stores the package path and opens the progress panel. After that,
 * refreshSetupProgress polls every two seconds until the download reaches 100 percent, sends the
 * setup request, and finishes the activity once the router reports completion. onDestroy sets
 * mHandler to null, so messages that arrive later are ignored.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * Detail screen for a single app; appInfo is refreshed from DataCache rather than passed in, so
 * the screen reflects whatever the cache holds when refreshApp runs.
 */
@SuppressLint("HandlerLeak")
public class AppInfomation extends Activity{
    /**
     * Set to this activity in onCreate and used for getString when building progress text.
     */
    private Context mContext;
	private ImageView appIcon;
	private TextView appNew;
	private TextView appName;
	private TextView appVison;
	private TextView appSize;
	private TextView appDevl;
	private TextView appIntro;
	private TextView appDes;
	private Button appOperaterBtn;
	private TextView upgradeBtn;
	/**
	 * Five star views filled in order by showRating; index 0 is the first star.
	 */
	private ImageView []starShows;
	private TextView isStarTxt;
	private ViewGroup isStarTxtLayout;
	private ImageButton returnBtn;
	private TextView title;
	private RouterManager mRouterManager;
	/**
	 * Reloaded by refreshApp; it stays null when the cache has no entry for app_id, and several
	 * click and response paths read it.
	 */
	private AppInfo appInfo;
	private Intent mIntent;
	/**
	 * Taken from the intent extra; when it is null the periodic progress query is skipped.
	 */
	private String app_id;
	private Bitmap appBitmap;
	private Loading mLoading;
	/**
	 * Package path returned by a successful download response, passed to appSetup once the
	 * download reports 100 percent.
	 */
	private String mPkgpath;
	
	/**
	 * Progress panel; refreshSetupProgress drops any poll reply that arrives while this view is
	 * not visible.
	 */
	private View appSetupView;
	private TextView appSetupProgress;
	private Button appSetupCancel;
	
	private AnimationController aController;
	
	/**
	 * A what code of its own, so cancelQueryTaskProgress can remove only the pending polls without
	 * touching response messages.
	 */
	private static final int QUERY_TASK_PROGRESS = 10002;
	
	/**
	 * The null check matters because onDestroy clears mHandler while messages may already be
	 * queued for this instance; after that they do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case 57:
					handleAppControlResponse(msg);
					break;
				case 94:
				  	handleAppDownloadResponse(msg);
					break;
				case 86:
					handleAppSetupResponse(msg);
					break;
				case 88:
					refreshSetupProgress(msg);
					break;
				case 90:
					HandlerCancelAppSetup(msg);
					break;
				case QUERY_TASK_PROGRESS:
					if(app_id != null){
						// Each delayed poll sends one progress query, and the reply decides in
						// refreshSetupProgress whether to schedule another.
						mRouterManager.queryAppSetupProgress(mHandler, app_id, appInfo.getVersion());
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_infomation);
		// Registering with DataCache lets its finishActivity close this screen, which the return
		// button, back key and successful uninstall all rely on.
		DataCache.getInstance().addActivity(this);
		mContext=AppInfomation.this;
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_details);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(AppInfomation.this);
			}
		});

		appSetupView = findViewById(R.id.app_setup_progress_layout);
		appSetupProgress = (TextView) findViewById(R.id.progress);
		appSetupCancel = (Button) findViewById(R.id.load_cancel);
		aController = new AnimationController(this);
		// Loading overlay bound to R.id.loading; started by appSetup and appUninstall and ended by
		// the response handlers.
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		mIntent = getIntent();
		app_id = mIntent.getStringExtra("app_id");

		appIcon = (ImageView) findViewById(R.id.app_icon);
		appNew = (TextView) findViewById(R.id.app_new);
		appName = (TextView) findViewById(R.id.app_name);
		appVison = (TextView) findViewById(R.id.app_version);
		appSize = (TextView) findViewById(R.id.app_size);
		appDevl = (TextView) findViewById(R.id.app_developers);
		appIntro = (TextView) findViewById(R.id.app_introdution);
		appDes = (TextView) findViewById(R.id.app_description);
		appOperaterBtn = (Button) findViewById(R.id.app_operate_btn);
		appOperaterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An isUninstall value of "0" is the state in which refreshApp labels this button
				// as uninstall, so the same button uninstalls in that state and installs
				// otherwise.
				if ("0".equals(appInfo.getIsUninstall())) {
					appUninstall();
				} else {
					appSetup();
				}
			}
		});
		// Upgrading goes through appSetup, which downloads the current version again just like a
		// fresh install.
		upgradeBtn = (TextView) findViewById(R.id.upgrade_btn);
		isStarTxt = (TextView) findViewById(R.id.app_star_or_install);
		isStarTxtLayout = (ViewGroup) findViewById(R.id.app_star_or_install_layout);

		upgradeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appSetup();
				
			}
		});
		
		isStarTxtLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "qierouter" id opens a dedicated detail activity; every other id goes to
				// appInstall, which launches or fetches the matching phone app.
				if ("qierouter".equals(app_id)) {
					Intent intent = new Intent(AppInfomation.this,
							AppTencentDetail.class);
					AppInfomation.this.startActivity(intent);
				} else {
					appInstall();
				}

			}
		});

		starShows = new ImageView[5];
		starShows[0] = (ImageView) findViewById(R.id.star1);
		starShows[1] = (ImageView) findViewById(R.id.star2);
		starShows[2] = (ImageView) findViewById(R.id.star3);
		starShows[3] = (ImageView) findViewById(R.id.star4);
		starShows[4] = (ImageView) findViewById(R.id.star5);
		// Fills every view from the cache before the user can press any button.
		refreshApp();
	}

	private void appSetup() {
		// With no disk in the cache it only requests a router status refresh and shows a toast; no
		// download is attempted.
		if (!DataCache.getInstance().isHasDisk()) {
			mRouterManager.routerStatus(null);
			Toast.makeText(AppInfomation.this, R.string.no_USB, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (appInfo != null) {
				int app_control_txt;
				// Loading text reads "upgrade" for an app already on the router and "install"
				// otherwise.
				if ("0".equals(appInfo.getIsUninstall())) {
					app_control_txt = R.string.apk_upgrade;
				} else {
					app_control_txt = R.string.apk_install;
				}
				// A false return means the request was not sent, so only the network toast
				// appears; on true the overlay stays up until handleAppDownloadResponse ends it.
				if (mRouterManager.appDownload(mHandler,
						appInfo.getApp_id(), appInfo.getVersion(), appInfo.getApp_download_uid())) {
					mLoading.setLoadTxt(app_control_txt);
					mLoading.start();
				} else {
					Toast.makeText(AppInfomation.this,
							R.string.error_network_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	
	private void appUninstall() {
		if (appInfo != null) {
			// Only the exact value "1" allows the uninstall request; any other value shows the
			// cannot-uninstall toast.
			if (appInfo.getCan_uninstall().equals("1")) {
				if (mRouterManager.appControl(mHandler, app_id, null, null,
						"uninstall")) {
					mLoading.setLoadTxt(R.string.loading_txt_uninstall);
					mLoading.start();
				} else {
					Toast.makeText(AppInfomation.this,
							R.string.error_network_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(AppInfomation.this,
						R.string.app_can_not_uninstall, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	public void refreshApp() {
		// Re-reads the cache each time; if the id is missing, the views keep their previous
		// content.
		appInfo = DataCache.getInstance().getApp(app_id);
		if (appInfo != null) {

			appName.setText(appInfo.getName());
			appSize.setText(Util.MBTranformtoFloat(appInfo.getSize()));
			if (appInfo.getDeveloper() == null) {
				appDevl.setText(R.string.none);
			} else {
				appDevl.setText(appInfo.getDeveloper());
			}

			if (appInfo.getSummary() == null || appInfo.getSummary().equals("")) {
				appIntro.setText(R.string.app_introduction_null);
			} else {
				appIntro.setText(appInfo.getSummary());
			}

			if (appInfo.getDescription() == null
					|| appInfo.getDescription().equals("")) {
				appDes.setText(R.string.app_description_null);
			} else {
				appDes.setText(appInfo.getDescription());
			}
			
			appBitmap = DataCache.getInstance().getAppIconbitBitmap(
					appInfo.getLogo_uid(), appInfo.getApp_id());
			// For an app on the router the installed app_version is shown; otherwise the available
			// version from getVersion is shown.
			if ("0".equals(appInfo.getIsUninstall())) {

				appVison.setText(appInfo.getApp_version());
				// A can_uninstall value of "0" hides the uninstall button entirely, and any other
				// value shows it.
				if ("0".equals(appInfo.getCan_uninstall())) {
					appOperaterBtn.setVisibility(View.GONE);
				} else {
					appOperaterBtn.setVisibility(View.VISIBLE);
				}
				appOperaterBtn.setText(R.string.uninstall);
				appOperaterBtn.setBackgroundResource(R.drawable.exit_btn_press);
				// An isNew value of "1" shows both the new badge and the upgrade button together.
				if (appInfo.getIsNew() != null
						&& appInfo.getIsNew().equals("1")) {
					appNew.setVisibility(View.VISIBLE);
					upgradeBtn.setVisibility(View.VISIBLE);
				} else {
					appNew.setVisibility(View.GONE);
					upgradeBtn.setVisibility(View.GONE);
				}
				if ("qierouter".equals(app_id)) {
					isStarTxtLayout.setVisibility(View.VISIBLE);
					isStarTxt.setText(R.string.app_immediately_experience);
				} else {
					// The phone-client row is hidden when the app reports no Android client or
					// Constants knows no package name for it; otherwise its text depends on
					// whether that package can be launched on this phone.
					if (appInfo.getHas_android_client() != null
							&& appInfo.getHas_android_client().equals("0")) {
						isStarTxtLayout.setVisibility(View.GONE);
					} else {
						if (Constants.getAppPackageName(app_id).equals("")) {
							isStarTxtLayout.setVisibility(View.GONE);
						} else {
							isStarTxtLayout.setVisibility(View.VISIBLE);
							if (isInstallByread(Constants.getAppPackageName(app_id))) {
								isStarTxt
										.setText(R.string.app_immediately_experience);
							} else {
								isStarTxt.setText(R.string.app_download_app);
							}
						}
					}
				}

			} else {
				appVison.setText(appInfo.getVersion());
				appOperaterBtn.setText(R.string.app_install_btn);
				isStarTxtLayout.setVisibility(View.GONE);
				appOperaterBtn
						.setBackgroundResource(R.drawable.login_btn_press);
				appNew.setVisibility(View.GONE);
				appOperaterBtn.setVisibility(View.VISIBLE);

			}
			if (appBitmap != null) {
				appIcon.setImageBitmap(appBitmap);
			} else {
				appIcon.setImageResource(R.drawable.app_default_icon);
			}
			// A missing level is treated as "0", which makes all five stars gray.
			if (appInfo.getLevel() != null) {
				showRating(appInfo.getLevel(), starShows);
			} else {
				showRating("0", starShows);
			}

      // The listener is set again on every refresh; cancelling sends the cancel request, hides the
      // panel and drops any pending poll.
      appSetupCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRouterManager.cancelAppSetup(mHandler, app_id, appInfo.getVersion());
					closeDownLayout(appSetupView);
					cancelQueryTaskProgress();
				}
			});
		}
	}

	private void appInstall() {
		// If the phone app can be launched it is opened; otherwise, when a package name is known,
		// a separate activity is started for result with the app id, and an empty name does
		// nothing.
		if (isInstallByread(Constants.getAppPackageName(app_id))) {
			launchApp(Constants.getAppPackageName(app_id));
		} else {
			if (!Constants.getAppPackageName(app_id).equals("")) {
				Intent intent = new Intent(AppInfomation.this, XunleiStart.class);
				intent.putExtra("app_id", app_id);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Treats a package as installed when the package manager has a launch intent for it.
	 */
	private boolean isInstallByread(String packageName) {
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	private void launchApp(String packageName) {

		if (isInstallByread(packageName)) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					packageName);
			startActivity(intent);
		}
	}

	/**
	 * 
	 * @param rating
	 *            评星数
	 * @param starShows
	 *            图片
	 * 
	 */
	private void showRating(String rating, ImageView[] starShows) {
		// Star i (counting from 1) turns yellow when the rating is at least i; for example "3"
		// gives stars 1 to 3 yellow and stars 4 and 5 gray. The rating is parsed once per star.
		if (Integer.valueOf(rating) >= 1) {
			starShows[0].setImageResource(R.drawable.app_star_yellow);
		} else {
			starShows[0].setImageResource(R.drawable.app_star_gray);
		}
		if (Integer.valueOf(rating) >= 2) {
			starShows[1].setImageResource(R.drawable.app_star_yellow);
		} else {
			starShows[1].setImageResource(R.drawable.app_star_gray);
		}
		if (Integer.valueOf(rating) >= 3) {
			starShows[2].setImageResource(R.drawable.app_star_yellow);
		} else {
			starShows[2].setImageResource(R.drawable.app_star_gray);
		}
		if (Integer.valueOf(rating) >= 4) {
			starShows[3].setImageResource(R.drawable.app_star_yellow);
		} else {
			starShows[3].setImageResource(R.drawable.app_star_gray);
		}
		if (Integer.valueOf(rating) >= 5) {
			starShows[4].setImageResource(R.drawable.app_star_yellow);
		} else {
			starShows[4].setImageResource(R.drawable.app_star_gray);
		}
		
		Log.i("rating","rating"+rating);
	}

	private void handleAppControlResponse(Message msg) {
		// The overlay is ended first so it closes whatever the outcome.
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(AppInfomation.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// The screen is refreshed from the cache before the status is read, so appInfo is
			// current when the uninstall branch uses its id.
			refreshApp();
			AppControlResponse objResponse = (AppControlResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				// A successful uninstall removes the app from the cached list, shows the success
				// text and closes this screen.
				if ("uninstall".equals(objResponse.getControl())) {
					DataCache.getInstance().getAppList().remove(
							appInfo.getApp_id());
					mLoading.startSet(R.string.uninstall_successfull);
					DataCache.getInstance().finishActivity(AppInfomation.this);
				}
			} else {
				Constants.showErrowCode(AppInfomation.this,
						objResponse.getError_code());
			}
		}
	}

	private void handleAppSetupResponse(Message msg) {
		// A missing reply or a non-200 status hides the progress panel; a 200 status resumes
		// polling, which cancelQueryTaskProgress stopped when the setup request was sent.
		if(msg.obj == null){
			closeDownLayout(appSetupView);
			Toast.makeText(AppInfomation.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}else{
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if(objResponse.getStatusCode() == 200){
				queryTaskProgress();
			}else{
				closeDownLayout(appSetupView);
				// Error code "31031" for an app already on the router shows the upgrade-failed
				// tip; any other error goes to the shared error display.
				if ((objResponse.getError_code()).equals("31031") && "0".equals(appInfo.getIsUninstall())) {
					Toast.makeText(AppInfomation.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
				} else {
					Constants.showErrowCode(AppInfomation.this, objResponse.getError_code());
				}
			}
		}
	}
	
	private void handleAppDownloadResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(AppInfomation.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			AppDownloadResponse objResponse = (AppDownloadResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				mPkgpath = objResponse.getPkgpath();
				// With no package path there is nothing to install, so only a toast appears and
				// the panel is not opened.
				if(mPkgpath == null || mPkgpath.equals("")){
					Toast.makeText(
							AppInfomation.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
				}else{
					// The first poll is scheduled two seconds later, and the panel opens showing 0
					// percent.
					queryTaskProgress();
					openUpLayout(appSetupView);
				}
				
			} else {

				if ((objResponse.getError_code()).equals("31031") && "0".equals(appInfo.getIsUninstall())) {
					Toast.makeText(AppInfomation.this, R.string.tips_upgrade_fail, Toast.LENGTH_SHORT).show();
				} else {
					Constants.showErrowCode(AppInfomation.this, objResponse.getError_code());
				}

			}
		}
	}
	
	public void refreshSetupProgress(Message msg){
		mLoading.end();
		// Replies that arrive after the panel was hidden by cancel or by an error are dropped
		// without scheduling another poll, which ends the polling chain.
		if(appSetupView.getVisibility() != View.VISIBLE){
			return;
		}
		if(msg.obj == null){
			closeDownLayout(appSetupView);
			Toast.makeText(AppInfomation.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			AppSetupProgressResponse appSetupProgressResponse = (AppSetupProgressResponse) msg.obj;
			if(appSetupProgressResponse.getStatusCode() == 200){
				
				// A progress value of "0" is the download phase: at percent "0" it just polls
				// again, and otherwise it shows the percent, so "45" shows ":45%" and polls in two
				// seconds.
				if(appSetupProgressResponse.getProgress().equals("0")){
					if("0".equals(appSetupProgressResponse.getPercent())){
						queryTaskProgress();
					}else{
						appSetupProgress.setText(mContext.getString(R.string.apk_downloading)+":"+appSetupProgressResponse.getPercent()+"%");
						if(appSetupProgressResponse.getPercent().equals("100")){
							// At 100 percent the setup request is sent with the saved path; if it
							// is sent, the cancel button is hidden and polling stops until
							// handleAppSetupResponse resumes it.
							if(mRouterManager.appSetup(mHandler, mPkgpath)){
								appSetupProgress.setText(getString(R.string.apk_install));
								appSetupCancel.setVisibility(View.GONE);
								cancelQueryTaskProgress();
							}else{
								Toast.makeText(AppInfomation.this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
							}
						}else{
							queryTaskProgress();
						}
					}
				}else if(appSetupProgressResponse.getPercent().equals("100") && appSetupProgressResponse.getProgress().equals("1")){
					 closeDownLayout(appSetupView);
					 appOperaterBtn.setVisibility(View.GONE);
					 cancelQueryTaskProgress();
					 Intent intent = new Intent();
					 intent.putExtra("isUpgrade", true);
					 setResult(RESULT_CANCELED, intent);
					 finish();
				}else{
					queryTaskProgress();
				}
			}else{
				// A non-200 status stops the flow here, since no new poll is scheduled.
				closeDownLayout(appSetupView);
				Constants.showErrowCode(AppInfomation.this, appSetupProgressResponse.getError_code());
			}
		}
	}
	
	/**
	 * A new message is built for each call and delivered after 2000 ms; after onDestroy nothing is
	 * scheduled.
	 */
	public void queryTaskProgress(){
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		if(mHandler != null){
			mHandler.sendMessageDelayed(msg, 2*1000);
		}
	}
	
	/**
	 * Removes every pending QUERY_TASK_PROGRESS message; the message object is only used to supply
	 * the code.
	 */
	public void cancelQueryTaskProgress(){
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		mHandler.removeMessages(msg.what);
	}
	
	/**
	 * Clears any running animation before the push-up, and resets the text to 0 percent with the
	 * cancel button visible, since an earlier run may have hidden it.
	 */
	public void openUpLayout(View view) {
		view.clearAnimation();
        aController.setPush_up_in();
        view.startAnimation(aController.getPush_up_in());
        appSetupProgress.setText(mContext.getString(R.string.apk_downloading)+":"+"0%");
        appSetupCancel.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
	}

	/**
	 * The push-down animation is attached and the view is set to GONE in the same call.
	 */
	public void closeDownLayout(View view) {
		view.clearAnimation();
        aController.setPush_down_out();
        view.setAnimation(aController.getPush_down_out());
        view.setVisibility(View.GONE);
	}
	
	private void HandlerCancelAppSetup(Message msg) {
		// A missing reply to a cancel request is ignored without a toast.
		if(msg.obj != null){
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if(objResponse.getStatusCode() == 200){
				Toast.makeText(AppInfomation.this,R.string.app_install_cancel,Toast.LENGTH_SHORT).show();
			}else{
				Constants.showErrowCode(AppInfomation.this, objResponse.getError_code());
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_app_infomation, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the handler turns handleMessage and queryTaskProgress into no-ops for anything
		// still queued, and the empty layout replaces the detail views.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			// While the loading overlay is showing, the back key only ends the overlay and returns
			// without calling super or finishing through DataCache.
			if(mLoading.isShow()){
				mLoading.end();
				return false;
			}
			// Otherwise the screen is closed through DataCache, and the key is still passed to
			// super.
			DataCache.getInstance().finishActivity(AppInfomation.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
