/*
 * Runs the splash screen. It animates three images on a 600 ms Timer and decides where the app
 * goes next. onCreate loads the config, starts an SD-card scan on a worker thread, requests
 * network-type detection and sets up the image loader before scheduling the timer. Each timer tick
 * posts GIF to mHandler, and startGif then either advances the animation or opens the setup guide,
 * the login path or the first-use guide. Both navigation methods cancel the timer and drop any
 * queued tick, so navigation happens once.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.obbetia.intelligentrouter.common.Application;
import com.obbetia.intelligentrouter.common.BitMapUtil;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.SearchEngine;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressLint("HandlerLeak")
public class StartActivity extends Activity {

	private ImageView Img0;
	private ImageView Img1;
	private ImageView Img2;
	/**
	 * Counts the animation ticks handled. When it reaches 11, the next tick leaves the splash.
	 */
	private int count = 0;
	private Timer timer;
	private static final int GIF = 0;
	/**
	 * Set when the Guide activity returns, so the next startGif call takes the leaving branch at
	 * once.
	 */
	private boolean isSetFinish = false;
	/**
	 * Filled by the detection reply (306). It stays null if the user opens Guide before that reply
	 * arrives.
	 */
	private String netType;
	private Button startSetBtn;
	private View startGuideView;
	private LinearLayout bgLayout;
	private ImageView startGuideTxt;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startactivity);
		DataCache.getInstance().addActivity(this);

		bgLayout = (LinearLayout) findViewById(R.id.bg_layout);
		startGuideTxt = (ImageView) findViewById(R.id.start_guide_txt);
		if (DataCache.getInstance().isEnglish()) {
			bgLayout.setBackgroundResource(R.drawable.start_bg_english);
			startGuideTxt.setImageResource(R.drawable.start_guide_bg_txt_en);
		} else {
			startGuideTxt.setImageResource(R.drawable.start_guide_bg_txt_zh);
		}

		Img0 = (ImageView) findViewById(R.id.gif0);
		Img1 = (ImageView) findViewById(R.id.gif1);
		Img2 = (ImageView) findViewById(R.id.gif2);
		startGuideView = findViewById(R.id.start_guide);
		startSetBtn = (Button) findViewById(R.id.start_set_btn);
		// Request code 1 is the code onActivityResult checks to end the setup-guide state.
		startSetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(StartActivity.this, Guide.class);
				intent.putExtra("netType", netType);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		// The context and config are set before the timer is scheduled because every tick's
		// startGif reads config values.
		DataCache.getInstance().setConText(this);
		Application.getInstance().loadConfig(getApplicationContext());
		Application.getInstance().init(getWindowManager().getDefaultDisplay());

		// 启动子线程去搜索SDCard中的文件
		new Thread(new SearchFileTask()).start();

		// 获取网络类型
		RouterManager mRouterManager = new RouterManager();
		// The reply arrives in mHandler as message 306 and only sets netType.
		mRouterManager.getNetTypeDetect(mHandler);

		// 初始化image loader
		initImageLoader(this);

		timer = new Timer();
		// Ticks start at once and repeat every 600 ms on the Timer thread. startTask posts them to
		// the main thread. Example: if login is quick, the fourth tick (count 3) comes at 1800 ms;
		// otherwise the twelfth tick, at 6600 ms, leaves the splash.
		timer.schedule(new startTask(), 0, 600);
	}

	// 跳入登陆页面
	public void startLoginPage() {
		// Stop ticking, and drop a tick already queued, so that it does not trigger a second
		// navigation.
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(GIF);
		Intent intent;
		// A logged-in user goes to MainActivity, and anyone else goes to FirstLogin.
		if (DataCache.getInstance().isLogin()) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, FirstLogin.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		DataCache.getInstance().finishActivity(this);
	}

	// 初次使用引导页
	public void startFirstGuidPage() {
		// 清理定时器
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(GIF);
		Intent intent = new Intent();
		if (DataCache.getInstance().isEnglish()) {
			intent.setClass(StartActivity.this, FirstPageGuide.class);
		} else {
			intent.setClass(StartActivity.this, FirstPageGuideRN3.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// Saves the current version as the previous one, so later version checks in startGif take
		// the login path.
		DataCache
				.getInstance()
				.getConfig()
				.savePreApkVersion(
						DataCache.getInstance().getVersionName());
		DataCache.getInstance().finishActivity(StartActivity.this);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GIF) {
				startGif();
			} else if (msg.what == 306) {
				// network type detection result
				GetNetTypeDetectResponse obj = (GetNetTypeDetectResponse) msg.obj;
				// A null reply leaves netType unchanged.
				if (obj != null) {
					netType = obj.getNetType();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with request code 1 counts as setup finished, whatever the result code. The
		// timer was cancelled when the guide was shown, so this call to startGif is what
		// navigates.
		if (requestCode == 1) {
			startGuideView.setVisibility(View.GONE);
			isSetFinish = true;
			startGif();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class SearchFileTask implements Runnable {

		public SearchFileTask() {
		}

		/**
		 * Runs on its own thread and scans the SD card root found for this activity.
		 */
		public void run() {
			SearchEngine.searchPictureAndVideo(SearchEngine
					.findSdcardRootDirectory(StartActivity.this));
		}
	}

	/**
	 * Handles one tick. While count is below 11 and setup has not finished, it checks the device
	 * and version state, then advances the animation. Otherwise it leaves for the login or
	 * first-use path.
	 */
	public void startGif() {
		if (count != 11 && !isSetFinish) {
			if (!isSetFinish) {
				// Without device info, the config checks are skipped and only the animation and
				// the version check run.
				if (DataCache.getInstance().getDeviceinfo() != null) {
					String hasConfig = DataCache.getInstance().getDeviceinfo()
							.getHas_config();
					// has_config "0" marks an unconfigured device. A remote session goes straight
					// to login, and a local one freezes the animation and shows the setup guide.
					if (hasConfig != null && hasConfig.equals("0")) {
						if (DataCache.getInstance().isRemote()) {
							startLoginPage();
							return;
						} else {
							// The timer is cancelled here, so no tick can navigate; only
							// onActivityResult continues.
							timer.cancel();
							startGuideView.setVisibility(View.VISIBLE);
							return;
						}
					} else if (DataCache.getInstance().getConfig()
							.isFirstApp()) {
						startFirstGuidPage();
						return;
					}
				}
			}
			// From the fourth tick on, a logged-in user leaves early when comparing the current
			// version to the saved one gives zero or less.
			if (count >= 3) {
				if (Util.CompareApkVersion.compare(DataCache.getInstance()
						.getVersionName(), DataCache.getInstance().getConfig()
						.getPreApkVersion()) <= 0
						&& DataCache.getInstance().isLogin()) {
					startLoginPage();
					return;
				}
			}
			// count mod 4 cycles the frames: 0, 1 and 2 show the images in turn, and 3 hides all
			// three. Example: count 5 shows Img1.
			switch (count % 4) {
			case 0:
				Img0.setVisibility(View.VISIBLE);
				break;
			case 1:
				Img1.setVisibility(View.VISIBLE);
				break;
			case 2:
				Img2.setVisibility(View.VISIBLE);
				break;
			case 3:
				Img0.setVisibility(View.GONE);
				Img1.setVisibility(View.GONE);
				Img2.setVisibility(View.GONE);
				break;
			}
			count++;
		} else {
			// Reached at count 11 or after setup. Login is used only when this is not the first
			// run and the version comparison gives zero or less; otherwise the first-use guide
			// opens and saves the version.
			if (!DataCache.getInstance().getConfig().isFirstApp()
					&& Util.CompareApkVersion.compare(DataCache.getInstance()
							.getVersionName(), DataCache.getInstance()
							.getConfig().getPreApkVersion()) <= 0) {
				startLoginPage();
			} else {
				startFirstGuidPage();
			}
		}
	}

	public class startTask extends TimerTask {

		@Override
		public void run() {
			// This runs on the Timer thread, so it only posts a message; the views are changed on
			// the main thread.
			Message msg = new Message();
			msg.what = GIF;
			// onDestroy sets mHandler to null, so a tick already running posts nothing.
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back removes this activity from DataCache and ends the whole process rather than
			// just finishing.
			DataCache.getInstance().removeActivity(this);
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gives the image loader a shared HttpClient: HTTP/1.1, UTF-8, up to 20 connections, a 60 s
	 * connect timeout, and socket settings from Constants, using plain http on port 80 only. A
	 * thread-safe connection manager lets the three loader threads share the client. Memory
	 * entries are capped at screen size, and the disc cache holds 52428800 bytes (50 × 1024 ×
	 * 1024).
	 */
	public static void initImageLoader(Context context) {

		int sWidth = context.getResources().getDisplayMetrics().widthPixels;
		int sHeight = context.getResources().getDisplayMetrics().heightPixels;
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		ConnManagerParams.setMaxTotalConnections(params, 20);
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, Constants.HTTP_DATA_TIMEO);
		HttpConnectionParams.setSocketBufferSize(params, Constants.HTTP_SOBUFSZ);
		SchemeRegistry scmreg = new SchemeRegistry();
		scmreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager cnnmgr = new ThreadSafeClientConnManager(
				params, scmreg);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(4)
				.tasksProcessingOrder(
						QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(sWidth, sHeight)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.denyCacheImageMultipleSizesInMemory().discCacheSize(52428800)
				.imageDownloader(
						new HttpClientImageDownloader(context,
								new DefaultHttpClient(cnnmgr, params))).build();
		ImageLoader.getInstance().init(config);
	}

	protected void onPause() {
		// Analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		// The timer is stopped and the handler cleared before the image bitmaps are released, so
		// no further tick touches the views.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mHandler = null;
		BitMapUtil.clearImgMemory(Img0);
		BitMapUtil.clearImgMemory(Img1);
		BitMapUtil.clearImgMemory(Img2);
		BitMapUtil.clearImgMemory(startGuideTxt);
		bgLayout = null;
		startGuideView = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
