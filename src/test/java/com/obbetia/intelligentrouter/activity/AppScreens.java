package com.obbetia.intelligentrouter.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.router.RouterManager;

import standin.AppCalls;
import standin.StandIn;

/** Test support for the router-app screens: the admin login, the app cache, list rows, a fast pump. */
final class AppScreens {
	private AppScreens() {
	}

	/** The stand-in's app part, with the admin logged in. */
	static AppCalls boot() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		return s.router.part(AppCalls.class);
	}

	/**
	 * Fills the app cache as AppManager does: app_info, then the catalogue merged in. app_info is
	 * asked again every 3 s, as AppManager's poll would: WorkerService runs one queued task per
	 * wake-up, newest first, so a task pushed in a burst can wait for the next push.
	 */
	static void loadApps() throws Exception {
		RouterManager rm = new RouterManager();
		DataCache.getInstance().clearAppList();
		for (int i = 0; i < 10; i++) {
			rm.getAppInfo(null);
			if (pump(3000, () -> DataCache.getInstance().getApp("thunder-rd") != null
					&& DataCache.getInstance().getApp("thunder-rd").getRunning() != null)) {
				break;
			}
		}
		rm.getAppInfoFromFcloud(null);
		if (!pump(() -> DataCache.getInstance().getApp("adfilter") != null)) {
			throw new AssertionError("the app list did not load");
		}
	}

	/**
	 * Opens AppManager and, once the app `appId` is listed with its catalogue data, taps its row
	 * named `name` on the installed tab; returns the Intent that the tap started.
	 */
	static Intent tapInstalled(String appId, String name) throws Exception {
		DataCache.getInstance().clearAppList();
		AppManager am = Robolectric.buildActivity(AppManager.class).setup().get();
		assertTrue(pump(() -> lists(am.getWindow().getDecorView()).size() == 2 && DataCache.getInstance().getApp(appId) != null
				&& DataCache.getInstance().getApp(appId).getVersion() != null
				&& row(lists(am.getWindow().getDecorView()).get(0), R.id.app_name, name) != null));
		row(lists(am.getWindow().getDecorView()).get(0), R.id.app_name, name).findViewById(R.id.app_install_item_layout).performClick();
		return shadowOf(am).getNextStartedActivity();
	}

	/** pump(30 s, until). */
	static boolean pump(Callable<Boolean> until) throws Exception {
		return pump(30000, until);
	}

	/**
	 * Pumps like Harness.pump, but moves the looper's clock 200 ms a step, so the screens' 2 s
	 * progress polls come round quickly; false if `until` is not met within `maxMs`.
	 */
	static boolean pump(long maxMs, Callable<Boolean> until) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (!until.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return true;
	}

	/** True once the latest toast is the string `id`. */
	static Callable<Boolean> toast(Activity a, int id) {
		return () -> a.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The ListViews under `v`, in view order. */
	static List<ListView> lists(View v) {
		List<ListView> out = new ArrayList<ListView>();
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** A row of `list` whose TextView `nameId` reads `name`, as the adapter draws it; or null. */
	static View row(ListView list, int nameId, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
