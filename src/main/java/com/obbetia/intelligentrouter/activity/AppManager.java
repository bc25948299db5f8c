/*
 * Shows the router's apps on two swipeable pages, installed and not installed, and lets the user
 * start or stop, open or install an app. RouterManager requests post their replies to mHandler,
 * which routes each reply by msg.what to a handle method; those methods rebuild both lists from
 * the DataCache app map. An install goes appDownload, then a delayed QUERY_TASK_PROGRESS message
 * every 2 s, then appSetup once the download reaches 100%, then more polling until setup reports
 * done, then a reload. A Timer reloads the list every 12 s in local mode; it is cancelled when a
 * detail page opens and restarted when that page returns a result.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.AppInfo;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.AppControlResponse;
import com.obbetia.intelligentrouter.http.message.AppDownloadResponse;
import com.obbetia.intelligentrouter.http.message.AppInfoResponse;
import com.obbetia.intelligentrouter.http.message.AppSetupProgressResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.DownloadIconService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 应用管理页面
 * */
@SuppressLint("HandlerLeak")
public class AppManager extends Activity {
	/**
	 * What code for the delayed progress polls the activity posts to itself; it shares the
	 * mHandler switch with reply codes, so it must differ from all of them.
	 */
	private static final int QUERY_TASK_PROGRESS = 5000;
	/**
	 * Package path from the download reply, passed to appSetup once the download reaches 100%.
	 */
	private String mPkgpath;
	/**
	 * appName, appId and appVersion are set by an install button click and then read by the
	 * progress text, polling and the cancel button; while appId is null, progress polls send
	 * nothing.
	 */
	private String appName;
	private String appId;
	private String appVersion;
	private Context mContext;
	private TextView title;
	private TextView appIsNull;
	private Loading mLoading;
	private RadioButton installBox,uninstallBox;
	private ViewPager viewPager;
	private AppListAdapter mInstallAdapter;
	private AppListAdapter mUninstallAdapter;
	private ViewPageAdapter pagerAdapter;
	private List<View> listViews=new ArrayList<View>();
	private ListView mInstallList;
	private ListView mUninstallList;
	private TextView appSetupProgress;
	private Button appSetupCancel;
	private View appSetupView;
	private AnimationController aController;
	private ImageButton returnBtn;
	private RouterManager mRouterManager;
	/**
	 * Set true once a download starts, so that switching back to the installed tab reloads the
	 * list once and clears the flag.
	 */
	private boolean isUninstall;
	/**
	 * timer and task are created together in startTask and cleared together in cancelTask.
	 */
	private Timer timer;
	private TimerTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.app_manager);
		mContext=this;
		// Registering with DataCache lets finishActivity close this page.
		DataCache.getInstance().addActivity(this);
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.app_manager);
		appIsNull=(TextView) findViewById(R.id.app_list_null);
		appSetupView=findViewById(R.id.app_setup_progress_layout);
		appSetupProgress=(TextView) findViewById(R.id.progress);
		appSetupCancel = (Button) findViewById(R.id.load_cancel);
		aController=new AnimationController(this);
		returnBtn=(ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The timer stops before the page finishes so no periodic request starts after it,
				// and the cached app map is emptied on the way out.
				cancelTask();
				DataCache.getInstance().finishActivity(AppManager.this);
				DataCache.getInstance().clearAppList();
			}
		});
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		installBox=(RadioButton) findViewById(R.id.running_box);
		uninstallBox=(RadioButton) findViewById(R.id.all_box);
		installBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		uninstallBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		// initContent must run before getAppInfo, because every reply handler calls
		// refreshAPPInfo, which uses the adapters and the viewPager it creates.
		initContent();
		getAppInfo(R.string.loading);
		startTask();
		appSetupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消安装并关闭应用安装进度窗口
				mRouterManager.cancelAppSetup(mHandler, appId,appVersion);
				closeDownLayout(appSetupView);
				cancelQueryTaskProgress();
				Toast.makeText(AppManager.this, R.string.app_install_cancel, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The spinner shows only if the request was actually sent; StringId picks its text, such as
	 * the loading or install-success message.
	 */
	private void getAppInfo(int StringId){
		//获取应用信息
		if(mRouterManager.getAppInfo(mHandler)){
			mLoading.start(StringId);
		}else{
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so messages already queued are dropped here instead
			// of touching a destroyed page.
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 55:
				handleAppInfoResponse(msg);
				break;
			case 92:
				handleAppInfoFromCloudResponse(msg);
				break;
			case 57:
				handleAppControlResponse(msg);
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
			case 94:
				handleAppDownloadResponse(msg);
				break;
			case 10000:
				//图标更新,刷新列表
				mInstallAdapter.notifyDataSetChanged();
				mUninstallAdapter.notifyDataSetChanged();
				break;
			case QUERY_TASK_PROGRESS:
				//查询安装进度
				if(appId != null){
					mRouterManager.queryAppSetupProgress(mHandler,appId,appVersion);
				}
				break;
			}
		}
	};
	
	/**
	 * The first run comes 12 s after the call and then one every 12 s; run only sends a request,
	 * and the reply comes back on the main thread through mHandler.
	 */
	private void startTask() {
		timer = new Timer();
		task = new refreshTask();
		timer.schedule(task, 12000, 12000);
	}

	/**
	 * The null check makes repeated calls harmless; purge drops the cancelled task from the timer
	 * queue.
	 */
	private void cancelTask(){
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	 /**
	    * 初始化页面内容
	    */
	public void initContent(){
		
		// Both lists are built in code, and the order they are added to listViews fixes page 0 as
		// installed and page 1 as not installed, which onPageSelected and refreshAPPInfo rely on.
		mInstallList = new ListView(this);
		mInstallList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		Drawable myDrawable = getResources().getDrawable(R.drawable.divider); 
		mInstallList.setDivider(myDrawable);
		mInstallAdapter = new AppListAdapter(this, true);
		mInstallList.setAdapter(mInstallAdapter);
		
		mUninstallList = new ListView(this);
		mUninstallList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		Drawable myDrawable1 = getResources().getDrawable(R.drawable.divider); 
		mUninstallList.setDivider(myDrawable1);
		mUninstallAdapter = new AppListAdapter(this, false);
		mUninstallList.setAdapter(mUninstallAdapter);
		
		listViews.add(mInstallList);
		listViews.add(mUninstallList);
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		pagerAdapter=new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		// Keeps the radio buttons and the empty-list text in step when the user swipes; setChecked
		// also fires OnCheckedChangeImpl.
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					installBox.setChecked(true);
					appIsNull.setText(R.string.app_install_list_null);
					if(mInstallAdapter.getCount() == 0){
						appIsNull.setVisibility(View.VISIBLE);
					}else{
						appIsNull.setVisibility(View.GONE);
					}
				}else{
					uninstallBox.setChecked(true);
					appIsNull.setText(R.string.app_uninstall_list_null);
					if(mUninstallAdapter.getCount() == 0){
						appIsNull.setVisibility(View.VISIBLE);
					}else{
						appIsNull.setVisibility(View.GONE);
					}
				}
			}
			
		});
	}
	
	/**
	 * 获取应用信息回调处理
	 * @param msg
	 */
	private void handleAppInfoResponse(Message msg){
		// Loading takes two steps: only a 200 on the router's app info leads to the cloud store
		// request, and the spinner stays up until that second reply; any other outcome ends the
		// spinner and rebuilds the list from whatever DataCache holds.
		if(msg.obj == null){
			mLoading.end();
			//获取信息失败
			refreshAPPInfo();
		}else{
			AppInfoResponse objResponse = (AppInfoResponse) msg.obj;
			if(objResponse.getStatusCode()==200){
				//获取应用商店应用信息
				mRouterManager.getAppInfoFromFcloud(mHandler);
			}else{
				mLoading.end();
				//获取信息失败
				refreshAPPInfo();
				// Error codes are shown only in remote mode; a local failure just leaves the list
				// as cached.
				if(DataCache.getInstance().isRemote()){
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
		}
	}
	
	private void handleAppInfoFromCloudResponse(Message msg){
		// Ends the two-step load: the spinner closes and the list is rebuilt whether or not the
		// cloud request worked.
		mLoading.end();
		refreshAPPInfo();
		if(msg.obj !=null){
			AppInfoResponse objResponse = (AppInfoResponse) msg.obj;
			if(objResponse.getStatusCode()!=200){
				if(DataCache.getInstance().isRemote()){
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
		}
	}
	
	
	/**
	 * 刷新页面内容
	 */
	public void refreshAPPInfo(){
		//获取应用列表
		Map<String, AppInfo> appList = DataCache.getInstance().getAppList();
		//刷新应用显示列表
		mInstallAdapter.clear();
		mUninstallAdapter.clear();
		
		for (AppInfo info : appList.values()) {
			if("0".equals(info.getIsUninstall())){
				mInstallAdapter.add(info);
			}else{
				mUninstallAdapter.add(info);
			}
        }
		
		//列表为空显示空页面
		if(viewPager.getCurrentItem() == 0){
			appIsNull.setText(R.string.app_install_list_null);
			if(mInstallAdapter.getCount() == 0){
				appIsNull.setVisibility(View.VISIBLE);
			}else{
				appIsNull.setVisibility(View.GONE);
			}
		}else if(viewPager.getCurrentItem() == 1){
			appIsNull.setText(R.string.app_uninstall_list_null);
			if(mUninstallAdapter.getCount() == 0){
				appIsNull.setVisibility(View.VISIBLE);
			}else{
				appIsNull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 应用控制回调处理
	 * @param msg
	 */
	private void handleAppControlResponse(Message msg){
		// The list is rebuilt after both a 200 and an error code, but not when there was no reply.
		mLoading.end();
		if(msg.obj == null){
			//网络错误
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			AppControlResponse objResponse = (AppControlResponse) msg.obj;
			if(objResponse.getStatusCode() == 200){
				mLoading.startSetDefault();
			}else{
				//错误码
				Constants.showErrowCode(this, objResponse.getError_code());
			}
			refreshAPPInfo();
		}
	}
	
	private void handleAppSetupResponse(Message msg){
			// A 200 here restarts polling, which was stopped when appSetup was sent at 100%
			// download.
			if(msg.obj == null){
				closeDownLayout(appSetupView);
				Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}else{
				NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
				if(objResponse.getStatusCode() == 200){
					//查询安装进度
					queryTaskProgress();
				}else{
					closeDownLayout(appSetupView);
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
	}
	
	/**
	 * A 200 keeps the package path and sets isUninstall; an empty or null path shows an error and
	 * starts no polling or panel.
	 */
	private void handleAppDownloadResponse(Message msg){
		mLoading.end();
		if(msg.obj == null){
			//网络错误
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			AppDownloadResponse obj = (AppDownloadResponse) msg.obj;
			if(obj.getStatusCode() == 200){
				isUninstall = true;
				mPkgpath = obj.getPkgpath();
				if(mPkgpath == null || mPkgpath.equals("")){
					Toast.makeText(this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
				}else {
					//查询安装进度
					queryTaskProgress();
					// The panel is opened here because refreshSetupProgress ignores every reply
					// while it is hidden.
					openUpLayout(appSetupView);
				}
			}else{
				Constants.showErrowCode(this, obj.getError_code());
			}
		}
	}

	public void refreshSetupProgress(Message msg){
		mLoading.end();
		// Visibility of the panel is what keeps polling alive: once it is closed by cancel or an
		// error, a late reply schedules no further poll.
		if(appSetupView.getVisibility() != View.VISIBLE){
			return;
		}
		if (msg.obj == null) {
			closeDownLayout(appSetupView);
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			AppSetupProgressResponse objResponse = (AppSetupProgressResponse) msg.obj;
			if(objResponse.getStatusCode() != 200){
				closeDownLayout(appSetupView);
				Constants.showErrowCode(this, objResponse.getError_code());
				return;
			}
			
			//progress:1代表安装完成
			if(objResponse.getProgress().equals("0")){
				if("0".equals(objResponse.getPercent())){
					//进度为0,继续查询
					queryTaskProgress();
					return;
				}
				appSetupProgress.setText(appName + mContext.getString(R.string.apk_downloading) + ":"+objResponse.getPercent()+"%");
				if(objResponse.getPercent().equals("100")){
					// If appSetup cannot be sent, the toast shows and no further poll is
					// scheduled.
					if (!mRouterManager.appSetup(mHandler, mPkgpath)) {
						Toast.makeText(this, R.string.errorcode_31031, Toast.LENGTH_SHORT).show();
						return;
					}
					appSetupProgress.setText(appName + getString(R.string.apk_install));
					appSetupCancel.setVisibility(View.GONE);
					cancelQueryTaskProgress();
				}else {
					//查询安装进度
					queryTaskProgress();
				}
			}else {
				if(objResponse.getPercent().equals("100") && objResponse.getProgress().equals("1")){
					closeDownLayout(appSetupView);
					cancelQueryTaskProgress();
					getAppInfo(R.string.apk_install_success);
				}else {
					//查询安装进度
					queryTaskProgress();
				}
			}
		}
	}
	
	/**
	 * 查询应用安装进度
	 * */
	public void queryTaskProgress() {
		// Each call queues one message 2000 ms ahead; after onDestroy mHandler is null and nothing
		// is queued.
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		int queryTime = 2000;
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, queryTime);
		}
	}
	
	public void cancelQueryTaskProgress(){
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		// Removes every queued QUERY_TASK_PROGRESS message, not just the next one.
		mHandler.removeMessages(msg.what);
	}
	/**
	 * 取消安装回调
	 * */
	private void HandlerCancelAppSetup(Message msg) {
		// The list is rebuilt only when a reply object exists; a non-200 reply first shows its
		// error code.
		mLoading.end();
		if(msg.obj != null){
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() != 200) {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
			refreshAPPInfo();
		}
	}
	
	/**
	 * 上滑动画
	 * @param view
	 */
	public void openUpLayout(View view){
		// Clearing first stops a close animation still running on the same view from overlapping
		// the open one.
		view.clearAnimation();
		aController.setPush_up_in();
		view.startAnimation(aController.getPush_up_in());
		// Resets the text to 0% and shows the cancel button again, since the last install may have
		// hidden it at the setup stage.
		appSetupProgress.setText(appName + mContext.getString(R.string.apk_downloading) + ":" + "0%");
		appSetupCancel.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 下滑动画
	 * @param view
	 */
	public void closeDownLayout(View view){
		view.clearAnimation();
		aController.setPush_down_out();
		view.startAnimation(aController.getPush_down_out());
		// The view becomes GONE as soon as the animation starts, which is also the signal
		// refreshSetupProgress checks.
		view.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy(){
		// The timer stops and the handler is nulled so replies that come late are ignored;
		// swapping in an empty layout lets go of the list views.
		cancelTask();
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both detail pages are started with request code 0, and both cancel the timer, so any
		// return reloads the list and restarts the timer, whatever the codes.
		getAppInfo(R.string.loading);
		startTask();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
       	// While the spinner is up, Back only closes it; super is not called, so the page stays
       	// open.
       	if(mLoading.isShow()){
        	mLoading.end();
        	return false;
        }
        cancelTask();
        DataCache.getInstance().finishActivity(this);
		DataCache.getInstance().clearAppList();
		break;
       }
       return super.onKeyDown(keyCode, event);
   }
	
	private class refreshTask extends TimerTask {
		@Override
		public void run() {
			// Periodic reloads happen only in local mode and go through the same reply path as the
			// first load.
			if(!DataCache.getInstance().isRemote()){
				mRouterManager.getAppInfo(mHandler);
			}
		}
	}
	
	/**
	 * Builds a new row on every call instead of reusing convertView; isInstall picks between the
	 * installed and the not-installed row layout.
	 */
	private class AppListAdapter extends ArrayAdapter<AppInfo> {
		private boolean isInstall;
		private Context context;
		public AppListAdapter(Context ctx, boolean isInstall) {
			super(ctx, 0);
			context = ctx;
			this.isInstall = isInstall;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppInfo item = getItem(position);
			if(isInstall){
				convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_list_item, parent, false);
				ViewGroup itemGroup = (ViewGroup) convertView.findViewById(R.id.app_install_item_layout);
				ViewGroup wanGroup = (ViewGroup) convertView.findViewById(R.id.wan_layout);
				
				ImageView icon=(ImageView) convertView.findViewById(R.id.app_icon);
				TextView appNew=(TextView) convertView.findViewById(R.id.app_new);
				TextView installName=(TextView) convertView.findViewById(R.id.app_name);
				TextView cpu=(TextView) convertView.findViewById(R.id.app_cpu);
				TextView memory=(TextView) convertView.findViewById(R.id.app_memory);
				TextView uSpeed=(TextView) convertView.findViewById(R.id.u_speed);
				TextView dSpeed=(TextView) convertView.findViewById(R.id.d_speed);
				ImageButton stop_start=(ImageButton) convertView.findViewById(R.id.app_stop_or_start);
				
				if(item != null){
					// The icon comes from the DataCache bitmap cache. When it is missing, a user
					// package gets a fixed icon, and any other app gets the default icon and hands
					// mHandler to DownloadIconService.
					Bitmap appBitmap = DataCache.getInstance().getAppIconbitBitmap(item.getLogo_uid(), item.getApp_id());
					if(appBitmap != null){
						icon.setImageBitmap(appBitmap);
					}else{
						if("1".equals(item.getIs_user_ipk())){
							icon.setImageResource(R.drawable.app_user_icon);
						}else{
							DownloadIconService.getInstance().setmHandler(mHandler);
							icon.setImageResource(R.drawable.app_default_icon);
						}
					}
					// The new badge shows only when isNew is exactly "1"; null, empty or any other
					// value hides it.
					if(item.getIsNew() != null && !item.getIsNew().equals("")){
						if(item.getIsNew().equals("1")){
							appNew.setVisibility(View.VISIBLE);
						}else{
							appNew.setVisibility(View.GONE);
						}
					}else {
						appNew.setVisibility(View.GONE);
					}
					
					// Only has_wan equal to "0" hides the speed group, as INVISIBLE so the row
					// keeps its layout; null shows it.
					if(item.getHas_wan() != null && item.getHas_wan().equals("0")){
						//没有wan口
						wanGroup.setVisibility(View.INVISIBLE);
					}else{
						wanGroup.setVisibility(View.VISIBLE);
					}
					
					if(item.getName() != null){
						installName.setText(item.getName());
					}
					
					// A running app gets a stop icon, grey when can_stop is "0"; a stopped app
					// gets the start icon with zero figures.
					if(item.getRunning().equals("1")){
						if(item.getCan_stop().equals("0")){
							//不可停止
							stop_start.setImageResource(R.drawable.app_stop_gray);
						}else{
							//可停止
							stop_start.setImageResource(R.drawable.app_stop);
						}
						if(item.getCpu() != null){
							if(Double.valueOf(item.getCpu()).equals("0.0")){
								cpu.setText("0.0%");
							}else {
								cpu.setText(Double.valueOf(item.getCpu()) +"%");
							}
						}
						
						if(item.getMemory() != null){
							if(Double.valueOf(item.getMemory()).equals("0.0")){
								memory.setText("0.0%");
							}else{
								memory.setText(Double.valueOf(item.getMemory())+"%");
							}
						}
						// Upload and download speeds are formatted by Util.KBTranform.
						uSpeed.setText(Util.KBTranform(item.getUpload_speed()));
						dSpeed.setText(Util.KBTranform(item.getDownload_speed()));
						
					}else{
						stop_start.setImageResource(R.drawable.app_start);
						cpu.setText("0.0%");
						memory.setText("0.0%");
						uSpeed.setText("0KB/s");
						dSpeed.setText("0KB/s");
					}
					
					
					stop_start.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Acts only when can_stop is "1": a running app is sent "stop", any
							// other "start". The spinner starts only if the request was sent, and
							// the reply arrives in handleAppControlResponse.
							if("1".equals(item.getCan_stop())){
								boolean isSuccess;
								if("1".equals(item.getRunning())){
									isSuccess = mRouterManager.appControl(mHandler, item.getApp_id(), null, null, "stop");
									mLoading.setLoadTxt(R.string.loading_txt_stop);
								}else{
									isSuccess = mRouterManager.appControl(mHandler, item.getApp_id(), null, null, "start");
									mLoading.setLoadTxt(R.string.loading_txt_start);
								}
								if(isSuccess){
									mLoading.start();
								}else{
									Toast.makeText(AppManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(AppManager.this, R.string.loading_can_not_stop, Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}
				
				itemGroup.setOnClickListener(new OnClickListener() {
	            		@Override  
	                    public void onClick(View v) {
	            			Log.i("","convertView.setOnClickListener");
		            		// The detail page is chosen by comparing the app id with a constant;
		            		// the timer stops while the page is open and restarts in
		            		// onActivityResult.
		            		Intent intent = new Intent(AppManager.this, Constants.APP_ID_THUNDER.equals(item.getApp_id()) ? AppXunLeiManagerDetial.class : AppManagerDetial.class);
		            		intent.putExtra("app_id", item.getApp_id());
		            		startActivityForResult(intent,0);
		            		cancelTask();
	            		}
						
	             });
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_uninstall_list_item, parent, false);
				ViewGroup itemGroup = (ViewGroup) convertView.findViewById(R.id.app_uninstall_item_layout);
				
				ImageView icon=(ImageView) convertView.findViewById(R.id.app_uninstall_icon);
				TextView unInstallName=(TextView) convertView.findViewById(R.id.app_uninstall_name);
				TextView version=(TextView) convertView.findViewById(R.id.app_uninstall_version);
				TextView size=(TextView) convertView.findViewById(R.id.app_uninstall_size);
				ImageButton installBtn = (ImageButton) convertView.findViewById(R.id.app_install_btn);
				
				// The five stars, in order, are filled by showRating.
				ImageView[] starShows=new ImageView[5];
				starShows[0] = (ImageView) convertView.findViewById(R.id.star1);
				starShows[1] = (ImageView) convertView.findViewById(R.id.star2);
				starShows[2] = (ImageView) convertView.findViewById(R.id.star3);
				starShows[3] = (ImageView) convertView.findViewById(R.id.star4);
				starShows[4] = (ImageView) convertView.findViewById(R.id.star5);
				
				if(item != null){
					if(item.getName() != null){
						unInstallName.setText(item.getName());
					}
					
					if(item.getVersion() != null){
						version.setText(item.getVersion());
					}
					
					size.setText(Util.MBTranformtoFloat(item.getSize()));
					
					Bitmap appBitmap = DataCache.getInstance().getAppIconbitBitmap(item.getLogo_uid(), item.getApp_id());
					if(appBitmap != null){
						icon.setImageBitmap(appBitmap);
					}else{
						DownloadIconService.getInstance().setmHandler(mHandler);
						icon.setImageResource(R.drawable.app_default_icon);
					}
					
					// A missing level is shown as "0", all stars grey.
					if(item.getLevel() != null){
						showRating(item.getLevel(),starShows);
					}else {
						showRating("0",starShows);
					}
					
					installBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Installing needs a disk reported by DataCache; without one, a router
							// status request is sent with no handler and a toast is shown.
							if(!DataCache.getInstance().isHasDisk()){
								mRouterManager.routerStatus(null);
								Toast.makeText(AppListAdapter.this.context, R.string.no_USB, Toast.LENGTH_SHORT).show();
							}else{
								// Stored in activity fields before the request, because the
								// download reply, polling, progress text and cancel button all
								// read them.
								appName = item.getName();
								appId = item.getApp_id();
								appVersion = item.getVersion();
								if(mRouterManager.appDownload(mHandler, appId,appVersion,item.getApp_download_uid())){
									mLoading.setLoadTxt(R.string.apk_install);
									mLoading.start();
								}else{
									Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					
				}
				
				itemGroup.setOnClickListener(new OnClickListener() {
            		@Override  
                    public void onClick(View v) {
            			Log.i("","convertView.setOnClickListener");
	            		// Rows that are not installed open the info page; the timer is paused the
	            		// same way as for installed rows.
	            		Intent intent = new Intent(AppManager.this, AppInfomation.class);
	            		intent.putExtra("app_id", item.getApp_id());
	            		startActivityForResult(intent,0);
	            		cancelTask();
            		}
				});
			}
			return convertView;
		}
	}

	/**
	 * 显示应用星级
	 * @param rating
	 * @param starShows
	 */
	private void showRating(String rating, ImageView[] starShows) {
		// Star i (1 to 5) turns yellow when rating is at least i, so "3" gives three yellow and
		// two grey stars; rating must be a decimal integer string or Integer.valueOf throws.
		if(Integer.valueOf(rating) >= 1){
			starShows[0].setImageResource(R.drawable.app_star_yellow);
		}else{
			starShows[0].setImageResource(R.drawable.app_star_gray);
		}
		
		if(Integer.valueOf(rating) >= 2){
			starShows[1].setImageResource(R.drawable.app_star_yellow);
		}else{
			starShows[1].setImageResource(R.drawable.app_star_gray);
		}
		
		if(Integer.valueOf(rating) >= 3){
			starShows[2].setImageResource(R.drawable.app_star_yellow);
		}else{
			starShows[2].setImageResource(R.drawable.app_star_gray);
		}
		
		if(Integer.valueOf(rating) >= 4){
			starShows[3].setImageResource(R.drawable.app_star_yellow);
		}else{
			starShows[3].setImageResource(R.drawable.app_star_gray);
		}
		
		if(Integer.valueOf(rating) >= 5){
			starShows[4].setImageResource(R.drawable.app_star_yellow);
		}else{
			starShows[4].setImageResource(R.drawable.app_star_gray);
		}
		Log.i("rating", "rating"+rating);
	}
	
	
	/**
	 * Acts only on the button being checked: it unchecks the other button, moves the pager and
	 * swaps the text colours.
	 */
	private class OnCheckedChangeImpl implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				switch(buttonView.getId()){
					case R.id.running_box:
						// After a download has started, returning to the installed tab sends one
						// reload with no spinner.
						if(isUninstall){
							isUninstall = false;
							mRouterManager.getAppInfo(mHandler);
						}
						uninstallBox.setChecked(false);
						viewPager.setCurrentItem(0);
						uninstallBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
						installBox.setTextColor(getResources().getColor(R.color.main_blue_color));
						break;
					case R.id.all_box:
						installBox.setChecked(false);
						viewPager.setCurrentItem(1);
						installBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
						uninstallBox.setTextColor(getResources().getColor(R.color.main_blue_color));
						break;
				}
			}
		}
		
	}

	@Override
	protected void onRestart(){
		// Restart only redraws from the cached map and sends no request; onActivityResult handles
		// the reload after a detail page.
		refreshAPPInfo();
		super.onRestart();
	}
	
}
