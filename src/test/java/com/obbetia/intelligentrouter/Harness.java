package com.obbetia.intelligentrouter;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import com.obbetia.intelligentrouter.activity.StartActivity;
import com.obbetia.intelligentrouter.common.Application;
import com.obbetia.intelligentrouter.common.Configuration;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.user.UserManager;

import standin.StandIn;

/**
 * Test support: starts the stand-in once per JVM, gives the phone a Wi-Fi network on 127.0.0.2
 * (so the router is 127.0.0.1), points the app's settings at the stand-in, runs the program's own
 * bootstrap as StartActivity does, and pumps the main looper while the app's threads work.
 */
public final class Harness {
	public static final String ADMIN_PASSWORD = "admin123";
	private static StandIn standIn;

	private Harness() {
	}

	/**
	 * The stand-in, started on free ports; the phone is on its Wi-Fi, its external storage is a
	 * mounted volume, and the settings point at the stand-in.
	 */
	public static StandIn standIn() throws Exception {
		if (standIn == null) {
			File disk = Files.createTempDirectory("router-disk").toFile();
			standIn = new StandIn(disk).start(0, 0);
		}
		Constants.ROUTER_PORT = standIn.routerPort();
		Context ctx = RuntimeEnvironment.getApplication();
		wifi(true);
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).resetStorageVolumeList();
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		ctx.getSharedPreferences(Configuration.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Configuration.KEY_SKY_HOME_HTTPS, standIn.cloudBase())
				.putString(Configuration.KEY_SKY_HOME_HTTP, standIn.cloudBase()).commit();
		return standIn;
	}

	/** Connects the phone to (or takes it off) a Wi-Fi network whose address is 127.0.0.2. */
	public static void wifi(boolean on) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		wi.setInetAddress(on ? InetAddress.getByName("127.0.0.2") : null);
		shadowOf(wm).setConnectionInfo(wi);
	}

	/** Takes the phone off Wi-Fi onto connected mobile data (away from the router's LAN). */
	public static void mobileData() throws Exception {
		wifi(false);
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The stand-in plus the program's own bootstrap, as StartActivity.onCreate runs it: the config,
	 * the database and the saved user, the worker and discovery threads, and the image loader.
	 */
	public static StandIn boot() throws Exception {
		StandIn s = standIn();
		Context ctx = RuntimeEnvironment.getApplication();
		DataCache.getInstance().setConText(ctx);
		Application.getInstance().loadConfig(ctx);
		Application.getInstance().init(((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		StartActivity.initImageLoader(ctx);
		return s;
	}

	/** Boots and waits until discovery has found the stand-in router. */
	public static StandIn bootWithRouter() throws Exception {
		StandIn s = boot();
		if (!pump(20000, () -> DataCache.getInstance().getDeviceinfo() != null)) {
			throw new AssertionError("the router was not discovered");
		}
		return s;
	}

	/** Logs in as the router's admin through UserManager.login_p, as the admin login does. */
	public static StandIn bootAsAdmin() throws Exception {
		StandIn s = bootWithRouter();
		if (!DataCache.getInstance().isLogin()) {
			new UserManager().login_p(null, DataCache.getInstance().getMac(), ADMIN_PASSWORD,
					DataCache.getInstance().getDeviceID());
			if (!pump(20000, () -> DataCache.getInstance().isLogin())) {
				throw new AssertionError("admin login failed");
			}
		}
		return s;
	}

	/**
	 * Pumps the main looper until `until` holds or `maxMs` of real time has passed: Timers and the
	 * app's threads run in real time, Handler delays on Robolectric's clock.
	 */
	public static boolean pump(long maxMs, Callable<Boolean> until) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (until.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Pumps for a fixed time. */
	public static void pump(long ms) throws Exception {
		pump(ms, () -> false);
	}

	/** The class of the Activity that `activity` started last, or null. */
	public static Class<?> started(Activity activity) throws Exception {
		android.content.Intent i = shadowOf(activity).peekNextStartedActivity();
		return i == null || i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
	}
}
